/*
 * Shows a custom toast with the given message near the bottom of the screen, then shows it twice
 * more, one second apart. A background thread sleeps between repeats and posts each one back
 * through a Handler, so the same text stays up longer than a single LENGTH_LONG toast.
 */
package com.elredor.passportphoto.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elredor.passportphoto.R;

public class ToastUtil {

    public static void showTextToas(Context context, String message) {
        // The Handler takes the calling thread's Looper, so callers must be on a thread that has
        // one, normally the main thread, where the repeats are shown.
        Handler handler =new Handler();
        final View toastview = LayoutInflater.from(context).inflate(R.layout.toast_text_layout, null);
        TextView title =toastview.findViewById(R.id.tv_message);
        title.setText(message);
        Toast toast = new Toast(context);
        // The toast sits at the bottom, lifted 100 pixels above the edge; the repeats use the same
        // placement.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastview);
        toast.show();
        new Thread(){
            @Override
            public void run() {
                for (int i = 0; i <2 ; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.BOTTOM, 0, 100);
                            toast.setDuration(Toast.LENGTH_LONG);
                            // All three toasts reuse this one inflated view.
                            toast.setView(toastview);
                            toast.show();
                        }
                    });
                }

            }
        }.start();
    }
}
