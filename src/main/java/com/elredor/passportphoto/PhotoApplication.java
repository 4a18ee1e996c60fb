package com.elredor.passportphoto;

import android.app.Application;

import com.elredor.passportphoto.utils.SharedUtil;

/**
 * The app's Application: keeps the one instance for code without a Context and sets up the
 * settings store.
 */
public class PhotoApplication extends Application {
    private static PhotoApplication instance;

    public static PhotoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedUtil.init(this);
    }
}
