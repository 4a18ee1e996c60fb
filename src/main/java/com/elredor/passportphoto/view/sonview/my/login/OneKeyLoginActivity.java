/*
 * Sends the typed phone number, together with the app's joinType string, to the login endpoint. On
 * code 1 it saves the returned token under "userID", then calls MainActivity.getUserInfo and
 * finishes only when that calls onOk. Any other code shows the server's message and leaves the
 * user on this screen. A network error only shows a toast.
 */
package com.elredor.passportphoto.view.sonview.my.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.activity.MainActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login with a phone number. On success the server's token is stored as "userID", the user's info
 * is loaded and the screen closes once that reports back.
 */
public class OneKeyLoginActivity extends AppCompatActivity {
    /**
     * Read on each login tap. The text is trimmed first, so a field holding only spaces counts as
     * empty.
     */
    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekeylogin);
        phone = findViewById(R.id.phone);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().trim();
                // Only emptiness is checked, with no format check, so any non-empty text is sent
                // as the number.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(OneKeyLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(number);
            }
        });
    }

    private void login(String number) {
        // The request runs on the io scheduler, and its answer is delivered on the main thread,
        // which the toasts and finish() below require.
        ApiRetrofit.getInstance().getApiService().login(getString(R.string.joinType), number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Toast.makeText(OneKeyLoginActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        // "msg" is optional: when it is absent, the toasts below show an empty
                        // string.
                        String msg = response.has("msg") ? response.get("msg").getAsString() : "";
                        if (response.get("code").getAsInt() == 1) {
                            // The token is saved before getUserInfo is started, so it is already
                            // stored when that lookup begins.
                            SharedUtil.putString("userID", response.get("token").getAsString());
                            Toast.makeText(OneKeyLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // finish() is deferred to onOk: if getUserInfo never calls back, the
                            // screen stays open even though the token is already saved.
                            MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
                                @Override
                                public void onOk() {
                                    finish();
                                }
                            });
                        } else {
                            Toast.makeText(OneKeyLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
