/*
 * Exercises the camera protractor screen, opened from the home tile with CAMERA granted or not.
 * Tests drive the fake SurfaceHolder so PreSurfaceView starts previewing Robolectric's camera, and
 * they drag the protractor handle and vertical sliders with raw touch events. They read back the
 * angle, zoom and brightness texts, toasts and window attributes. The private mCamera field is
 * read by reflection to check preview, display and release.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.view.PreSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoupeRealTimeActivityTest {

    /**
     * Set by open(), which every test calls first.
     */
    private LoupeRealTimeActivity act;

    /** Home tile realtime_root → the camera protractor, with or without CAMERA held. */
    private void open(boolean camera) {
        // The grant must come before the activity is built, since at creation the activity either
        // previews at once or asks for the permission.
        if (camera) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.realtime_root).performClick();
        act = Robolectric.buildActivity(LoupeRealTimeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the work the activity posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The preview is the first child of preview_layout; without the permission that layout stays
     * empty.
     */
    private PreSurfaceView preview() {
        return (PreSurfaceView) ((ViewGroup) act.findViewById(R.id.preview_layout)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Touches a vertical slider at the given share of its track (bottom 0, top 1). */
    private static void slide(View v, float share) {
        // r is half the smaller side, and the track runs from y = r (top, share 1) to y = height −
        // r (bottom, share 0). E.g. a 40×240 view gives r = 20, and share 0.3 touches y = 20 + 200
        // × 0.7 = 160.
        float r = Math.min(v.getWidth(), v.getHeight()) / 2f;
        touch(v, MotionEvent.ACTION_DOWN, r, r + (v.getHeight() - 2 * r) * (1 - share));
    }

    private static boolean marked(GridView grid, int pos) {
        // Builds a fresh item view from the adapter rather than reading on-screen children, so the
        // result reflects the adapter's current selection.
        return grid.getAdapter().getView(pos, null, grid).findViewById(R.id.mirror_board).getVisibility() == View.VISIBLE;
    }

    @Test
    public void grantedCameraPreviewsAndTheRedHandleMeasures() {
        open(true);
        PreSurfaceView pre = preview();
        // Reporting the surface size starts the preview, after which the camera previews into this
        // view's holder.
        shadowOf(pre).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
        Camera camera = ReflectionHelpers.getField(pre, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(pre.getHolder(), shadowOf(camera).getPreviewDisplay());

        View protractor = act.findViewById(R.id.protractor);
        // Uses the laid-out protractor; cx > 0 guards against an unmeasured view, which would make
        // the touches meaningless.
        int cx = protractor.getWidth() / 2;
        int cy = protractor.getHeight() / 2;
        assertTrue(cx > 0);
        // red handle (straight up) dragged to 45° above the gray arm (pointing right)
        touch(protractor, MotionEvent.ACTION_DOWN, cx, cy - cx / 2);
        touch(protractor, MotionEvent.ACTION_MOVE, cx + 50, cy - 50);
        touch(protractor, MotionEvent.ACTION_UP, cx + 50, cy - 50);
        assertEquals("45°", text(R.id.degree));
        // 45° is 0.785 rad, shown as "0.79"; sangle holds the supplement, 135°.
        assertEquals("0.79", text(R.id.radian));
        assertEquals("135°", text(R.id.sangle));
        assertEquals("2.35", text(R.id.sradian));
        assertEquals("45°", text(R.id.degree_text));
        // protractor_left steps degree_text by 0.1°, here to 45.1°.
        act.findViewById(R.id.protractor_left).performClick();
        assertEquals("45.1°", text(R.id.degree_text));
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleShowsTheRadians() {
        open(false);
        // The protractor responds without a camera; the nudge updates both radian fields, written
        // with the German decimal comma.
        act.findViewById(R.id.protractor_left).performClick();
        assertEquals("1,57", text(R.id.radian));
        assertEquals("1,57", text(R.id.sradian));
    }

    @Test
    public void withoutCameraItAsksAndARefusalIsShown() {
        open(false);
        // The activity asks for CAMERA alone and adds no preview until it holds it.
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, req.requestedPermissions);
        assertEquals(0, ((ViewGroup) act.findViewById(R.id.preview_layout)).getChildCount());

        // The result is fed back directly, as the system would after its dialog; a refusal shows a
        // toast and keeps the screen open.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(act.getString(R.string.create_camera_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // with no camera the zoom slider has nothing to zoom
        slide(act.findViewById(R.id.zoom_progress), 0.5f);
        assertEquals("0", text(R.id.zoom_text));
        // a grant relaunches the screen, which then finds the permission held
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant starts a new LoupeRealTimeActivity and finishes this one.
        assertEquals(LoupeRealTimeActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void zoomIsAppliedOrItsFailureToasted() {
        open(true);
        PreSurfaceView pre = preview();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(pre).getFakeSurfaceHolder();
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
        View zoom = act.findViewById(R.id.zoom_progress);
        // Robolectric's camera reports no zoom support
        slide(zoom, 0.5f);
        // Robolectric's default parameters lack zoom support, so the slide toasts
        // create_camera_failed3 and applies nothing.
        assertEquals(act.getString(R.string.create_camera_failed3), ShadowToast.getTextOfLatestToast());

        // the emulated camera 0 shares one Parameters object between its opens
        Camera.Parameters params = Camera.open(0).getParameters();
        // With zoom enabled and max 30 on the shared object, the half-way slide sets 30 × 0.5 =
        // 15.
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        slide(zoom, 0.5f);
        assertEquals("15", text(R.id.zoom_text));
        assertEquals(15, params.getZoom());

        Camera camera = ReflectionHelpers.getField(pre, "mCamera");
        // Calling surfaceDestroyed on every registered callback imitates the surface going away,
        // which releases the camera.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(camera).isReleased());
        // With the camera released, the slide toasts create_camera_failed2 and the zoom text keeps
        // the last applied 15.
        slide(zoom, 0.2f);
        assertEquals(act.getString(R.string.create_camera_failed2), ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(R.id.zoom_text));
    }

    @Test
    public void brightnessSlidersSetTheWindowBrightness() {
        open(false);
        View dim = act.findViewById(R.id.dim_progress);
        // The dim slider starts at 20; a share of the track becomes share × 100 in the text and
        // share as the window's screenBrightness.
        assertEquals("20", text(R.id.dim_text));
        slide(dim, 0.3f);
        assertEquals("30", text(R.id.dim_text));
        assertEquals(0.3f, act.getWindow().getAttributes().screenBrightness, 1e-6f);
        // above the track's top the slider stops at its max
        touch(dim, MotionEvent.ACTION_DOWN, 1, -40);
        assertEquals("100", text(R.id.dim_text));
        assertEquals(1f, act.getWindow().getAttributes().screenBrightness, 1e-6f);

        ((SeekBar) act.findViewById(R.id.set_seekbar_light)).setProgress(75);
        assertEquals("75", text(R.id.seek_zoom_light));
        assertEquals(0.75f, act.getWindow().getAttributes().screenBrightness, 1e-6f);
    }

    @Test
    public void filterPopupMarksTheTappedFilterAndCloses() {
        open(false);
        // realtime_mirror opens a popup whose content is a grid of filters, with filter 0 marked
        // at first.
        act.findViewById(R.id.realtime_mirror).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = (GridView) pop.getContentView();
        assertTrue(marked(grid, 0));
        // Tapping item 2 closes the popup.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertFalse(pop.isShowing());

        // A new popup marks the last tapped filter, so the selection outlives the popup that set
        // it.
        act.findViewById(R.id.realtime_mirror).performClick();
        PopupWindow next = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(next.isShowing());
        GridView grid2 = (GridView) next.getContentView();
        assertTrue(marked(grid2, 2));
        assertFalse(marked(grid2, 0));
    }
}
