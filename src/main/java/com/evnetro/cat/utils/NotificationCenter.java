/*
 * Maps a name to a list of Runnables, under the object's lock for adding, removing and reading.
 * postNotification copies the list under the lock and runs the copy outside it. On the main thread
 * the copy runs before the call returns; from any other thread it is posted to the main looper and
 * runs later.
 */
package com.evnetro.cat.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the Runnables registered under a name when that name is posted, on the main thread.
 */
public class NotificationCenter {
    /**
     * Created lazily by the synchronized defaultCenter, so every caller shares one instance.
     */
    private static NotificationCenter defaultCenter = null;

    private final HashMap<String, ArrayList<Runnable>> functions = new HashMap<String, ArrayList<Runnable>>();

    public static synchronized NotificationCenter defaultCenter() {
        if (defaultCenter == null) {
            defaultCenter = new NotificationCenter();
        }
        return defaultCenter;
    }

    public synchronized void addNotificationFunction(String name, Runnable function) {
        ArrayList<Runnable> list = functions.get(name);
        if (list == null) {
            list = new ArrayList<Runnable>();
            functions.put(name, list);
        }
        // Nothing stops duplicates: a Runnable added twice runs twice per post, and one removal
        // takes away only one of its copies.
        list.add(function);
    }

    public synchronized void removeNotificationFunction(String name, Runnable function) {
        ArrayList<Runnable> list = functions.get(name);
        if (list != null) {
            list.remove(function);
        }
    }

    public void postNotification(String name) {
        final ArrayList<Runnable> toRun;
        synchronized (this) {
            ArrayList<Runnable> list = functions.get(name);
            if (list == null) {
                // A name never registered posts nothing; a name whose functions were all removed
                // keeps an empty list and also runs nothing.
                return;
            }
            // a copy, so a function may add or remove functions while it runs
            toRun = new ArrayList<Runnable>(list);
        }
        Runnable runAll = new Runnable() {
            @Override
            public void run() {
                for (Runnable function : toRun) {
                    function.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runAll);
        }
    }
}
