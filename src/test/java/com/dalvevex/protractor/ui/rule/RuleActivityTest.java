/*
 * Checks that RuleActivity turns a vertical drag on rule_view into a length in centimetres. The
 * class runs at xxhdpi, which fixes the number of pixels per millimetre. touch builds a single
 * MotionEvent at x = 10 and dispatches it, and drag sends down, move and up in that order.
 */
package com.dalvevex.protractor.ui.rule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class RuleActivityTest {

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state; recycle hands the
        // event back to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toY);
        touch(view, MotionEvent.ACTION_UP, toY);
    }

    @Test
    public void dragShowsTheLengthFromZero() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rule_root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
        RuleActivity activity = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        // Idling runs any posted layout work before the initial "0.0 cm" is read.
        shadowOf(Looper.getMainLooper()).idle();
        View rule = activity.findViewById(R.id.rule_view);
        TextView length = activity.findViewById(R.id.rule_length);
        assertEquals("0.0 cm", length.getText().toString());

        // xxhdpi: 480 dpi, 480 / 25.4 px a millimetre, so 1134 px is 60.0 mm.
        drag(rule, 100, 1134);
        // The reading follows where the drag ends, measured from the top: 1134 px ÷ 18.9 px/mm =
        // 60.0 mm. The 1034 px actually dragged would give about 5.5 cm.
        assertEquals("6.0 cm", length.getText().toString());

        drag(rule, 200, -50);
        // Ending above the top edge at −50 px shows 0.0 cm, not a negative length.
        assertEquals("0.0 cm", length.getText().toString());
    }
}
