/*
 * Robolectric tests of the full-screen pager that a grid thumbnail opens, each run against the
 * stub server serving stubs/sample. They cover paging, hiding and showing the bars, slideshow
 * timing, the colour tint, saving to the gallery, setting as wallpaper, sharing, a full storage
 * and a denied storage permission. Every test starts from the main screen with its first page of
 * wallpapers loaded, and the pager's adapter exposes the photo view on screen. Pixel checks read
 * the point (80, 60) of the 160-pixel-wide medium image.
 */
package com.evnetro.cat;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.evnetro.cat.activity.ActivityMain;
import com.evnetro.cat.activity.ActivityPager;
import com.evnetro.cat.adapter.AdapterPagerZoomable;
import com.evnetro.cat.model.MyWallpapersManager;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the colour and save tests compare
 * with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest {
    /**
     * Gives each test the state of a new process and stops the stub server after it.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Set before each test and shared by its steps; the pager is opened from this activity's grid.
     */
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        // The server must be up before the launch, since startMain waits until the grid holds at
        // least one wallpaper from it.
        app.startServer(new File("stubs/sample"));
        main = AppRule.startMain();
    }

    /**
     * The adapter tracks the page shown, both its position and its photo view.
     */
    private static AdapterPagerZoomable adapter(ActivityPager pager) {
        return (AdapterPagerZoomable) ((ViewPager) pager.findViewById(R.id.pager)).getAdapter();
    }

    /**
     * Calls the photo view's tap listener directly at the centre, as fractions of the view,
     * instead of sending touch events; the tests below use it to toggle the bars and to stop the
     * slideshow.
     */
    private static void tapPhoto(ActivityPager pager) {
        adapter(pager).mCurrentPhotoView.getOnPhotoTapListener().onPhotoTap(adapter(pager).mCurrentPhotoView, 0.5f, 0.5f);
    }

    /** The pager on the orange sample image, its medium size shown. */
    private ActivityPager openColourful() throws Exception {
        // Walks the manager's loaded wallpapers to the one named ginger; its index is used as the
        // grid position to tap.
        int position = 0;
        while (!MyWallpapersManager.getSharedInstance().myWallpapers.get(position).name.equals("ginger")) {
            position++;
        }
        // openPager returns once any image is shown, which may be the thumbnail, so the next wait
        // holds out for the medium one.
        final ActivityPager pager = AppRule.openPager(main, position).get();
        AppRule.waitUntil("the medium image", () -> AppRule.photoWidth(pager) == 160);
        return pager;
    }

    /**
     * Changes the permission on the application's shadow, so the pager's next permission check
     * sees the new state.
     */
    private static void grantStorage(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void viewsSwipesTogglesTheBarsAndGoesBack() throws Exception {
        // Taps the third thumbnail; the pager must open on the same position.
        final ActivityPager pager = AppRule.openPager(main, 2).get();
        assertEquals(2, adapter(pager).getCurrentPosition());
        // the thumbnail (a quarter) first, then the medium image (a half) over it
        AppRule.waitUntil("the medium image", () -> AppRule.photoWidth(pager) == 160);

        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(3, true);
        // The animated scroll finishes over main-looper time, which waitUntil advances in steps.
        AppRule.waitUntil("the next page", () -> adapter(pager).getCurrentPosition() == 3);

        final View topBar = pager.findViewById(R.id.topbar);
        // The first tap hides the top bar and the toolbar together; the second shows the top bar
        // again.
        tapPhoto(pager);
        AppRule.waitUntil("the bars hidden", () -> topBar.getVisibility() == View.GONE && pager.myToolbar.getVisibility() == View.GONE);
        tapPhoto(pager);
        AppRule.waitUntil("the bars shown", () -> topBar.getVisibility() == View.VISIBLE);

        // The banner container's first child must be an ad view.
        ViewGroup banner = (ViewGroup) pager.findViewById(R.id.admobBannerLayout);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Back closes the pager instead of staying on it.
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void slideshowAdvancesEveryThreeSecondsAndStopsOnTheLastPageATapOrLeaving() throws Exception {
        // The controller is kept so the pager can be paused, stopped and destroyed later in the
        // test.
        ActivityController<ActivityPager> controller = AppRule.openPager(main, 4);
        final ActivityPager pager = controller.get();
        // Playing creates the timer; a null timer means the slideshow has stopped.
        pager.findViewById(R.id.playButton).performClick();
        assertNotNull(pager.playTimer);
        AppRule.waitUntil("the next page", () -> adapter(pager).getCurrentPosition() == 5);
        // Time of the move to page 5. Stopping must come on the next tick about three seconds
        // later, so more than 2000 ms must pass before the timer clears.
        long moved = System.currentTimeMillis();
        // the last page: the next tick finds no page to move to and stops the slideshow
        AppRule.waitUntil("the slideshow to stop", () -> pager.playTimer == null);
        assertTrue(System.currentTimeMillis() - moved > 2000);
        // The slideshow stops without moving past or wrapping from the last page.
        assertEquals(5, adapter(pager).getCurrentPosition());

        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Jumping back without animation puts the pager on page 0, ready to play again.
        AppRule.waitUntil("the first page", () -> adapter(pager).getCurrentPosition() == 0);
        pager.findViewById(R.id.playButton).performClick();
        AppRule.waitUntil("the second page", () -> adapter(pager).getCurrentPosition() == 1);
        // A tap while playing must stop the slideshow at once.
        tapPhoto(pager);
        assertNull(pager.playTimer);
        // Sleeps past one 3-second tick in real time and then drains the main looper, so a step
        // still posted by the slideshow would show as a page change.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter(pager).getCurrentPosition());

        pager.findViewById(R.id.playButton).performClick();
        AppRule.waitUntil("the third page", () -> adapter(pager).getCurrentPosition() == 2);
        // Leaving the pager must also end the slideshow: after another tick's time, the pager
        // still shows page 2.
        controller.pause().stop().destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void colourTintsThePhotoAndWhatIsSaved() throws Exception {
        ActivityPager pager = openColourful();
        // Pixel of the untinted bitmap, the value the tint must change.
        int plain = pager.getCurrentBitmap(false).getPixel(80, 60);
        // The colour button sets a colour filter on the photo view.
        pager.findViewById(R.id.colorButton).performClick();
        assertNotNull(adapter(pager).mCurrentPhotoView.getColorFilter());
        // With true, the bitmap comes back tinted; with false it is unchanged, so the tint is
        // applied to that copy and not to the image loaded.
        assertNotEquals(plain, pager.getCurrentBitmap(true).getPixel(80, 60));
        assertEquals(plain, pager.getCurrentBitmap(false).getPixel(80, 60));
    }

    @Test
    public void saveToGalleryStoresTheTintedImage() throws Exception {
        final ActivityPager pager = openColourful();
        grantStorage(true);
        pager.findViewById(R.id.colorButton).performClick();
        // The tinted pixel the stored JPEG should match.
        int tinted = pager.getCurrentBitmap(true).getPixel(80, 60);
        ShadowContentResolver resolver = shadowOf(pager.getContentResolver());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Routes writes to the first row inserted in this resolver, id 1, into memory, so the
        // saved image's bytes can be decoded below.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);

        pager.findViewById(R.id.saveToGalleryButton).performClick();
        // The save runs asynchronously, and the toast marks its end.
        AppRule.waitUntil("the toast", () -> "Image Saved to Gallery".equals(ShadowToast.getTextOfLatestToast()));
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // The image row is titled with the app's name.
        assertEquals(pager.getString(R.string.app_name), values.getAsString(MediaStore.Images.Media.TITLE));
        Bitmap jpeg = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        int saved = jpeg.getPixel(80, 60);
        // Compares blue, green and red in turn (shifts 0, 8 and 16), leaving out alpha; for
        // example, tinted >> 8 & 0xFF is the green byte. Each channel may differ by up to 12,
        // since JPEG at quality 90 is lossy.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(tinted >> shift & 0xFF, saved >> shift & 0xFF, 12);
        }
    }

    @Test
    public void withoutTheStoragePermissionNothingIsStoredAndItIsAskedFor() throws Exception {
        // Any wallpaper does here, so the first thumbnail is used.
        ActivityPager pager = AppRule.openPager(main, 0).get();
        grantStorage(false);
        pager.findViewById(R.id.saveToGalleryButton).performClick();
        // Gives any background save both real time and looper time to run or post, so the
        // assertions below see its result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A denied permission inserts no row and asks for write access instead.
        assertTrue(shadowOf(pager.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(pager).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void setAsWallpaperOffersTheStoredImage() throws Exception {
        final ActivityPager pager = AppRule.openPager(main, 0).get();
        grantStorage(true);
        pager.findViewById(R.id.wallpaperButton).performClick();
        // The chooser may start only after the image has been stored, so the test waits for it.
        AppRule.waitUntil("the chooser", () -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals("Set Image As", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Drops the trailing row id, so any row of the external images collection matches.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), attach.getData().toString().replaceAll("/\\d+$", ""));
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        final ActivityPager pager = AppRule.openPager(main, 0).get();
        grantStorage(true);
        Toolbar toolbar = (Toolbar) pager.findViewById(R.id.topbar);
        pager.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.share));
        AppRule.waitUntil("the chooser", () -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals("share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The send carries the stored image as its stream, typed as JPEG.
        assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOnAFullStorageSaysSoAndSendsNothing() throws Exception {
        final ActivityPager pager = AppRule.openPager(main, 0).get();
        grantStorage(true);
        // Both write and close throw, so storing the image fails at whichever of the two it
        // reaches first, as on a full disk.
        shadowOf(pager.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }

            @Override
            public void close() throws IOException {
                throw new IOException("No space left on device");
            }
        });
        Toolbar toolbar = (Toolbar) pager.findViewById(R.id.topbar);
        pager.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.share));
        AppRule.waitUntil("the toast", () -> "Error Sharing Image".equals(ShadowToast.getTextOfLatestToast()));
        // A failed store starts no chooser and shows the error toast instead.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }
}
