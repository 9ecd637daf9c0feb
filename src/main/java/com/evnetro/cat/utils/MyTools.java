/*
 * Static helpers with no shared state: a recursive delete, a screen-size test, a blocking HTTP GET
 * that returns the body as text, a connectivity check and a JSON syntax check.
 */
package com.evnetro.cat.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyTools {

    /**
     * Deletes the folder and everything under it.
     */
    public static void deleteDirectoryTree(File fileOrDirectory) {
        // listFiles gives null for a plain file, so a file is deleted directly. A folder's
        // children go first because a folder that isn't empty can't be deleted. Each delete's
        // result is ignored, so a failure goes unreported.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectoryTree(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * True on a large or extra large screen.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, and the size constants rise from small to extra
        // large, so the comparison with large also accepts extra large.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The body of a GET of the url; a failed connection or an answer other than 200 throws.
     */
    public static String getStringFromServer(String url) throws IOException {
        // The call blocks, so it must run off the main thread, where Android refuses network
        // access.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read may each wait up to 15 seconds before a timeout, which is an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on the error path as well, including the exception thrown for a status other
            // than 200.
            connection.disconnect();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, so that counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when the text parses as a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String text) {
        // The object parse is tried first and the array parse only if it fails. "[1,2]" fails as
        // an object but passes as an array, giving true, while "abc" fails both and gives false.
        try {
            new JSONObject(text);
        } catch (JSONException notAnObject) {
            try {
                new JSONArray(text);
            } catch (JSONException notAnArray) {
                return false;
            }
        }
        return true;
    }
}
