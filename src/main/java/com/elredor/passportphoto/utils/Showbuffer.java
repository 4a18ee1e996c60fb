/*
 * Shows a small modal loading dialog inflated from dialog_buffer and sized to a square one third
 * of the screen width. The dialog is kept in a field so closedialog can dismiss it later. Each
 * show method overwrites that field, and both show methods return this so callers can keep the
 * instance.
 */
package com.elredor.passportphoto.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.elredor.passportphoto.R;

/**
 * description:显示buffer的组件类
 *
 */

public class Showbuffer {
    /**
     * Holds the dialog from the latest show call; it stays null until one runs, which closedialog
     * checks.
     */
    AlertDialog alertDialog;
    public Showbuffer showdialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buffer, null);
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.show();
        // Width and height both use widthPixels / 3, so on a 1080-pixel-wide screen the window is
        // 360 by 360.
        alertDialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels / 3,
                context.getResources().getDisplayMetrics().widthPixels / 3);
        return this;
    }

    public Showbuffer showdialoggolden(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buffer, null);
        ProgressBar proressid = view.findViewById(R.id.proressid);
        // SRC_IN keeps the spinner's shape and alpha but replaces its color with themeColor; apart
        // from this tint the method matches showdialog.
        proressid.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.themeColor), PorterDuff.Mode.SRC_IN);
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels / 3,
                context.getResources().getDisplayMetrics().widthPixels / 3);
        return this;
    }

    public void closedialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
