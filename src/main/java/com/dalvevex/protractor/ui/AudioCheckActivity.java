/*
 * Sound meter that opens the microphone at 8 kHz, mono, 16-bit PCM in onCreate and, if that
 * succeeds, reads it on a background thread until onDestroy. The worker turns each buffer into a
 * dB value and posts it to the UI thread only when it differs from the previous one. isRecording
 * is the stop flag shared by onDestroy on the UI thread and the worker. When opening fails,
 * audioRecord is left null, no thread starts and a toast is shown.
 */
package com.dalvevex.protractor.ui;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.adapter.AudioCheckAdapter;

/**
 * Sound meter: reads the microphone on a background thread and shows the level in dB, above the
 * table of levels. RECORD_AUDIO is checked by the home grid before this opens.
 */
public class AudioCheckActivity extends BaseActivity {

    private static final int SAMPLE_RATE = 8000;
    private AudioRecord audioRecord;
    private volatile boolean isRecording;
    private TextView audio_db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_check_layout);
        initView();
        startRecord();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.audio_check_title);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        audio_db = findViewById(R.id.audio_db);
        audio_db.setText(getString(R.string.audio_db, 0f));
        ((ListView) findViewById(R.id.audio_list)).setAdapter(new AudioCheckAdapter(this));
    }

    private void startRecord() {
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder that can't get the microphone may still be constructed, so its state is
            // checked and turned into an exception to reuse the cleanup below.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing frees the microphone, and the null tells onDestroy there is nothing to
            // stop.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            Toast.makeText(this, R.string.audio_open_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the thread starts so that its first loop check sees true.
        isRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bufferSize is in bytes and each 16-bit sample takes two, so for example 640
                // bytes gives 320 shorts per read.
                short[] buffer = new short[bufferSize / 2];
                double lastDb = -1;
                while (isRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A zero or negative count (an error code) is skipped and the loop reads
                    // again.
                    if (read > 0) {
                        // Only a changed level is posted to the UI thread.
                        double db = getDb(buffer, read);
                        if (db != lastDb) {
                            lastDb = db;
                            showDb(db);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 10 * log10 of the mean square of the samples; silence (mean square below 1) gives 0.
     */
    private static double getDb(short[] buffer, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            // Two samples of 100 and -100 give a sum of 20000, a mean of 10000 and 10 *
            // log10(10000) = 40 dB.
            sum += buffer[i] * buffer[i];
        }
        double mean = sum / length;
        return mean > 1 ? 10 * Math.log10(mean) : 0;
    }

    private void showDb(final double db) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audio_db.setText(getString(R.string.audio_db, db));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the worker's loop ends at its next check.
        isRecording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
    }
}
