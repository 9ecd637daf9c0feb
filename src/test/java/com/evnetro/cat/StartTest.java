/*
 * Launches the app against the stub server and checks that it opens on the wallpapers grid, that
 * the drawer starts with its three fixed rows, and that tapping the second row shows the favorites
 * fragment, flagged as the favorites list.
 */
package com.evnetro.cat;

import com.evnetro.cat.activity.ActivityMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void opensOnTheWallpapersGridWithTheDrawerAndSwitchesScreens() throws Exception {
        app.startServer(new File("stubs/sample"));
        ActivityMain main = AppRule.startMain();
        assertEquals("Wallpapers", main.getTitle().toString());
        assertTrue(main.thumbsFragment.isVisible());

        // startsWith allows for suggested-app rows after the fixed three.
        assertTrue(AppRule.drawerRows(main).startsWith("Wallpapers, Favorites, Settings"));

        AppRule.tapDrawerRow(main, 1);
        assertEquals("Favorites", main.getTitle().toString());
        assertTrue(main.favThumbsFragment.isVisible() && main.favThumbsFragment.isFavoriteFragment);
    }
}
