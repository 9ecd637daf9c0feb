/*
 * Launches the main screen against the stub server and waits until the grid is filled and the
 * progress layout hidden. It then gives the suggested apps and thumbnails time to arrive, prints
 * the title, the drawer rows and the thumbnail count, and draws the whole window into a PNG.
 * Missing suggested apps do not fail the run.
 */
package com.evnetro.cat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evnetro.cat.activity.ActivityMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here (README.md): the stub server on stubs/sample, ActivityMain launched, and
 * what its screen shows printed and saved to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Gives a new process state and stops the stub server afterwards.
     */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        app.startServer(new File("stubs/sample"));
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        final View progress = activity.findViewById(R.id.progressLayout);
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Both conditions are needed: items can be in the grid while the progress layout is still
        // showing.
        AppRule.waitUntil("the wallpapers grid", () -> grid.getCount() > 0 && progress.getVisibility() == View.GONE);
        // the suggested apps come in the background; the thumbnails a moment after the page
        try {
            // More than three rows means at least one suggested app after Wallpapers, Favorites
            // and Settings.
            AppRule.waitUntil("the suggested apps", () -> drawer.getCount() > 3);
        } catch (AssertionError none) {
            System.out.println("(no suggested apps)");
        }
        final long moment = System.currentTimeMillis() + 3000;
        // waitUntil serves as a pump here, running the main looper for three seconds of real time.
        AppRule.waitUntil("the thumbnails", () -> System.currentTimeMillis() > moment);
        // past the thumbnails' fade-in
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        System.out.println("title: " + activity.getTitle());
        System.out.println("drawer rows: " + AppRule.drawerRows(activity));
        System.out.println("thumbnails: " + grid.getCount());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window, so the whole screen is drawn,
        // including the drawer and toolbar.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory of the test run.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }
}
