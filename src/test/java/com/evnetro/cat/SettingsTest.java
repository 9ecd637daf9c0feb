/*
 * Tests of the settings screen, which each test opens from the drawer after the main screen has
 * loaded from the stub server. They check the version label, the download-size choice that decides
 * which image size the pager loads, clearing the image cache, the feedback mail chooser and the
 * privacy dialog. Image widths tell the sizes apart: 80 for the thumbnail, 160 for medium and 320
 * for large.
 */
package com.evnetro.cat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnetro.cat.activity.ActivityMain;
import com.evnetro.cat.activity.ActivityPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public AppRule app = new AppRule();

    private ActivityMain main;
    private View settings;

    @Before
    public void openSettings() throws Exception {
        app.startServer(new File("stubs/sample"));
        main = AppRule.startMain();
        // Drawer row 2 is Settings, after Wallpapers and Favorites.
        AppRule.tapDrawerRow(main, 2);
        // The fragment's view, kept so later steps can find its controls.
        settings = main.settingsFragment.getView();
    }

    /**
     * Goes back to the grid, opens the first wallpaper, waits until something larger than the
     * 80-pixel thumbnail is shown, then closes the pager and reopens Settings so the next check
     * starts there again. It returns the width of the last image shown.
     */
    private int photoWidthInAPager() throws Exception {
        AppRule.tapDrawerRow(main, 0);
        final ActivityController<ActivityPager> pager = AppRule.openPager(main, 0);
        // the thumbnail is a quarter of the image, the medium a half, the large all of it
        AppRule.waitUntil("the full image", () -> AppRule.photoWidth(pager.get()) > 80);
        pager.pause().stop().destroy();
        AppRule.tapDrawerRow(main, 2);
        return AppRule.photoWidth(pager.get());
    }

    @Test
    public void showsTheVersionAndTheDownloadSizeThatThePagerUses() throws Exception {
        assertEquals("1.1", ((TextView) settings.findViewById(R.id.versionNameTextView)).getText().toString());
        RadioGroup size = (RadioGroup) settings.findViewById(R.id.radioDownloadSize);
        // Medium is checked before any choice is made.
        assertEquals(R.id.radioMedium, size.getCheckedRadioButtonId());
        size.check(R.id.radioLarge);
        // A new choice takes effect on the next pager: large gives the full 320 pixels, and medium
        // after it gives 160 again.
        assertEquals(320, photoWidthInAPager());
        size.check(R.id.radioMedium);
        assertEquals(160, photoWidthInAPager());
    }

    @Test
    public void clearCacheDeletesThePicassoCache() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picasso-cache");
        // Loading the thumbnails at start has already created the cache folder.
        assertTrue(cache.isDirectory());
        settings.findViewById(R.id.clearCacheTextView).performClick();
        assertFalse(cache.exists());
        assertEquals("Cache Deleted", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts lets the second click show whether it toasts.
        ShadowToast.reset();
        settings.findViewById(R.id.clearCacheTextView).performClick();
        // With no cache left to delete, a second click shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void feedbackOpensAMailChooser() {
        settings.findViewById(R.id.feedbackLayout).performClick();
        // The click starts a chooser wrapping a send-to mail intent; its address and subject are
        // checked below.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Send email via..", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("FEED_BACK_Cat Wallpapers", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void privacyShowsThePolicyUntilClosed() {
        settings.findViewById(R.id.privacyTextView).performClick();
        // The click opens a dialog whose custom area holds a web view with the policy page from
        // the raw resources.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_res/raw/privacy.html", shadowOf(page).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal completes only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
