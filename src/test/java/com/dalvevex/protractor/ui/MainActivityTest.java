/*
 * Checks the home screen and its tabs: each home tile's target and size, and the microphone
 * permission flow for the sound meter. It also covers tab pages after recreation, the background
 * choice in the market tab, the rows of the my tab and the feedback screen's mail intent. click()
 * idles the main looper after each press, so posted work finishes before the next started intent
 * is read. NATIVE graphics mode lets the market test draw a real DrawView and compare pixels.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ad.AdShowFileUtil;
import com.dalvevex.protractor.fragment.MarketFragment;
import com.dalvevex.protractor.ui.calculate.StandardCal;
import com.dalvevex.protractor.ui.gradienter.GradienterActivity;
import com.dalvevex.protractor.ui.rule.RuleActivity;
import com.dalvevex.protractor.util.RecommendUtil;
import com.dalvevex.protractor.view.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Created, started and resumed, so the home page is laid out.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view and returns the intent it started, or null. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs anything the click posted before the started intent is read; getNextStartedActivity
        // gives null when nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity, int id) {
        Intent next = click(activity, id);
        // Implicit intents have no component, so their action names the target instead, as for the
        // permission request screen.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void homeTilesOpenTheirTools() {
        MainActivity main = main();
        assertEquals(LoupeRealTimeActivity.class.getName(), opened(main, R.id.realtime_root));
        assertEquals(LoupePictureActivity.class.getName(), opened(main, R.id.imagerate_root));
        assertEquals(GradienterActivity.class.getName(), opened(main, R.id.screen_root));
        assertEquals(LoupeScreenActivity.class.getName(), opened(main, R.id.table_root));
        assertEquals(RuleActivity.class.getName(), opened(main, R.id.rule_root));
        assertEquals(StandardCal.class.getName(), opened(main, R.id.compass_root));
        // 320 px wide test screen at density 1: (320 - 45) / 2 = 137, 137 * 498 / 464 = 147.
        View big = main.findViewById(R.id.realtime_root);
        assertEquals(137, big.getWidth());
        assertEquals(147, big.getHeight());
    }

    @Test
    public void soundMeterTileAsksForTheMicrophone() {
        MainActivity main = main();
        // Not held: the reason as a toast and the system's request screen instead of the meter.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", opened(main, R.id.ocr_img_root));
        assertEquals(main.getString(R.string.permission_reason7), ShadowToast.getTextOfLatestToast());
        // The request asks for RECORD_AUDIO with code 0, which the results below reuse.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        assertEquals(0, asked.requestCode);
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // A refusal shows voice_check_pre and opens nothing; a later grant opens
        // AudioCheckActivity.
        main.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.voice_check_pre), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioCheckActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the permission is held, the tile opens the meter directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(AudioCheckActivity.class.getName(), opened(main, R.id.ocr_img_root));
    }

    private static int shownPages(Activity activity) {
        ViewGroup content = activity.findViewById(R.id.main_content);
        // More than three children would mean pages were added again on recreation.
        assertTrue(content.getChildCount() <= 3);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Counts only the visible children, that is, the pages on show.
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void recreatedFrameKeepsOnePagePerTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches to the my tab before recreating, so a restored page for that tab would show up
        // as an extra page.
        click(controller.get(), R.id.tab_my);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        // After recreation exactly one page shows, and the home tab is selected again.
        assertEquals(1, shownPages(main));
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.realtime_root).getVisibility());
        // Returning to the my tab still leaves a single visible page, the one holding the version
        // row.
        click(main, R.id.tab_my);
        assertEquals(1, shownPages(main));
        assertTrue(main.findViewById(R.id.my_version).isShown());
    }

    @Test
    public void chosenBackgroundIsSavedMarkedAndDrawn() {
        MainActivity main = main();
        click(main, R.id.tab_market);
        GridView grid = main.findViewById(R.id.market_grid);
        // Picks the fourth background; its index 3 is saved under SELECT_POS.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Myapp.mSettings.getInt(MarketFragment.SELECT_POS, -1));
        assertEquals(main.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // Only the chosen item shows market_using; item 1 stands in for the unchosen items.
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.market_using).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.market_using).getVisibility());

        // A new dial on a blank picture the size of the screen is centred on the screen and spans
        // its width: the ring's left edge is the chosen picture's.
        int w = Myapp.getmSWidth();
        int h = Myapp.getmSHeight();
        // Draws a new DrawView onto a screen-sized blank bitmap.
        DrawView dial = new DrawView(main, null, w, h, null);
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(shown));
        Bitmap chosen = BitmapFactory.decodeResource(main.getResources(), MarketFragment.LOUPE_MARKET[3]);
        // A pixel 5 px in from the chosen picture's left edge, at mid-height, on the ring.
        int ring = chosen.getPixel(5, chosen.getHeight() / 2);
        // The unsigned shift isolates the alpha byte; 0xff shows the pixel is opaque, so the
        // comparison tests the ring and not a transparent area.
        assertEquals(0xff, ring >>> 24);
        // Scaled to the screen width, picture x = 5 maps to w × 5 / picture width. E.g. a 320 px
        // screen and a 640 px picture give x = 2, where the same colour must appear.
        assertEquals(ring, shown.getPixel(w * 5 / chosen.getWidth(), h / 2));
    }

    @Test
    public void myPageRowsOpenTheirScreens() {
        // A static switch set before the page is built and reset to null at the end.
        AdShowFileUtil.isShow = "1";
        MainActivity main = main();
        click(main, R.id.tab_my);
        assertEquals("V1.0.0", ((TextView) main.findViewById(R.id.my_version)).getText().toString());
        // The manifest's channel is huawei: its agreement and privacy pages.
        Intent protoco = click(main, R.id.protoco_layout);
        assertEquals(SimpleWebView.class.getName(), protoco.getComponent().getClassName());
        // Both pages open in SimpleWebView with the page address in the url extra.
        assertEquals("http://docs-host.example/ql/protractor_forban_user_huawei.html", protoco.getStringExtra("url"));
        Intent secret = click(main, R.id.secret_layout);
        assertEquals(SimpleWebView.class.getName(), secret.getComponent().getClassName());
        assertEquals("http://docs-host.example/ql/protractor_forban_secret_huawei.html", secret.getStringExtra("url"));
        // recommend_layout opens AppRecommend.
        assertEquals(AppRecommend.class.getName(), opened(main, R.id.recommend_layout));

        // The downloaded switch "1" shows the recommend row; the toggle hides it, then shows it.
        TextView toggle = main.findViewById(R.id.show_dismiss_rec);
        assertEquals(main.getString(R.string.dismiss_rec), toggle.getText().toString());
        // Each toggle press flips the label, RecommendUtil's flag and the visibility of both
        // recommend_layout and line5.
        toggle.performClick();
        assertEquals(main.getString(R.string.show_rec), toggle.getText().toString());
        assertFalse(RecommendUtil.isShowRecommend());
        assertEquals(View.GONE, main.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.line5).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.recommend_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.line5).getVisibility());
        AdShowFileUtil.isShow = null;
    }

    @Test
    public void feedbackNeedsTextThenMailsIt() {
        MainActivity main = main();
        click(main, R.id.tab_my);
        Intent open = click(main, R.id.feedback_layout);
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        // Submitting an empty form shows feedback_empty and starts nothing.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("刻度不准");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("123456");
        // With the text and contact filled in, submit starts an ACTION_SENDTO mailto intent whose
        // body holds both.
        feedback.findViewById(R.id.feedback_submit).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("刻度不准") && text.contains("123456"));
    }
}
