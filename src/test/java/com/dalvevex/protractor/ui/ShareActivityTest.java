/*
 * Checks ShareActivity's two share targets under Robolectric. Each test registers a fake target
 * package with the shadow package manager, opens the activity with path, title or text extras,
 * taps a grid item and inspects the intent the activity started. The static FileProvider cache is
 * emptied before and after every test, so the content URI is built from the current run's storage
 * paths.
 */
package com.dalvevex.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.UiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** FileProvider keeps the roots it read first, i.e. the folders of an earlier test: drop them. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        // The support library's FileProvider holds its path strategies in this private static map,
        // keyed by authority. Reflection is the only way to reach it, and the call depends on that
        // field keeping this name.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * A PackageInfo carrying only a package name is enough for the shadow package manager to
     * report that package as installed. A test that skips this call leaves the target absent,
     * which is how the missing-app toast is reached.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ShareActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the grid's
        // children are laid out before tap looks them up by position.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Taps the item at pos (0 QQ, 1 WeChat) and returns what was started, or null. */
    private static Intent tap(ShareActivity share, int pos) {
        GridView grid = share.findViewById(R.id.share_girdview);
        // The position is also passed as the row id, and the grid's item-click listener fires just
        // as it would for a real tap; getChildAt returns null unless the layout from setup has
        // run.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        // Each call removes the oldest recorded start, so a second call would not return the same
        // intent again.
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void pictureGoesToQQThroughTheFileProvider() {
        install("com.tencent.mobileqq");
        // The file sits under the storage root that UiUtil.getSdPath returns, and the provider
        // maps that root to the "external" segment. So the expected URI at the QQ tap is the
        // authority, then /external, then the rest of this path.
        String path = UiUtil.getSdPath(RuntimeEnvironment.getApplication()) + "/protractor/camera/shot.jpg";
        // TITLE_KEY carries a string resource id, not text, and the next assertion checks that the
        // activity resolved it into the header.
        ShareActivity share = open(new Intent().putExtra(ShareActivity.PATH_KEY, path)
                .putExtra(ShareActivity.TITLE_KEY, R.string.share_qq_str));
        assertEquals(share.getString(R.string.share_qq_str), ((TextView) share.findViewById(R.id.share_text)).getText().toString());
        GridView grid = share.findViewById(R.id.share_girdview);
        // Item 1's label confirms the item order that tap's positions depend on.
        assertEquals(share.getString(R.string.share_wechat_str),
                ((TextView) grid.getChildAt(1).findViewById(R.id.item_text)).getText().toString());

        Intent sent = tap(share, 0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(Uri.parse("content://com.dalvevex.protractor.fileprovider/external/protractor/camera/shot.jpg"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read-grant flag the receiving app could not open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The activity finishes itself once the share intent has been started.
        assertTrue(share.isFinishing());
    }

    @Test
    public void textGoesToWechatMissingAppOnlyToastsCloseFinishes() {
        install("com.tencent.mm");
        // With SHARE_IMG_KEY false the share carries EXTRA_TEXT instead of a stream. This one
        // intent opens three separate activity instances below.
        Intent text = new Intent().putExtra(ShareActivity.SHARE_IMG_KEY, false).putExtra(ShareActivity.SHARE_TEXT_KEY, "量角器");
        Intent sent = tap(open(text), 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("量角器", sent.getStringExtra(Intent.EXTRA_TEXT));

        // QQ is not installed.
        assertNull(tap(open(text), 0));
        // Only item 1's package was installed, so tapping item 0 starts nothing and shows the
        // share_no_qq toast instead.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_no_qq), ShadowToast.getTextOfLatestToast());

        ShareActivity share = open(text);
        share.findViewById(R.id.share_close).performClick();
        assertTrue(share.isFinishing());
    }
}
