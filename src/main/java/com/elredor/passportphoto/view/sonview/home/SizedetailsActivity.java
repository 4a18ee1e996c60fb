/*
 * Shows one photo specification passed in the "date" extra and lets a logged-in user supply a
 * photo from the gallery or from Camera4Activity, or buy a package first when the stored
 * "vpnnumber" int is not positive. A picked or taken image goes through PreviewActivity; a
 * confirmed one is decoded, replaced by PhotoBitmapUtils.amendRotatePhoto's output when a side
 * exceeds 1000 px, base64-encoded and sent by GetimagesTask, and a reply containing "图片正常" opens
 * MakesuccessActivity. Request and result codes in onActivityResult and onRequestPermissionsResult
 * link these steps, and permission dialogs guard the gallery and camera. getprice builds packages
 * from the server price list and hands the first to a WeChat or Alipay payment flow. User info is
 * refreshed on resume and after a successful payment, and the EventBus registration made in
 * onCreate is removed in onDestroy.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.convenientbanner.ConvenientBannerbottom;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.entity.Alipayentity;
import com.elredor.passportphoto.entity.FirstEvent;
import com.elredor.passportphoto.entity.MemberPricesBean;
import com.elredor.passportphoto.entity.MemberPricessBean;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.entity.Wxplyentity;
import com.elredor.passportphoto.utils.GetimagesTask;
import com.elredor.passportphoto.utils.PayResult;
import com.elredor.passportphoto.utils.PhotoBitmapUtils;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.utils.Sharepayment;
import com.elredor.passportphoto.utils.Showbuffer;
import com.elredor.passportphoto.utils.Showdiog;
import com.elredor.passportphoto.utils.sin.SignForInster;
import com.elredor.passportphoto.view.main.activity.MainActivity;
import com.elredor.passportphoto.view.main.fragment.Camera4Activity;
import com.elredor.passportphoto.view.main.fragment.HomeFragment;
import com.elredor.passportphoto.view.sonview.my.MembersActivity;
import com.elredor.passportphoto.view.sonview.my.login.LoginActivity;
import com.elredor.passportphoto.view.sonview.my.login.OneKeyLoginActivity;
import com.elredor.passportphoto.weight.CenterCropRoundCornerTransform;
import com.elredor.passportphoto.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SizedetailsActivity extends AppCompatActivity {

    /**
     * Builds the screen from the Phototypelistentity.DataBean passed under the "date" extra. That
     * extra must be present, because its getters are called right away; the same object is later
     * forwarded by startm. It also wires the close, album and camera buttons and registers with
     * EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sizedetails);
        // 透明状态栏
        Window window = getWindow();
        // On Lollipop and later the translucent flag is cleared and the layout extends under a
        // transparent status bar; from Marshmallow the light-status-bar flag is added so status
        // icons draw dark. Older versions fall back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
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
        TextView tv_sign_in = findViewById(R.id.tv_sign_in);
        TextView size = findViewById(R.id.size);
        TextView pixel = findViewById(R.id.pixel);
        TextView print = findViewById(R.id.print);
        TextView receipt = findViewById(R.id.receipt);
        TextView type = findViewById(R.id.type);
        dataBean = (Phototypelistentity.DataBean) getIntent().getSerializableExtra("date");
        Log.d("print", getClass().getSimpleName() + ">>>>----详情数据--------->" + dataBean.toString());
        tv_sign_in.setText(dataBean.getTitle());
        size.setText(dataBean.getChongyin_size());
        pixel.setText(dataBean.getXiangsu_size());
        print.setText(dataBean.getFenbianlv());
        // The receipt and type rows show fixed texts, not values read from dataBean.
        receipt.setText("无");
        type.setText("电子照片");

        convenientBanner = findViewById(R.id.convenientBanner);

        //本地图片例子
        localImages = new ArrayList<Integer>();
        localImages.add(R.drawable.icon_banner1);
        localImages.add(R.drawable.icon_banner2);
        localImages.add(R.drawable.icon_banner3);
        localImages.add(R.drawable.icon_banner4);
        localImages.add(R.drawable.icon_banner5);

        // The banner cycles the five local drawables, turning every 5000 ms; each page is drawn by
        // a LocalImageHolderView.
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                .startTurning(5000)
                //设置两个点图片作为翻页指示器
                .setPageIndicator(new int[]{R.drawable.page, R.drawable.page_now})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBannerbottom.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // A banner tap only sends a user with no stored "userID" to the one-key
                        // login; for a logged-in user it does nothing.
                        if (SharedUtil.getString("userID") == null) {
                            startActivity(new Intent(SizedetailsActivity.this, OneKeyLoginActivity.class));
                            Toast.makeText(SizedetailsActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


        // Album button: login is required first, and a user without a stored "userID" is sent to
        // the one-key login instead.
        findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(SizedetailsActivity.this, OneKeyLoginActivity.class));
                    Toast.makeText(SizedetailsActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With "vpnnumber" above zero the watermark tips dialog is shown and, on confirm,
                // the gallery opens once storage permissions are held; with zero or less, getprice
                // offers a paid package instead and no photo is picked.
                if (SharedUtil.getInt("vpnnumber") > 0) {
                    new Showdiog().showtipswatermark(SizedetailsActivity.this, new Showdiog.OnClickListeners() {
                        @Override
                        public void determine() {
                            // When permissions are missing, checkDangerousPermissionsexternal
                            // returns false and shows its own dialog; the gallery is then opened
                            // from onRequestPermissionsResult under request code 111.
                            boolean rslt = checkDangerousPermissionsexternal(mPermissionList);
                            if (rslt) {
                                gallery();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    getprice();
                }
            }
        });

        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") == null) {
                    startActivity(new Intent(SizedetailsActivity.this, OneKeyLoginActivity.class));
                    Toast.makeText(SizedetailsActivity.this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera path mirrors the album one but skips the tips dialog; a missing
                // permission is resolved through request code 112.
                if (SharedUtil.getInt("vpnnumber") > 0) {
                    boolean rslt = checkDangerousPermissionscamera(mCAMERAPermissionList);
                    if (rslt) {
                        openCAMERA();
                    }
                } else {
                    getprice();
                }

            }
        });
        // Because onMsgEvent is a sticky subscriber, a FirstEvent posted before this call is
        // delivered as soon as registration happens.
        EventBus.getDefault().register(this);
    }

    //需要申请的运行时权限
    String[] mCAMERAPermissionList = new String[]{
            Manifest.permission.CAMERA
    };
    /**
     * Storage permissions requested for the gallery path under request code 111; the camera list
     * above uses 112.
     */
    String[] mPermissionList = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 检查危险权限方法封装 camera
     *
     * @param permissions
     * @return true=有权限  false=无权限
     */
    public boolean checkDangerousPermissionscamera(String[] permissions) {
        // Below Marshmallow permissions are granted at install time, so no runtime check is made
        // and the caller proceeds at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkDangerousPermission(this, permissions)) {
            return true;
        } else {
            // Returning false tells the caller not to proceed now. The request is issued only if
            // the user confirms the explanatory dialog, and its outcome arrives in
            // onRequestPermissionsResult with code 112.
            new Showdiog().showpermissioncamera(this, new Showdiog.OnClickListeners() {
                @Override
                public void determine() {
                    for (String p : permissions) {
                        if (ContextCompat.checkSelfPermission(SizedetailsActivity.this, p) != PackageManager.PERMISSION_GRANTED) {
                            // 没有这个权限，需要申请权限
                            ActivityCompat.requestPermissions(SizedetailsActivity.this, permissions, 112);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            return false;
        }

    }

    /**
     * 检查危险权限方法封装 albums
     *
     * @param permissions
     * @return true=有权限  false=无权限
     */
    public boolean checkDangerousPermissionsexternal(String[] permissions) {
        // Same early exit as the camera check: below Marshmallow no runtime permission is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkDangerousPermission(this, permissions)) {
            return true;
        } else {
            // The system request is issued only after the user confirms this dialog; the outcome
            // comes back with code 111 and opens the gallery there.
            new Showdiog().showpermissionexternal(this, new Showdiog.OnClickListeners() {
                @Override
                public void determine() {
                    for (String p : permissions) {
                        if (ContextCompat.checkSelfPermission(SizedetailsActivity.this, p) != PackageManager.PERMISSION_GRANTED) {
                            // 没有这个权限，需要申请权限
                            ActivityCompat.requestPermissions(SizedetailsActivity.this, permissions, 111);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            return false;
        }

    }

    /**
     * 检查危险权限
     *
     * @param permissions
     * @return
     */
    public static boolean checkDangerousPermission(Context context, String[] permissions) {
        // Returns false as soon as any one permission in the array is not granted; an empty array
        // yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only grantResults[0] decides whether to continue. For code 111 that is the
     * READ_EXTERNAL_STORAGE result, first in mPermissionList, which resumes gallery(); code 112
     * resumes openCAMERA(). An empty grantResults does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------权限------>" + grantResults.length + " " + requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 111) {
                gallery();
            }
            if (requestCode == 112) {
                openCAMERA();
            }
        }


        String message = "需要授权才能访问相册";
        // The settings dialog appears only when read access is still denied and the system will no
        // longer show a rationale, as after the user asked not to be asked again. It then points
        // the user to this app's page in system settings.
        if (grantResults.length > 0 && requestCode == 111 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(message).setPositiveButton("好", new DialogInterface.OnClickListener() {//去授权
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Any device new enough for runtime permissions takes this first branch,
                        // opening the application-details settings for this package.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                }).setNegativeButton("拒绝", null).show();
            }

        }
        // The camera branch repeats the storage one; message keeps the album text unless the code
        // is 112, where it switches to the camera text.
        if (grantResults.length > 0 && requestCode == 112 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            if (requestCode == 112) {
                message = "需要授权才能访问相机";
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(message).setPositiveButton("好", new DialogInterface.OnClickListener() {//去授权
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                }).setNegativeButton("拒绝", null).show();
            }

        }
    }

    /**
     * Request code for the system picker; onActivityResult resolves its result to a file path
     * through handleImage.
     */
    private static final int REQUEST_GALLERY = 101;

    private void gallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Camera4Activity reports a taken photo with result code 2 and puts its file path in the
     * "path" extra.
     */
    private void openCAMERA() {
        Intent takePictureIntent = new Intent(this, Camera4Activity.class);
        startActivityForResult(takePictureIntent, 1);
    }

    /**
     * Results chain the flow: gallery (101) or camera (1 with result 2) opens PreviewActivity with
     * code 8 and a "type" of 1 or 2 naming the source. Preview result 9 sends its "path" to
     * jiance; result 16 reopens the source that "type" names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                // handleImage returns null when the picker gives no file path; there is then
                // nothing to preview.
                String path = handleImage(data);
                if (path == null) {
                    Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 8);
            }
        }
        if (requestCode == 1 && resultCode == 2) {
            //相机
            String path = data.getStringExtra("path");
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 8);
        }
        if (requestCode == 8 && resultCode == 9) {
            String path = data.getStringExtra("path");
            jiance(path);
        }
        // A missing "type" extra defaults to 1, so the gallery is reopened; any value other than 1
        // reopens the camera.
        if (requestCode == 8 && resultCode == 16) {
            int type = data.getIntExtra("type", 1);
            if (type == 1)
                gallery();
            else
                openCAMERA();
        }
    }

    /**
     * Created on the main thread together with the activity, so runnables posted to it from the
     * upload callback run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Nothing is decoded or sent until the user confirms the consumption dialog. Then a worker
     * thread decodes the file, may replace it, base64-encodes it and uploads it, while a loading
     * dialog stays up until the reply is handled on the main thread.
     */
    public void jiance(String path) {
        new Showdiog().showtipsconsumejiance(this, new Showdiog.OnClickListeners() {
            @Override
            public void determine() {
                Showbuffer ss = new Showbuffer().showdialog(SizedetailsActivity.this);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        String path2 = path;
                        Log.d("print", getClass().getSimpleName() + ">>>>----压缩前--------->" + bitmap.getWidth() + bitmap.getHeight());
                        // Either side above 1000 px triggers amendRotatePhoto. Its returned path
                        // replaces the original for both the upload and the result screen: a
                        // 4000×3000 photo is processed, while an 800×600 one is sent as it is.
                        if (bitmap.getWidth() > 1000 || bitmap.getHeight() > 1000) {
                            path2 = PhotoBitmapUtils.amendRotatePhoto(path, SizedetailsActivity.this);
                            bitmap = BitmapFactory.decodeFile(path2);
                        }
                        Log.d("print", getClass().getSimpleName() + ">>>>-----压缩后-------->" + bitmap.getWidth() + bitmap.getHeight());
                        JSONObject params = new JSONObject();
                        try {
                            params.put("file_base64", HomeFragment.bitmapToBase64(bitmap));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Copied into an effectively final local so the anonymous callback below
                        // can capture it.
                        String finalPath = path2;
                        new GetimagesTask(new GetimagesTask.OnDownListener() {

                            @Override
                            public void downSucc(String msg) {
                                // reduceCishu runs on every reply, before the message text is
                                // inspected, so a rejected photo passes through it too.
                                LoginActivity.reduceCishu();
                                // Dialog and navigation work is posted to handler so it runs on
                                // the main thread whatever thread delivers downSucc.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ss.closedialog();
                                        Log.d("print", getClass().getSimpleName() + ">>>>----------msg--->" + msg);
                                        // Only a reply containing "图片正常" continues to
                                        // MakesuccessActivity with the possibly replaced path; any
                                        // other text is shown in the problem dialog.
                                        if (msg.contains("图片正常")) {
                                            startm(finalPath);
                                        } else {
                                            new Showdiog().showtipsproblem(SizedetailsActivity.this, msg);
                                        }
                                    }
                                });
                            }
                        }).execute(params.toString());
                    }
                }.start();

            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Set once in onCreate from the "date" extra and passed on unchanged to MakesuccessActivity by
     * startm.
     */
    private Phototypelistentity.DataBean dataBean;

    /**
     * Hands the checked image path and the same spec object on under the same "path" and "date"
     * keys this screen reads.
     */
    public void startm(String path) {
        Intent intent = new Intent(this, MakesuccessActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("date", dataBean);
        startActivity(intent);
    }

    /**
     * 解析所选图片的路径
     *
     * @param data
     * @return
     */
    private String handleImage(Intent data) {
        // Resolves the picked image to a file path. For media documents, a docId such as
        // "image:42" becomes the selection _id=42. For download documents, a numeric docId is
        // appended to public_downloads. Other document authorities, and non-content URIs on
        // KitKat and later, return null.
        String imagePath = null;
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("\\d+")) {
                    // Only a numeric docId names a public download; any other ("raw:…",
                    // "msf:…") returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equals(uri.getScheme())) {
                imagePath = getImagePath(uri, null);
            }
        } else {
            imagePath = getImagePath(uri, null);
        }

        return imagePath;
    }

    /**
     * Reads the DATA column from the first matching row. A null cursor or an empty result leaves
     * the path null, and a non-null cursor is closed before returning.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Refreshes the user info each time the screen comes back to the foreground; the callback
     * ignores the outcome.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
            @Override
            public void onOk() {

            }
        });
    }

    /**
     * Pairs with the registration in onCreate, so EventBus stops delivering to and holding this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 自定义页面
     */
    public class LocalImageHolderView implements Holder<Integer> {
        /**
         * Created in createView and reused by UpdateUI for the page this holder shows.
         */
        private ImageView imageView;

        /**
         * FIT_XY stretches each banner drawable to the full view size, ignoring its aspect ratio.
         */
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        /**
         * data is a drawable resource id from localImages, which Glide loads into the holder's
         * view.
         */
        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(20));
            Glide.with(context)
                    .load(data)
                    .into(imageView);
        }
    }

    /**
     * Tags messages that the Alipay pay thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Receives the payV2 result map from the pay thread on the main thread; a "9000" status
     * refreshes user info through showdiogsuccess, and any other status is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showdiogsuccess();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for a signed order string for the chosen package, using its Alipay price.
     * Then it runs PayTask.payV2 on a new thread, because that call blocks, and the result map
     * returns through mHandler.
     */
    public void alipay(MemberPricesBean.PersonalvipBean infoBean) {
        if (SharedUtil.getString("userID") == null) {
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keys stay in ascending String order, so maptobody always sees dayNum, goodsId, joinType,
        // total_amount, userToken in that order whatever the insertion order.
        Map<String, String> paramsMap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        paramsMap.put("joinType", getString(R.string.joinType));
        paramsMap.put("userToken", SharedUtil.getString("userID"));
        paramsMap.put("goodsId", infoBean.getId());
        paramsMap.put("total_amount", infoBean.getPrice());
        paramsMap.put("dayNum", infoBean.getDay());
        String s = SignForInster.maptobody(paramsMap);
        RequestBody postBodyString = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), s);
        ApiRetrofit.getInstance().getApiService().alipay(postBodyString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Toast.makeText(SizedetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Alipayentity response) {
                        System.out.println(response.toString());
                        // Only code 1 carries an order string to pay; any other code shows the
                        // failure toast.
                        if (response.getCode() == 1) {
                            final String orderInfo = response.getOrderString();   // 订单信息
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(SizedetailsActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            Toast.makeText(SizedetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Creates a WeChat pre-order on the server with the package's wx price, then builds a PayReq
     * from the returned app_response fields and sends it through the WeChat SDK.
     */
    public void addPreTradingRecord(MemberPricesBean.PersonalvipBean infoBean) {
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(this, OneKeyLoginActivity.class));
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        //添加支付普通订单
        Showbuffer showdialog = new Showbuffer().showdialog(this);
        Map<String, String> paramsMap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        paramsMap.put("joinType", getString(R.string.joinType));
        paramsMap.put("userToken", SharedUtil.getString("userID"));
        paramsMap.put("goodsId", infoBean.getId());
        paramsMap.put("total_amount", infoBean.getWxprice());
        paramsMap.put("dayNum", infoBean.getDay());
        String s = SignForInster.maptobody(paramsMap);
        RequestBody postBodyString = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), s);
        ApiRetrofit.getInstance().getApiService().addPreTradingRecord(postBodyString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {
                    @Override
                    public void onCompleted() {
                        showdialog.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showdialog.closedialog();
                        System.out.println(e);
                        Toast.makeText(SizedetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Wxplyentity response) {
                        System.out.println(response);
                        // An errorMsg of "success" means the response carries the payment fields;
                        // otherwise the server's msg text is shown.
                        if (response.getInfo().getErrorMsg().equals("success")) {
                            // The API object is created and the app registered again on each
                            // payment attempt, and the object is kept in api.
                            api = WXAPIFactory.createWXAPI(SizedetailsActivity.this, WXEntryActivity.WX_APP_ID, true);
                            // 将该app注册到微信
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            PayReq request = new PayReq();
                            request.appId = response.getInfo().getResponseData().getApp_response().getAppid();
                            //商户号
                            request.partnerId = response.getInfo().getResponseData().getApp_response().getPartnerid();
                            //预支付交易会话ID
                            request.prepayId = response.getInfo().getResponseData().getApp_response().getPrepayid();
                            //随机字符串
                            request.nonceStr = response.getInfo().getResponseData().getApp_response().getNoncestr();
                            //时间戳
                            request.timeStamp = response.getInfo().getResponseData().getApp_response().getTimestamp() + "";
                            //固定值Sign=WXPay
                            request.packageValue = "Sign=" + "WXPay";
                            //签名
                            request.sign = response.getInfo().getResponseData().getApp_response().getSign();
                            api.sendReq(request);
                        } else {
                            Toast.makeText(SizedetailsActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Assigned by addPreTradingRecord when a pre-order succeeds.
     */
    private IWXAPI api;

    /**
     * Delivered on the main thread; with sticky delivery an event posted before registration still
     * reaches this activity when onCreate registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent firstEvent) {
        //移除粘性事件，否则下次发送粘性事件时这个方法会被再次调用
        EventBus.getDefault().removeStickyEvent(firstEvent);
        // Only a message containing "success" refreshes user info; other events are simply
        // discarded after removal.
        if (firstEvent.getMsg().contains("success")) {
            showdiogsuccess();
        }
    }

    /**
     * Called after a "9000" Alipay result or a success event. It only refreshes user info through
     * MainActivity.getUserInfo, the same call onResume makes, and shows nothing itself.
     */
    public void showdiogsuccess() {
        MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
            @Override
            public void onOk() {

            }
        });
    }

    /**
     * Resource ids for the banner pages, filled in onCreate.
     */
    private List<Integer> localImages;
    private ConvenientBannerbottom convenientBanner;
    private AlertDialog alertDialog;

    /**
     * Fetches the price list for this joinType and store, sending "no" as the user when none is
     * stored. It merges the wx and zfb entries of each goods name into one package and offers the
     * first package in the payment dialog.
     */
    private void getprice() {
        Showbuffer showbuffer = new Showbuffer().showdialoggolden(this);

        ApiRetrofit.getInstance().getApiService().getPrices(getString(R.string.joinType), SharedUtil.getString("appStore"),
                SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberPricessBean>() {
                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + e);
                        showbuffer.closedialog();
                        Toast.makeText(SizedetailsActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MemberPricessBean infobean) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + infobean);
                        if (infobean.getCode() == 1) {
                            List<String> name = new ArrayList<>();
                            List<MemberPricessBean.InfoBean> list = infobean.getInfo();
                            // Entries are sorted ascending by QuanZhong parsed as an integer:
                            // weights "3", "1", "2" give the order 1, 2, 3.
                            Collections.sort(list, new Comparator<MemberPricessBean.InfoBean>() {
                                @Override
                                public int compare(MemberPricessBean.InfoBean o1, MemberPricessBean.InfoBean t1) {
                                    return Integer.parseInt(o1.getQuanZhong()) - Integer.parseInt(t1.getQuanZhong());
                                }
                            });
                            // Distinct goods names are kept in first-seen order, so the package
                            // order follows the weight sort.
                            for (MemberPricessBean.InfoBean bean : list) {
                                if (!name.contains(bean.getGoodsName()))
                                    name.add(bean.getGoodsName());
                            }
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + name.toString());
                            List<MemberPricesBean.PersonalvipBean> personalvip = new ArrayList<>();
                            for (String value : name) {
                                MemberPricessBean.InfoBean wx = MembersActivity.getinfobean(value, "wx", infobean);
                                MemberPricessBean.InfoBean alipy = MembersActivity.getinfobean(value, "zfb", infobean);
                                // The first constructor flag is set when a zfb entry exists and
                                // the second when a wx entry exists. With both entries the id
                                // comes from wx, and the fourth and fifth arguments take the zfb
                                // and wx prices; a name with neither entry is dropped.
                                if (wx != null && alipy != null) {
                                    MemberPricesBean.PersonalvipBean personalvipBean = new MemberPricesBean.PersonalvipBean(true,
                                            true,
                                            wx.getId(), alipy.getPrice(), wx.getPrice(), wx.getYuanPrice(),
                                            wx.getHuiyuanDays(),
                                            wx.getPrice(),
                                            wx.getGoodsName(),
                                            wx.getCishu());
                                    personalvip.add(personalvipBean);
                                } else if (wx != null) {
                                    MemberPricesBean.PersonalvipBean personalvipBean = new MemberPricesBean.PersonalvipBean(false,
                                            true,
                                            wx.getId(), wx.getPrice(), wx.getPrice(), wx.getYuanPrice(),
                                            wx.getHuiyuanDays(),
                                            wx.getPrice(),
                                            wx.getGoodsName(),
                                            wx.getCishu());
                                    personalvip.add(personalvipBean);
                                } else if (alipy != null) {
                                    // With only a zfb entry, the fifth price argument is "0" and
                                    // the id comes from that entry.
                                    MemberPricesBean.PersonalvipBean personalvipBean = new MemberPricesBean.PersonalvipBean(true,
                                            false,
                                            alipy.getId(), alipy.getPrice(), "0", alipy.getYuanPrice(),
                                            alipy.getHuiyuanDays(),
                                            alipy.getPrice(),
                                            alipy.getGoodsName(),
                                            alipy.getCishu());
                                    personalvip.add(personalvipBean);
                                }
                            }
                            // Both status flags are passed as true, so the check below reduces to
                            // whether any package was built.
                            MemberPricesBean info = new MemberPricesBean(true, true, personalvip);
                            if ((info.isWxStatus() || info.isZfbStatus()) && !info.getPersonalvip().isEmpty()) {
                                // Only element 0 is offered, i.e. the package whose name came
                                // first after the sort. With no package, payment is under
                                // maintenance.
                                new Sharepayment().showDialog(SizedetailsActivity.this, info.getPersonalvip().get(0), info.getPersonalvip().get(0).isWxStatus(), info.getPersonalvip().get(0).isZfbStatus(), new Sharepayment.OnClicklistener() {
                                    @Override
                                    public void onClickwx() {
                                        // The WeChat choice goes through the server pre-order
                                        // flow, and the Alipay choice below through the
                                        // order-string flow; both get the same first package.
                                        addPreTradingRecord(info.getPersonalvip().get(0));
                                    }

                                    @Override
                                    public void onClickzfb() {
                                        alipay(info.getPersonalvip().get(0));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else {
                                Toast.makeText(SizedetailsActivity.this, "支付系统在维护", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
