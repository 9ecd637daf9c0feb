package com.evnetro.cat;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.evnetro.cat.model.MyWallpapersManager;

import java.io.File;
import java.util.Random;

/**
 * The app's process: one instance, one Volley queue, and the random seed that orders the
 * wallpapers for this launch.
 */
public class MyApplication extends Application {

    /**
     * Drawn once per launch; MyWallpapersManager sends it with every page request, so the pages of
     * one launch share one order.
     */
    public static int myRandomSeed;

    private static MyApplication mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        myRandomSeed = new Random().nextInt(Integer.MAX_VALUE);
        // the saved favorites are loaded once per process
        MyWallpapersManager.getSharedInstance().loadAllFavorites();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
