package com.evnetro.cat.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores images among the device's external media images.
 */
public class MediaImages {

    /**
     * Stores the bitmap as a JPEG with its title, description and dates, and returns its content
     * address. A failure throws, and leaves no row behind.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) throws IOException {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (url == null) {
            throw new IOException("the media store refused the image");
        }
        try {
            OutputStream imageOut = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
            } finally {
                imageOut.close();
            }
        } catch (IOException | RuntimeException e) {
            cr.delete(url, null, null);
            throw e;
        }
        return url.toString();
    }
}
