/*
 * Turns photo files into upright, reduced bitmaps or JPEG bytes, and encodes bytes or bitmaps as
 * Base64 text. Decoding first reads only the image bounds, then picks a power-of-two sample size
 * against the requested size. It then decodes at that size and applies the EXIF rotation.
 */
package com.fentevo.bharatcourier.CommonClasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Scales captured photos down, turns them upright from their EXIF orientation, and encodes images
 * as Base64 text for saving and uploading.
 */
public class BitmapFactoryClass {
    public static final int REQUIRE_WIDTH = 480;
    public static final int REQUIRE_HEIGHT = 640;

    /**
     * Decodes the file at about the given size (a power-of-two sample) and rotates it upright.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResourceRotated(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = getRotation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy has width and height swapped for 90 and 270 degrees; the filter flag
        // smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The photo at upload size as JPEG bytes, or an empty array when it cannot be decoded.
     */
    public static byte[] decodeSampledBitmapFromResourceForUploadRotated(String path) {
        Bitmap bitmap = decodeSampledBitmapFromResourceRotated(path, REQUIRE_WIDTH, REQUIRE_HEIGHT);
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }

    public static String ByteToBase64StringConversion(byte[] bytes) {
        // NO_WRAP leaves out the line breaks Base64 otherwise adds every 76 characters, so the
        // text goes into a form field as one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * PNG keeps a signature's strokes sharp and works for photos too.
     */
    public static String BitmapToBase64StringConvertion(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return ByteToBase64StringConversion(stream.toByteArray());
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles the sample while halving once more would keep both sides at or above the
        // request. For 4000x3000 against 480x640, a sample of 2 gives 2000x1500 and 4 gives
        // 1000x750; 8 would give a height of 375, below 640, so the result is 4. An unreadable
        // file leaves the sizes below the request and the sample at 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is treated as no rotation.
            return 0;
        }
    }
}
