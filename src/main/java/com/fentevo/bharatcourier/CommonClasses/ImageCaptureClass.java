/*
 * Builds the path for a new camera image and, on request, a file URI for it. The folder is created
 * on first use, but the image file itself is not created here.
 */
package com.fentevo.bharatcourier.CommonClasses;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files the camera writes: a new JPEG in the app's folder under the shared Pictures
 * folder, which the app's FileProvider serves.
 */
public class ImageCaptureClass {
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "BharatCourier";

    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        // A null from getOutputMediaFile is passed on rather than turned into a URI.
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Returns null for any type other than an image, or when the folder cannot be made.
     */
    public File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // exists is checked first because mkdirs also returns false for a folder that is already
        // there.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(IMAGE_DIRECTORY_NAME, "Failed to create " + mediaStorageDir);
            return null;
        }
        // The milliseconds keep two captures taken in the same second from sharing a name, and
        // Locale.ENGLISH keeps the digits ASCII in any device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
    }
}
