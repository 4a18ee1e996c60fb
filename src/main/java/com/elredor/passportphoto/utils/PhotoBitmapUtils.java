package com.elredor.passportphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Prepares a photo file for upload: turns it upright according to its EXIF orientation and shrinks
 * it so that no side exceeds 1000 px, saving the result as a new file.
 */
public class PhotoBitmapUtils {

    private static final int MAX_SIDE = 1000;

    /**
     * Returns the path of the upright, shrunk copy, or the given path when the file cannot be
     * decoded or the copy cannot be saved.
     */
    public static String amendRotatePhoto(String path, Context context) {
        int degree = readPictureDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        String newPath = SDCardUtil.savePhotoToSD(result, context);
        if (result != bitmap) {
            result.recycle();
        }
        bitmap.recycle();
        return newPath != null ? newPath : path;
    }

    /**
     * The clockwise rotation in degrees that makes the photo upright: 0, 90, 180 or 270.
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
            Log.e("PhotoBitmapUtils", "cannot read EXIF of " + path, e);
            return 0;
        }
    }
}
