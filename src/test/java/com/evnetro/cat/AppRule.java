package com.evnetro.cat;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.evnetro.cat.adapter.AdapterPagerZoomable;
import com.evnetro.cat.activity.ActivityMain;
import com.evnetro.cat.model.MyWallpapersManager;
import com.evnetro.cat.model.NavDrawerItem.SuggestedAppsManager;
import com.evnetro.cat.utils.MyServerInfo;
import com.evnetro.cat.utils.NotificationCenter;
import com.squareup.picasso.Picasso;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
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
        for (Class<?> c : new Class<?>[]{MyWallpapersManager.class, SuggestedAppsManager.class,
                MyServerInfo.class, NotificationCenter.class, ActivityMain.class, Picasso.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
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
