/*
 * Tests the suggested-apps update that runs in the background at each start and lists the apps
 * after the drawer's three fixed rows. Each test simulates a new start while the shared
 * preferences are kept, since newProcess clears only singletons. The tests check listing and
 * opening an app in the store, a fetch at most once a day, tracked by a minute count in the
 * preferences, and that nothing is stored when there is no server, an empty list or a body that is
 * not JSON.
 */
package com.evnetro.cat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evnetro.cat.activity.ActivityMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    @Rule
    public AppRule app = new AppRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The default preferences, where the suggestions and the time of the last fetch are read from.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A new start of the app, once its update of the suggestions has run. */
    private static ActivityMain startAndUpdate() throws Exception {
        // Resets the singletons and runs the application's onCreate again; the preferences
        // persist, so throttling carries over between starts.
        AppRule.newProcess();
        final ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Completed tasks of the pool before the launch; the wait below ends once any task on it
        // finishes after the launch, taken to be the update.
        final long done = background.getCompletedTaskCount();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppRule.waitUntil("the update", () -> background.getCompletedTaskCount() > done);
        // Delivers what the finished task posted to the main thread, so the drawer shows it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theDevelopersAppsAreListedInTheDrawerAndOpenInTheStore() throws Exception {
        app.startServer(new File("stubs/sample"));
        ActivityMain main = startAndUpdate();
        assertEquals("Wallpapers, Favorites, Settings, Cat Puzzle, Cat Notes", AppRule.drawerRows(main));
        // Row 3 is the first suggested app; tapping it opens its store page.
        AppRule.tapDrawerRow(main, 3);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.demostudio.catpuzzle", store.getDataString());
    }

    @Test
    public void theSuggestionsAreFetchedAtMostOnceADay() throws Exception {
        app.startServer(new File("stubs/sample"));
        // The first start fetches the list and records the time.
        startAndUpdate();
        app.stopServer();
        try (FileWriter apps = new FileWriter(folder.newFile("apps.json"))) {
            apps.write("[{\"developer_store_id\": \"Demo Studio..play\", \"s_appid\": \"com.demostudio.catclock\", \"s_appname\": \"Cat Clock\", \"s_appicon\": \"clock.png\"}]");
        }
        // The same address now serves a different list, yet a start within the day still shows the
        // old apps, so no fetch was made.
        app.startServer(folder.getRoot());
        assertEquals("Wallpapers, Favorites, Settings, Cat Puzzle, Cat Notes", AppRule.drawerRows(startAndUpdate()));

        // The stored time counts minutes since the epoch, so now minus 1440 dates the last fetch
        // one full day back, and the next start fetches the new one-app list.
        long dayAgo = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - 24 * 60;
        preferences().edit().putLong("seggestionsTimeKey", dayAgo).commit();
        assertEquals("Wallpapers, Favorites, Settings, Cat Clock", AppRule.drawerRows(startAndUpdate()));
    }

    @Test
    public void nothingIsStoredWithoutAServerOrFromAShortOrInvalidBody() throws Exception {
        // No server is running, so only the fixed rows appear and the key is never written.
        assertEquals("Wallpapers, Favorites, Settings", AppRule.drawerRows(startAndUpdate()));
        assertFalse(preferences().contains("suggestionEntries"));

        // no apps of this developer: {"suggestionEntries":[]}
        app.startServer(folder.getRoot());
        startAndUpdate();
        // An empty list stores nothing either.
        assertFalse(preferences().contains("suggestionEntries"));
        // Frees the port for the plain HTTP server below.
        app.stopServer();

        // Binds the port from the app's configured wallpapers address, so the app's requests reach
        // this server.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", AppRule.port()), 0);
        notJson.createContext("/", exchange -> {
            // The body names the key in plain text but is not JSON, and the assertion below shows
            // that nothing is stored from it.
            byte[] body = "<html><body>suggestionEntries are elsewhere now</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notJson.start();
        try {
            startAndUpdate();
            assertFalse(preferences().contains("suggestionEntries"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            notJson.stop(0);
        }
    }
}
