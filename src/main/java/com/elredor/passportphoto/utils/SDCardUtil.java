package com.elredor.passportphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as JPEG files in the app's pictures folder (app-specific external storage, or the
 * internal files folder when there is none). Each file gets a new name, IMG_<millis>_<n>.jpg.
 */
public class SDCardUtil {

    private static int counter = 0;

    private static synchronized int nextNumber() {
        counter++;
        return counter;
    }

    /**
     * Returns the absolute path of the saved file, or null when the bitmap is null or cannot be
     * written.
     */
    public static String savePhotoToSD(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("SDCardUtil", "cannot create " + dir);
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + nextNumber() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("SDCardUtil", "cannot save " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("SDCardUtil", "cannot close " + file, e);
                }
            }
        }
    }
}
