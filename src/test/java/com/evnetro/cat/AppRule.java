package com.evnetro.cat;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.evnetro.cat.adapter.AdapterPagerZoomable;
import com.evnetro.cat.activity.ActivityMain;
import com.evnetro.cat.activity.ActivityPager;
import com.evnetro.cat.model.MyWallpapersManager;
import com.evnetro.cat.model.NavDrawerItem.DrawerItem;
import com.evnetro.cat.model.NavDrawerItem.SuggestedAppsManager;
import com.evnetro.cat.utils.MyServerInfo;
import com.evnetro.cat.utils.NotificationCenter;
import com.squareup.picasso.Picasso;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What each test starts from: a new process state (the app's singletons gone, as after a new
 * start) and, on request, stubs/StubServer.java serving a folder at the address the app is set to.
 */
public class AppRule extends ExternalResource {
    private Process server;

    @Override
    protected void before() throws Exception {
        newProcess();
    }

    /** The state of a new start: the app's singletons made anew, the application created again. */
    public static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{MyWallpapersManager.class, SuggestedAppsManager.class,
                MyServerInfo.class, NotificationCenter.class, ActivityMain.class, Picasso.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Picasso's disk cache, installed once per process
        Field diskCache = Class.forName("com.squareup.picasso.UrlConnectionDownloader").getDeclaredField("cache");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        ResponseCache.setDefault(null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Override
    protected void after() {
        stopServer();
    }

    /** Starts the stub server on the app's wallpapers address, serving the folder. */
    public void startServer(File folder) throws Exception {
        int port = port();
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/StubServer.java", String.valueOf(port), folder.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                assertTrue("stub server did not start", System.currentTimeMillis() < end && server.isAlive());
                Thread.sleep(100);
            }
        }
    }

    public void stopServer() {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            server = null;
        }
    }

    /** Launches the app as its launcher icon does and waits for the first page of wallpapers. */
    public static ActivityMain startMain() throws Exception {
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.gridView);
        waitUntil("the wallpapers grid", () -> grid.getCount() > 0);
        return main;
    }

    /** Taps a thumbnail of the grid shown and opens the pager that it starts. */
    public static ActivityController<ActivityPager> openPager(ActivityMain main, int position) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<ActivityPager> pager = Robolectric.buildActivity(ActivityPager.class, started).setup();
        waitUntil("the photo", () -> photoWidth(pager.get()) > 0);
        return pager;
    }

    /** Taps a row of the navigation drawer. */
    public static void tapDrawerRow(ActivityMain main, int row) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles of the navigation drawer's rows, joined by ", ". */
    public static String drawerRows(ActivityMain main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < drawer.getCount(); row++) {
            rows.append(row == 0 ? "" : ", ").append(((DrawerItem) drawer.getItemAtPosition(row)).title);
        }
        return rows.toString();
    }

    /** The width of the image that the current page shows, 0 while none. */
    public static int photoWidth(ActivityPager pager) {
        AdapterPagerZoomable adapter = (AdapterPagerZoomable) ((ViewPager) pager.findViewById(R.id.pager)).getAdapter();
        Drawable shown = adapter.mCurrentPhotoView == null ? null : adapter.mCurrentPhotoView.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    public static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.wallpapers_server)).getPort();
    }

    /** Lets the main thread run, as the device would, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
