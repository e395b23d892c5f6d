/*
 * Exercises StandardCal by clicking its keys and reading the display text. Before each test the
 * calculator is reached the way a user reaches it: compass_root on MainActivity is clicked, the
 * started intent is checked to target StandardCal, and the calculator is built from that intent.
 * The expected strings pin down operator precedence, error recovery, rounding of results,
 * deletion, operator replacement and decimal entry.
 */
package com.dalvevex.protractor.ui.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StandardCalTest {

    private StandardCal cal;
    private TextView display;

    @Before
    public void openFromHomeGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.compass_root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StandardCal.class.getName(), intent.getComponent().getClassName());
        cal = Robolectric.buildActivity(StandardCal.class, intent).setup().get();
        display = cal.findViewById(R.id.cal_display);
    }

    /** Presses the buttons in order and returns the display's text. */
    private String press(int... ids) {
        for (int id : ids) {
            cal.findViewById(id).performClick();
        }
        return display.getText().toString();
    }

    @Test
    public void multiplicationBeforeAddition() {
        assertEquals("0", display.getText().toString());
        // Entry is shown with × and +, while = applies precedence: 3×4 = 12, then 12+12 = 24.
        assertEquals("12+3×4", press(R.id.cal_1, R.id.cal_2, R.id.cal_add, R.id.cal_3, R.id.cal_mul, R.id.cal_4));
        assertEquals("24", press(R.id.cal_equal));
    }

    @Test
    public void divisionByZeroShowsErrorAndNextKeyStartsAfresh() {
        press(R.id.cal_2, R.id.cal_4, R.id.cal_div, R.id.cal_0);
        // 24÷0 shows the error string, and the digit pressed next replaces the error instead of
        // being appended to it.
        assertEquals(cal.getString(R.string.cal_error), press(R.id.cal_equal));
        assertEquals("7", press(R.id.cal_7));
    }

    /**
     * A fixed 360×640 dp screen and native graphics make the text layout measure real glyphs, so
     * the line count and heights below mean something.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wholeResultShowsRoundedToTwelveDigits() {
        // The display's height holds every line of the error.
        press(R.id.cal_3, R.id.cal_point, R.id.cal_5, R.id.cal_div, R.id.cal_0, R.id.cal_equal);
        // Running the main looper lets the layout pass caused by the new text finish before
        // anything is measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(display.getLineCount() > 1);
        assertTrue(display.getHeight() >= display.getLayout().getHeight()
                + display.getPaddingTop() + display.getPaddingBottom());

        // A digit after the error starts a fresh expression; 1÷3×3 is rounded to twelve fraction
        // digits and its trailing zeros are dropped, which leaves "1".
        assertEquals("1", press(R.id.cal_1, R.id.cal_div, R.id.cal_3, R.id.cal_mul, R.id.cal_3, R.id.cal_equal));
        // A digit after a result also starts afresh rather than making "12"; 2÷3 = 0.6666… rounds
        // up in the twelfth digit to 0.666666666667.
        assertEquals("0.666666666667", press(R.id.cal_2, R.id.cal_div, R.id.cal_3, R.id.cal_equal));
    }

    @Test
    public void deleteAndRepeatedOperator() {
        // Pressing 9, then 8, then del removes the last character.
        assertEquals("9", press(R.id.cal_9, R.id.cal_8, R.id.cal_del));
        // − then × : the × replaces the −, and 2 × 3 runs before the subtraction.
        assertEquals("9×", press(R.id.cal_sub, R.id.cal_mul));
        // Pressing −, +, − in a row keeps only the last operator, so this evaluates as 9×8 − 2×3 =
        // 72 − 6 = 66.
        assertEquals("9×8−2×3", press(R.id.cal_8, R.id.cal_sub, R.id.cal_add, R.id.cal_sub, R.id.cal_2, R.id.cal_mul, R.id.cal_3));
        assertEquals("66", press(R.id.cal_equal));
        assertEquals("0", press(R.id.cal_clear));
    }

    @Test
    public void decimals() {
        // A leading point is shown as "0.", and the + between the two numbers is shown as typed.
        assertEquals("0.1+0.2", press(R.id.cal_point, R.id.cal_1, R.id.cal_add, R.id.cal_0, R.id.cal_point, R.id.cal_2));
        // Rounding removes the binary error of 0.1+0.2, so the display shows 0.3.
        assertEquals("0.3", press(R.id.cal_equal));
        // An operator after a result continues from it: 0.3 + 0.7 = 1.
        assertEquals("1", press(R.id.cal_add, R.id.cal_0, R.id.cal_point, R.id.cal_7, R.id.cal_equal));
        // A digit after a result starts a new expression: 5÷2 = 2.5.
        assertEquals("2.5", press(R.id.cal_5, R.id.cal_div, R.id.cal_2, R.id.cal_equal));
    }
}
