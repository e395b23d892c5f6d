/*
 * Robolectric test of the microphone level screen. It opens AudioCheckActivity from MainActivity
 * and feeds it audio samples of a constant amplitude through ShadowAudioRecord. It then waits for
 * the dB text to follow each amplitude, and checks that the recorder is stopped and released when
 * the activity is destroyed.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.protractor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioCheckActivityTest {

    /**
     * Volatile, so a value set by the test thread is seen by whichever thread reads the audio, and
     * the recorder captured there is seen by the test.
     */
    private volatile short amplitude;
    private volatile AudioRecord record;

    @After
    public void tearDown() {
        // The source provider is static shadow state, so it is cleared for later tests.
        ShadowAudioRecord.clearSource();
    }

    /** Waits up to 5 s for the level text, idling the main looper. */
    private static void waitForText(TextView view, String text) throws InterruptedException {
        // 500 tries of 10 ms make up the 5 seconds. Each idle runs the text updates posted to the
        // main looper.
        for (int i = 0; i < 500 && !text.equals(view.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void showsTheLevelOfTheSignalAndReleasesTheMicrophoneOnClose() throws Exception {
        // Every read fills the buffer with the current constant amplitude.
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            record = audioRecord;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    Arrays.fill(data, offset, offset + size, amplitude);
                    return size;
                }
            };
        });
        // With RECORD_AUDIO granted, the click below starts the activity rather than asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ocr_img_root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioCheckActivity.class.getName(), intent.getComponent().getClassName());

        // The amplitude is set before setup, so the first reads already return 1000.
        amplitude = 1000;
        ActivityController<AudioCheckActivity> controller = Robolectric.buildActivity(AudioCheckActivity.class, intent).setup();
        AudioCheckActivity activity = controller.get();
        assertEquals(6, ((ListView) activity.findViewById(R.id.audio_list)).getAdapter().getCount());
        TextView db = activity.findViewById(R.id.audio_db);
        // 10 * log10(1000²) = 60 dB.
        waitForText(db, "60.0 dB");
        // Silence is expected to show 0.0 dB rather than the negative infinity of log10(0).
        amplitude = 0;
        waitForText(db, "0.0 dB");
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());

        controller.pause().stop().destroy();
        // After destroy the recorder must be released (uninitialized) and no longer recording.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
    }
}
