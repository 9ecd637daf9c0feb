/*
 * One Robolectric test follows favorites from start to finish against the sample folder. It hearts
 * two wallpapers from their pagers and checks favorite.json. It then opens the favorites grid and
 * un-hearts one there, which must shrink both the pager and the grid. Finally it starts a new
 * process and checks that the remaining favorite is loaded and shows a lowered heart in the main
 * pager.
 */
package com.evnetro.cat;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.evnetro.cat.activity.ActivityMain;
import com.evnetro.cat.activity.ActivityPager;
import com.evnetro.cat.model.MyWallpapersManager;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Tells the two hearts apart by the drawable resource the button's background was made from:
     * ic_favorite_up or ic_favorite_down.
     */
    private static int heart(ActivityPager pager) {
        return shadowOf(pager.findViewById(R.id.favButton).getBackground()).getCreatedFromResId();
    }

    /**
     * Waits after the tap, since the heart's background may change only once the main thread has
     * run.
     */
    private static void tapHeart(final ActivityPager pager, final int expected) throws Exception {
        pager.findViewById(R.id.favButton).performClick();
        AppRule.waitUntil("the heart", () -> heart(pager) == expected);
    }

    /**
     * Counts the entries of the JSON array saved in the app's files folder.
     */
    private static int savedFavorites() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorite.json");
        return new JSONArray(new String(Files.readAllBytes(saved.toPath()), "UTF-8")).length();
    }

    @Test
    public void heartsAreSavedShownOnTheirGridRemovedThereAndLoadedAtStart() throws Exception {
        app.startServer(new File("stubs/sample"));
        ActivityMain main = AppRule.startMain();
        // Opens the first two thumbnails in turn, hearts each one and destroys each pager before
        // opening the next.
        for (int position = 0; position < 2; position++) {
            ActivityController<ActivityPager> pager = AppRule.openPager(main, position);
            assertEquals(R.drawable.ic_favorite_up, heart(pager.get()));
            tapHeart(pager.get(), R.drawable.ic_favorite_down);
            pager.pause().stop().destroy();
        }
        assertEquals(2, savedFavorites());

        // Row 1 of the drawer is the favorites screen.
        AppRule.tapDrawerRow(main, 1);
        GridView favorites = (GridView) main.favThumbsFragment.getView().findViewById(R.id.gridView);
        assertEquals(2, favorites.getCount());

        ActivityController<ActivityPager> favPager = AppRule.openPager(main, 0);
        assertEquals(R.drawable.ic_favorite_down, heart(favPager.get()));
        // Un-hearting inside the favorites pager removes its page, so the adapter drops from 2 to
        // 1.
        favPager.get().findViewById(R.id.favButton).performClick();
        final ViewPager favPages = (ViewPager) favPager.get().findViewById(R.id.pager);
        AppRule.waitUntil("the removal", () -> favPages.getAdapter().getCount() == 1);
        assertEquals(1, favorites.getCount());
        // the other favorite takes the page, with its heart and its tap
        assertEquals(R.drawable.ic_favorite_down, heart(favPager.get()));
        assertNotNull(((PhotoView) favPages.getChildAt(0).findViewById(R.id.pagerImage)).getOnPhotoTapListener());
        // The file is read only after the pager pauses.
        favPager.pause();
        assertEquals(1, savedFavorites());

        // Clears the singletons and runs the application's onCreate again, which reloads the
        // favorites from the file.
        AppRule.newProcess();
        assertEquals(1, MyWallpapersManager.getSharedInstance().favoriteMyWallpapers.size());
        // the pager shows the heart of a favorite "down" when it comes to it
        int favorite = MyWallpapersManager.getSharedInstance().favoriteMyWallpapers.get(0).id;
        main = AppRule.startMain();
        ActivityController<ActivityPager> pager = AppRule.openPager(main, 0);
        ViewPager pages = (ViewPager) pager.get().findViewById(R.id.pager);
        // Moves the pager forward one page at a time, without animation, until the current
        // wallpaper's id is the saved favorite's.
        for (int position = 0; MyWallpapersManager.getSharedInstance().myWallpapers.get(position).id != favorite; position++) {
            pages.setCurrentItem(position + 1, false);
        }
        assertEquals(R.drawable.ic_favorite_down, heart(pager.get()));
    }
}
