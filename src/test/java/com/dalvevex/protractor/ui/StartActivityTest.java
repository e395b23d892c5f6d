/*
 * Covers StartActivity's launch flow: a first-run agreement dialog, a countdown to MainActivity,
 * and a returning-user path that skips the dialog. Confirming stores the agree_protoco_key flag in
 * Myapp.mSettings, and cancelling finishes without storing it. Delayed posts run only when idle
 * advances the main looper's clock, so each step can be asserted at a chosen time.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static void idle(long millis) {
        // idleFor moves the clock forward by the given span and runs, in order, every task that
        // falls due inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void agreeingCountsDownToTheHomeGrid() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Myapp.mSettings.getBoolean("agree_protoco_key", false));
        // 1500 ms after confirming, the count reads 5 and nothing has started yet.
        idle(1500);
        TextView count = start.findViewById(R.id.symmetry_count);
        assertEquals(start.getString(R.string.second, 5), count.getText().toString());
        assertNull(shadowOf(start).getNextStartedActivity());

        // Another 5100 ms brings the total to 6600 ms, past the end of the countdown, so
        // MainActivity must have been started by now.
        idle(5100);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // Building MainActivity from the intent that was started checks that the home grid really
        // inflates.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.realtime_root));
    }

    @Test
    public void disagreeingClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Ten seconds is longer than the countdown, so this proves that cancelling leaves no
        // pending start behind.
        idle(10000);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(Myapp.mSettings.getBoolean("agree_protoco_key", false));
    }

    @Test
    public void returningUserSkipsTheDialogAndCanSkipTheCount() {
        // commit() writes at once, so the flag is already set when StartActivity reads it during
        // setup.
        Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        TextView count = start.findViewById(R.id.symmetry_count);
        assertEquals(start.getString(R.string.second, 5), count.getText().toString());

        // Tapping the count skips the wait and starts MainActivity right away.
        count.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // After a skip, letting the countdown's time pass starts no second MainActivity.
        idle(10000);
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
