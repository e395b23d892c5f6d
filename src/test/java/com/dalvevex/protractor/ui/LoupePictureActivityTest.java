/*
 * Drives the picture protractor screen through Robolectric. Each test starts LoupePictureActivity,
 * takes its DrawView as the first child of picture_layout, taps it or clicks controls, and reads
 * the angle fields back as text. The tap helper turns an offset from the dial's pivot into view
 * coordinates using the view's current matrix, so the expected angles follow from plain
 * trigonometry on that offset. Other tests return picker and camera results, and check that the
 * bar position and guide state reach a second activity through Myapp.mSettings.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoupePictureActivityTest {
    /**
     * The Robolectric application, used to adjust system services, permissions and the cache and
     * files folders.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so the emulated ActivityManager reports OpenGL ES 2.0. reqGlEsVersion
     * keeps the major version in the high 16 bits and the minor in the low 16, so 0x20000 reads as
     * 2.0.
     */
    @Before
    public void reportGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * setup() runs create, start and resume, so the layout and its DrawView exist when this
     * returns; a null intent starts the screen with no extras.
     */
    private static LoupePictureActivity start(Intent intent) {
        return Robolectric.buildActivity(LoupePictureActivity.class, intent).setup().get();
    }

    /**
     * Relies on the DrawView being the first child of picture_layout.
     */
    private static DrawView drawView(Activity a) {
        return (DrawView) ((ViewGroup) a.findViewById(R.id.picture_layout)).getChildAt(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap dx, dy from the pivot: the screen centre taken as a bitmap point, as DrawView does. */
    private static void touch(DrawView v, float dx, float dy) {
        // mapRadius(1) gives the matrix's scale and mapping the origin gives its translation, so x
        // and y are scale times the centre plus the translation, plus the offset. E.g. at scale 2
        // and translation (−100, −50), a centre basis of (160, 240) lands at (220, 430).
        float rate = v.matrix.mapRadius(1);
        float[] tran = {0, 0};
        v.matrix.mapPoints(tran);
        float x = Myapp.getmSWidth() / 2 * rate + tran[0] + dx;
        float y = Myapp.getmSHeight() / 2 * rate + tran[1] + dy;
        // A down and an up at the same point form a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchFromTheHomeTileShowsTheAngle() {
        // Reaches the screen through the home tile, so the tile's intent is covered too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imagerate_root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoupePictureActivity.class.getName(), intent.getComponent().getClassName());
        LoupePictureActivity a = start(intent);

        // 120 px left of and 90 px above the pivot: 180° − atan(90/120) = 143.13°.
        touch(drawView(a), -120, -90);
        assertEquals("143.1°", text(a, R.id.degree));
        assertEquals("143.1°", text(a, R.id.degree_text));
        // 143.13° is 2.498 rad and the supplement is 0.644 rad; both fit two decimals with a
        // trailing zero dropped, giving "2.5" and "0.64".
        assertEquals("2.5", text(a, R.id.radian));
        // sangle is the supplement: 180 − 143.13 = 36.87°.
        assertEquals("36.9°", text(a, R.id.sangle));
        assertEquals("0.64", text(a, R.id.sradian));
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleShowsTheRadians() {
        // The same tap as in the home tile test; the German locale changes only the decimal
        // separator.
        LoupePictureActivity a = start(null);
        touch(drawView(a), -120, -90);
        assertEquals("2,5", text(a, R.id.radian));
        assertEquals("0,64", text(a, R.id.sradian));
    }

    /**
     * A fixed screen size and density, with NATIVE graphics mode so the real Android graphics code
     * does the matrix arithmetic.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialStartsAtTheCentreOfTheDrawingArea() {
        DrawView v = drawView(start(null));
        // The pivot as DrawView takes it is the screen centre in bitmap coordinates. Mapped into
        // the view, it must land within 2 px of the view's centre.
        float[] pivot = {Myapp.getmSWidth() / 2, Myapp.getmSHeight() / 2};
        v.matrix.mapPoints(pivot);
        assertEquals(v.mWidth / 2f, pivot[0], 2);
        assertEquals(v.mHeight / 2f, pivot[1], 2);
    }

    @Test
    public void nudgesWrapAtPlusMinus180() {
        LoupePictureActivity a = start(null);
        // Rotating dial: the angle is shown unfolded.
        a.findViewById(R.id.set_mode).performClick();
        // The first set_mode press switches to the rotating dial, as its toast confirms.
        assertEquals(a.getString(R.string.dial_liandong_str), ShadowToast.getTextOfLatestToast());
        // A point 100 px straight left of the pivot is 180°.
        touch(drawView(a), -100, 0);
        assertEquals("180°", text(a, R.id.degree));
        // Each nudge moves the angle by 0.1°: left lowers 180 to 179.9, and right restores it.
        a.findViewById(R.id.protractor_left).performClick();
        assertEquals("179.9°", text(a, R.id.degree));
        a.findViewById(R.id.protractor_right).performClick();
        assertEquals("180°", text(a, R.id.degree));
        // A further right nudge past 180° comes back as 179.9° rather than 180.1°.
        a.findViewById(R.id.protractor_right).performClick();
        assertEquals("179.9°", text(a, R.id.degree));
    }

    @Test
    public void fixedDialFoldsTheAngleToTheTurnedBaseline() {
        LoupePictureActivity a = start(null);
        a.findViewById(R.id.set_mode).performClick();
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.top_left_img).performClick(); // 45° steps: 135°
        }
        // The second press returns to the fixed dial and keeps the 135° baseline set by the three
        // presses above.
        a.findViewById(R.id.set_mode).performClick();
        assertEquals(a.getString(R.string.dial_guding_str), ShadowToast.getTextOfLatestToast());
        // -143.13° against 135°: |−278.13| folds to 81.87.
        touch(drawView(a), -120, -90);
        // 360 − 278.13 = 81.87, shown as 81.9°.
        assertEquals("81.9°", text(a, R.id.degree));
        // Dragging the handle two more turns round leaves the same baseline.
        drawView(a).setCurrRotation(135 + 720);
        touch(drawView(a), -120, -90);
        assertEquals("81.9°", text(a, R.id.degree));
    }

    /**
     * Writes a blank w×h ARGB picture as PNG, so decoding yields exactly that size; PNG ignores
     * the quality value. Parent folders are made first in case the subfolder is missing.
     */
    private static File png(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * top_right_img1 must open an ACTION_GET_CONTENT request; the chosen Uri comes back as the
     * result intent's data with RESULT_OK.
     */
    private static void pick(LoupePictureActivity a, Uri uri) {
        a.findViewById(R.id.top_right_img1).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void returnedPicturesReplaceTheCanvasUnlessUnreadable() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoupePictureActivity a = start(null);
        DrawView view = drawView(a);
        // Kept so the test can check that a failed load leaves the original bitmap in place and
        // usable.
        Bitmap old = view.getBitmap();

        // Decoding fails on bytes that are no picture, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Plain text bytes under a .png name.
        File bad = new File(app.getCacheDir(), "bad.png");
        try (OutputStream out = new FileOutputStream(bad)) {
            out.write("no picture".getBytes());
        }
        pick(a, Uri.fromFile(bad));
        // A failed decode shows get_pic_failed and keeps the old bitmap, not recycled.
        assertEquals(a.getString(R.string.get_pic_failed), ShadowToast.getTextOfLatestToast());
        assertSame(old, view.getBitmap());
        assertFalse(old.isRecycled());

        // A gallery content Uri with no file path is copied to the cache and loaded.
        Uri content = Uri.parse("content://gallery.example/images/7");
        File picked = png(new File(app.getCacheDir(), "picked.png"), 30, 20);
        // The content resolver hands back the PNG's bytes for this Uri, as a gallery would; width
        // 30 shows the new picture replaced the canvas.
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(picked));
        pick(a, content);
        assertEquals(30, view.getBitmap().getWidth());

        // top_right_img asks the camera to write into a FileProvider Uri. The test writes a 40×10
        // picture at files/images/default.jpg as the camera would, and the null result data means
        // the activity must read that output location itself.
        a.findViewById(R.id.top_right_img).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.dalvevex.protractor.fileprovider/images/default.jpg", output.toString());
        png(new File(app.getFilesDir(), "images/default.jpg"), 40, 10);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(40, view.getBitmap().getWidth());
    }

    /**
     * getRule returns the anchor id of the ABOVE rule, or 0 when the rule is not set.
     */
    private static int aboveRule(Activity a) {
        View bar = a.findViewById(R.id.setting_layout);
        return ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRule(RelativeLayout.ABOVE);
    }

    @Test
    public void guideAndBarPositionAreRemembered() {
        LoupePictureActivity a = start(null);
        View guide = a.findViewById(R.id.guide_layout);
        // The guide overlay shows until it is tapped.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // At first the setting bar sits above seekbar_layout; top_right_img2 drops that rule and
        // saves relativeposition as 1.
        assertEquals(R.id.seekbar_layout, aboveRule(a));
        a.findViewById(R.id.top_right_img2).performClick();
        assertEquals(0, aboveRule(a));
        // The default 0 differs from the expected 1, so a missing key fails; the later check uses
        // default 1 for the same reason.
        assertEquals(1, Myapp.mSettings.getInt("relativeposition", 0));

        // A second activity reads the saved state: the guide stays hidden and the bar keeps its
        // moved position, and toggling again restores the rule and saves 0.
        LoupePictureActivity b = start(null);
        assertEquals(View.GONE, b.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(0, aboveRule(b));
        b.findViewById(R.id.top_right_img2).performClick();
        assertEquals(R.id.seekbar_layout, aboveRule(b));
        assertEquals(0, Myapp.mSettings.getInt("relativeposition", 1));
    }
}
