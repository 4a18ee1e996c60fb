package com.elredor.passportphoto.view.sonview.my.login;

import com.google.gson.JsonObject;
import com.elredor.passportphoto.PhotoApplication;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.utils.SharedUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Not a screen despite its name: holds the call that spends credits.
 */
public class LoginActivity {

    /**
     * Has the backend use one credit of the logged-in user and stores the new count as
     * "vpnnumber". Does nothing when logged out; failures are only printed.
     */
    public static void reduceCishu() {
        String token = SharedUtil.getString("userID");
        if (token == null) {
            return;
        }
        String joinType = PhotoApplication.getInstance().getString(R.string.joinType);
        ApiRetrofit.getInstance().getApiService().reduceCishu(joinType, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        if (response.get("code").getAsInt() == 1) {
                            SharedUtil.putInt("vpnnumber", response.get("vpnnumber").getAsInt());
                        }
                    }
                });
    }
}
