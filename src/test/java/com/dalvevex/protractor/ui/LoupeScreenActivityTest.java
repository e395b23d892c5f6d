/*
 * Covers the floating screen protractor: LoupeScreenActivity starts and stops FloatService, which
 * adds an overlay window. Each test grants or withholds the overlay permission through
 * ShadowSettings. The overlay is taken as the last view held by the service's WindowManager, then
 * measured, dragged, tapped and closed, and the activity's open button text follows whether the
 * service runs. Sliders on the screen write PathView's static RADIUS and factor, so that test
 * restores them afterwards.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.screenpick.FloatService;
import com.dalvevex.protractor.screenpick.PathView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoupeScreenActivityTest {

    /** Home tile table_root → the floating protractor's screen. */
    private static LoupeScreenActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.table_root).performClick();
        return Robolectric.buildActivity(LoupeScreenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(LoupeScreenActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The slipbtn icon, shown 800 ms after resume. */
    private static int slip(LoupeScreenActivity act) {
        // Advancing the main looper 900 ms covers the 800 ms delay before the icon is set; the
        // drawable is then identified by the resource it was built from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        return shadowOf(((ImageView) act.findViewById(R.id.slipbtn)).getDrawable()).getCreatedFromResId();
    }

    private static List<View> windows(Context service) {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // ShadowWindowManagerImpl keeps the views added through this window manager in order, so
        // the last entry is the newest window.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void openShowsTheOverlayAndItsCloseButtonEndsIt() {
        // ShadowSettings is static, so each test sets the overlay permission itself.
        ShadowSettings.setCanDrawOverlays(true);
        LoupeScreenActivity act = open();
        // With the permission, the switch icon is change_on and the button offers open.
        assertEquals(R.drawable.change_on, slip(act));
        assertEquals(act.getString(R.string.open_btn_str), text(act, R.id.open));

        // Pressing open starts FloatService and flips the button to close at once.
        act.findViewById(R.id.open).performClick();
        Intent started = shadowOf(act).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertEquals(act.getString(R.string.close_btn_str), text(act, R.id.open));

        // The service is built from the same intent the activity sent, then created and started.
        ServiceController<FloatService> sc = Robolectric.buildService(FloatService.class, started).create().startCommand(0, 1);
        FloatService service = sc.get();
        List<View> views = windows(service);
        View overlay = views.get(views.size() - 1);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The overlay must use the application overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        // Measured as the window manager does for WRAP_CONTENT: the protractor's 200 dp square.
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        overlay.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        // At the screen's density, 200 dp is 200 × density px, rounded.
        assertEquals(Math.round(200 * dm.density), overlay.getMeasuredWidth());
        assertEquals(Math.round(200 * dm.density), overlay.getMeasuredHeight());

        // The overlay's own close button removes the window and has the service stop itself.
        overlay.findViewById(R.id.screen_close).performClick();
        assertFalse(windows(service).contains(overlay));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service and idling lets any posted update run; the activity's button then
        // reads open again.
        sc.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.open_btn_str), text(act, R.id.open));
    }

    @Test
    public void dragMovesTheOverlayAndATapOpensTheScreenThatStopsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // Started here without an intent or activity.
        ServiceController<FloatService> sc = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        FloatService service = sc.get();
        List<View> views = windows(service);
        View overlay = views.get(views.size() - 1);
        View handle = overlay.findViewById(R.id.screen_touch);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int x = lp.x;
        int y = lp.y;

        // A drag of (30, 50) moves the window's x and y by the same amounts and starts nothing.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 130, 150);
        touch(handle, MotionEvent.ACTION_UP, 130, 150);
        lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(x + 30, lp.x);
        assertEquals(y + 50, lp.y);
        assertNull(shadowOf(service).getNextStartedActivity());

        // A down and an up at one place form a tap, which brings back the screen. NEW_TASK is
        // required because the start comes from a Service context.
        touch(handle, MotionEvent.ACTION_DOWN, 130, 150);
        touch(handle, MotionEvent.ACTION_UP, 130, 150);
        Intent back = shadowOf(service).getNextStartedActivity();
        assertEquals(LoupeScreenActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the screen opened by the tap shows "close"; pressing it stops the service
        LoupeScreenActivity act = Robolectric.buildActivity(LoupeScreenActivity.class, back).setup().get();
        assertEquals(act.getString(R.string.close_btn_str), text(act, R.id.open));
        act.findViewById(R.id.open).performClick();
        // Pressing close stops FloatService by intent and resets the button to open.
        assertEquals(FloatService.class.getName(), shadowOf(act).getNextStoppedService().getComponent().getClassName());
        assertEquals(act.getString(R.string.open_btn_str), text(act, R.id.open));
        sc.destroy();
        // Destroying the service removes the overlay and clears its static isStart flag.
        assertFalse(windows(service).contains(overlay));
        assertFalse(FloatService.isStart);
    }

    @Test
    public void withoutOverlayPermissionNothingStartsAndItIsAskedFor() {
        ShadowSettings.setCanDrawOverlays(false);
        LoupeScreenActivity act = open();
        // Without the permission the switch shows change_off.
        assertEquals(R.drawable.change_off, slip(act));
        // Pressing open only shows the xuanfu_jiepin toast: no service starts and the button keeps
        // open.
        act.findViewById(R.id.open).performClick();
        assertEquals(act.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedService());
        assertEquals(act.getString(R.string.open_btn_str), text(act, R.id.open));

        // xuanfu_layout sends the user to the system overlay setting for this package.
        act.findViewById(R.id.xuanfu_layout).performClick();
        Intent ask = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:com.dalvevex.protractor", ask.getDataString());
    }

    @Test
    public void slidersSetTheLoupeSizeAndZoom() {
        // RADIUS and factor are static and outlive the test, so they are saved here and restored
        // in finally.
        int radius = PathView.RADIUS;
        float factor = PathView.factor;
        try {
            LoupeScreenActivity act = open();
            // mdpi: the default 100 dp radius is 100 px, shown as the diameter; zoom 2
            assertEquals("200", text(act, R.id.seek_zoom_size));
            assertEquals("2.0", text(act, R.id.seek_zoom_rate));
            SeekBar size = act.findViewById(R.id.set_seekbar_size);
            SeekBar rate = act.findViewById(R.id.set_seekbar_rate);
            // Progress 50 gives radius 100 and progress 30 gives 80, which fits radius = progress
            // + 50; the text shows the diameter.
            assertEquals(50, size.getProgress());
            assertEquals(15, rate.getProgress());

            size.setProgress(30);
            assertEquals(80, PathView.RADIUS);
            assertEquals("160", text(act, R.id.seek_zoom_size));
            // Progress 15 gives factor 2.0 and progress 10 gives 1.5, which fits factor = 0.5 +
            // progress / 10.
            rate.setProgress(10);
            assertEquals(1.5f, PathView.factor, 1e-6f);
            assertEquals("1.5", text(act, R.id.seek_zoom_rate));
        } finally {
            PathView.RADIUS = radius;
            PathView.factor = factor;
        }
    }
}
