/*
 * Shows a contact screen with a back button, links to the user agreement and privacy policy in
 * WebViewActivity, and three contact rows: online service, QQ and email. Each row's visibility and
 * value come from SharedUtil flags and strings. The QQ and email rows copy their stored value to
 * the clipboard. The online service button opens its stored URL in WebViewActivity only once the
 * storage permissions pass checkDangerousPermissions. When those permissions have to be requested
 * instead, onRequestPermissionsResult opens the same URL after the grant arrives.
 */
package com.elredor.passportphoto.view.sonview.my;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.activity.BaseActivity;
import com.elredor.passportphoto.view.main.activity.WebViewActivity;

public class ContactmeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactme);
        //状态栏透明
        Window window = getWindow();
        // From Marshmallow the light status bar flag is combined with the layout flag, giving dark
        // status icons over the transparent bar. Before Lollipop only the translucent flag is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //用户服务协议
        findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactmeActivity.this, WebViewActivity.class);
                // The title is the app name plus the page label, and the URL comes from a string
                // resource.
                intent.putExtra("title", getString(R.string.app_name)+"用户协议");
                intent.putExtra("url", getString(R.string.userPolicy));
                startActivity(intent);
            }
        });
        //隐私政策
        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactmeActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.app_name)+"隐私政策");
                intent.putExtra("url",getString(R.string.privacyPolicy));
                startActivity(intent);
            }
        });

        //在线客服
        RelativeLayout onlineservicely = findViewById(R.id.onlineservicely);
        TextView onlineservicebtton = findViewById(R.id.onlineservicebtton);
        // A true stored flag hides the online service row. The button's handler still checks again
        // that a URL is stored before opening it.
        if (SharedUtil.getBoolean("361")) {
            onlineservicely.setVisibility(View.GONE);
        } else {
            onlineservicely.setVisibility(View.VISIBLE);
        }
        onlineservicebtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored URL shows a failure toast and opens nothing.
                if (!TextUtils.isEmpty(SharedUtil.getString("361str"))) {
                    // A false result means a permission request is in progress, and the page is
                    // then opened from onRequestPermissionsResult instead.
                    if (ContactmeActivity.this.checkDangerousPermissions(mPermissionList)) {
                        Intent intent = new Intent(ContactmeActivity.this, WebViewActivity.class);
                        intent.putExtra("title", "在线客服");
                        // Removes every "amp;" substring, which turns HTML-escaped "&amp;" into
                        // "&". For example, "a?x=1&amp;y=2" becomes "a?x=1&y=2".
                        intent.putExtra("url", SharedUtil.getString("361str").replaceAll("amp;", ""));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(ContactmeActivity.this,"在线客服系统故障", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //QQ客服
        RelativeLayout qqly = findViewById(R.id.qqly);
        TextView qqnumber = findViewById(R.id.qqnumber);
        TextView qqcopy = findViewById(R.id.qqcopy);
        // The number text is only filled when the row is shown. The copy handler reads the stored
        // string again on each tap.
        if (SharedUtil.getBoolean("362")) {
            qqly.setVisibility(View.GONE);
        } else {
            qqly.setVisibility(View.VISIBLE);
            qqnumber.setText(SharedUtil.getString("362str"));
        }
        qqcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(SharedUtil.getString("362str"))) {
                    copyToClipboard(ContactmeActivity.this, SharedUtil.getString("362str"));
                    Toast.makeText(ContactmeActivity.this,"复制成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactmeActivity.this,"复制失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //邮箱
        RelativeLayout emailly = findViewById(R.id.emailly);
        TextView emailnumber = findViewById(R.id.emailnumber);
        TextView emailcopy = findViewById(R.id.emailcopy);
        if (SharedUtil.getBoolean("363")) {
            emailly.setVisibility(View.GONE);
        } else {
            emailly.setVisibility(View.VISIBLE);
            emailnumber.setText(SharedUtil.getString("363str"));
        }
        emailcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(SharedUtil.getString("363str"))) {
                    copyToClipboard(ContactmeActivity.this, SharedUtil.getString("363str"));
                    Toast.makeText(ContactmeActivity.this,"复制成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactmeActivity.this,"复制失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled "text", replacing the
     * current primary clip.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Storage permissions used by both checkDangerousPermissions and onRequestPermissionsResult.
     * As a field initializer it is set before onCreate runs.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Before Marshmallow, permissions are granted at install, so it returns true. Otherwise the
     * first ungranted permission triggers one request for the whole list under code 111 and
     * returns false. Only when every permission is granted does it return true.
     */
    public boolean checkDangerousPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : mPermissionList) {
                int state = ContextCompat.checkSelfPermission(this, permission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    //有权限没有通过，需要申请
                    ActivityCompat.requestPermissions(this, mPermissionList, 111);
                    return false;
                }
            }
            //说明权限已经通过
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; it belongs to READ_EXTERNAL_STORAGE because results
        // follow the order of the requested array.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(ContactmeActivity.this, WebViewActivity.class);
                intent.putExtra("title", "在线客服");
                intent.putExtra("url", SharedUtil.getString("361str").replaceAll("amp;", ""));
                startActivity(intent);
            } else {
                // After a denial, false from shouldShowRequestPermissionRationale means the system
                // will no longer prompt, so the toast points the user to settings. Otherwise the
                // denial passes silently.
                boolean isShowTip = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!isShowTip) {
                    Toast.makeText(ContactmeActivity.this, "请前往设置界面打开读取存储权限,需要授权才能访问相册", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
