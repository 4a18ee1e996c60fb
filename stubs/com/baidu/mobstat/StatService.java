// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat), which no registry serves.
// It only logs page starts and ends; nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Analytics stand-in: logs page views and does nothing else.
 */
public class StatService {

    private static final String TAG = "StatService";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }
}
