package com.elredor.passportphoto.view.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.fragment.HomeFragment;
import com.elredor.passportphoto.view.main.fragment.ToolFragment;
import com.elredor.passportphoto.view.sonview.my.ContactmeActivity;
import com.elredor.passportphoto.view.sonview.my.MembersActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Main screen: the home and tool tabs share the container (both fragments are kept and shown or
 * hidden), the member and contact tabs open their own screens. At start it loads the contact
 * settings into SharedUtil.
 */
public class MainActivity extends AppCompatActivity {
    private Fragment homeFragment;
    private Fragment toolFragment;
    private TextView tabHome;
    private TextView tabTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHome = findViewById(R.id.tab_home);
        tabTool = findViewById(R.id.tab_tool);
        // After a re-creation the fragment manager has already restored the fragments.
        homeFragment = getSupportFragmentManager().findFragmentByTag("home");
        toolFragment = getSupportFragmentManager().findFragmentByTag("tool");
        showTab(true);

        tabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tabTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        findViewById(R.id.tab_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MembersActivity.class));
            }
        });
        findViewById(R.id.tab_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ContactmeActivity.class));
            }
        });

        getSettings();
    }

    /**
     * Shows the home fragment (home true) or the tool fragment, adding it on first use, and
     * colours the two tab labels to match.
     */
    private void showTab(boolean home) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (home) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                ft.add(R.id.container, homeFragment, "home");
            }
            ft.show(homeFragment);
            if (toolFragment != null) {
                ft.hide(toolFragment);
            }
        } else {
            if (toolFragment == null) {
                toolFragment = new ToolFragment();
                ft.add(R.id.container, toolFragment, "tool");
            }
            ft.show(toolFragment);
            if (homeFragment != null) {
                ft.hide(homeFragment);
            }
        }
        ft.commitNow();
        int on = ContextCompat.getColor(this, R.color.colorapptheme);
        int off = ContextCompat.getColor(this, R.color.textdark);
        tabHome.setTextColor(home ? on : off);
        tabTool.setTextColor(home ? off : on);
    }

    /**
     * Stores each contact row's hide flag under its id and its text under id + "str".
     */
    private void getSettings() {
        ApiRetrofit.getInstance().getApiService().getSettings(getString(R.string.joinType))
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
                        if (response.get("code").getAsInt() != 1) {
                            return;
                        }
                        for (JsonElement element : response.getAsJsonArray("info")) {
                            JsonObject item = element.getAsJsonObject();
                            String id = item.get("id").getAsString();
                            SharedUtil.putBoolean(id, item.get("hide").getAsBoolean());
                            SharedUtil.putString(id + "str", item.get("value").getAsString());
                        }
                    }
                });
    }

    /**
     * Refreshes the logged-in user's credits, member and discount flags and registration time,
     * then calls listener.onOk(). Does nothing when logged out; failures are only printed.
     */
    public static void getUserInfo(String joinType, OnClickListeners listener) {
        String token = SharedUtil.getString("userID");
        if (token == null) {
            return;
        }
        ApiRetrofit.getInstance().getApiService().getUserInfo(joinType, token)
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
                            JsonObject info = response.getAsJsonObject("info");
                            SharedUtil.putInt("vpnnumber", info.get("vpnnumber").getAsInt());
                            SharedUtil.putBoolean("ismember", info.get("ismember").getAsBoolean());
                            SharedUtil.putBoolean("Discount", info.get("Discount").getAsBoolean());
                            SharedUtil.putString("registertime", info.get("registertime").getAsString());
                            listener.onOk();
                        } else {
                            System.out.println(response);
                        }
                    }
                });
    }

    /**
     * Called once the user info has been stored.
     */
    public interface OnClickListeners {
        void onOk();
    }
}
