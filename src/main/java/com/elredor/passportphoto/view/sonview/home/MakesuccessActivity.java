/*
 * Turns a picked photo into an ID photo of one chosen size and saves the result. The size entry
 * arrives as the "date" extra and the source image path as "path". The entry's pixel size sets
 * width and height, and its up to four background colors fill the swatches. The first tap on the
 * action button sends the image, the chosen color and the size to a request task, then shows the
 * returned image and clears isfirst. Later taps save that image and a sheet of copies and register
 * both with the media store, and worker threads hand UI work back through handler.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.utils.GetimageTask;
import com.elredor.passportphoto.utils.SDCardUtil;
import com.elredor.passportphoto.utils.Showbuffer;
import com.elredor.passportphoto.view.main.fragment.HomeFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MakesuccessActivity extends AppCompatActivity {
    /**
     * Image link cut from the last matching reply.
     */
    private String uri;
    /**
     * Result image; it is written on a worker thread, read when saving, and stays null until a
     * download succeeds.
     */
    private Bitmap bitmap1;
    /**
     * Target size in pixels, parsed from the entry's pixel-size string.
     */
    private int width, height;
    private Phototypelistentity.DataBean dataBean;
    private View view1, view2, view3, view4, views;
    private LinearLayout viewly;
    private ImageView imageview;
    private TextView makephoto;
    /**
     * True until a result image is shown; it decides whether the action button makes a photo or
     * saves one.
     */
    boolean isfirst = true;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it run there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makesuccess);
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //将状态栏颜色改为透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // On Marshmallow and later this call replaces the flags set just above, adding the
            // light status bar style to the fullscreen layout.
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
        TextView name = findViewById(R.id.tv_sign_in);
        views = findViewById(R.id.view);
        imageview = findViewById(R.id.imageview);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        // A placeholder image is shown until a result replaces it.
        Glide.with(this).load(R.drawable.icon_people).into(imageview);

        dataBean = (Phototypelistentity.DataBean) intent.getSerializableExtra("date");
        name.setText(dataBean.getTitle());
        // Pixel size has the form "<width>×<height>px"
        String xiangsu_size = dataBean.getXiangsu_size();
        // Example: in "295×413px" the × is at index 3 and px at index 7, which gives width 295 and
        // height 413.
        width = Integer.parseInt(xiangsu_size.substring(0, xiangsu_size.indexOf("×")));
        height = Integer.parseInt(xiangsu_size.substring(xiangsu_size.indexOf("×") + 1, xiangsu_size.indexOf("px")));
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + width + " " + height);

        viewly = findViewById(R.id.viewly);
        view1 = findViewById(R.id.view1);
        // Each swatch click first resets every swatch to plain, then stores its color in colorstr,
        // outlines itself and paints the preview strip in that color.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setview();
                colorstr = dataBean.getSingle_bg1();
                view1.setBackground(setShapeColors(Color.parseColor(dataBean.getSingle_bg1()), 90));
                views.setBackgroundColor(Color.parseColor(dataBean.getSingle_bg1()));
            }
        });
        view2 = findViewById(R.id.view2);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setview();
                colorstr = dataBean.getSingle_bg2();
                view2.setBackground(setShapeColors(Color.parseColor(dataBean.getSingle_bg2()), 90));
                views.setBackgroundColor(Color.parseColor(dataBean.getSingle_bg2()));
            }
        });
        view3 = findViewById(R.id.view3);
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setview();
                colorstr = dataBean.getSingle_bg3();
                view3.setBackground(setShapeColors(Color.parseColor(dataBean.getSingle_bg3()), 90));
                views.setBackgroundColor(Color.parseColor(dataBean.getSingle_bg3()));
            }
        });
        view4 = findViewById(R.id.view4);
        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setview();
                colorstr = dataBean.getSingle_bg4();
                view4.setBackground(setShapeColors(Color.parseColor(dataBean.getSingle_bg4()), 90));
                views.setBackgroundColor(Color.parseColor(dataBean.getSingle_bg4()));
            }
        });
        // The first color is the default choice, set the same way a click on the first swatch
        // would set it; setview must run first or it would overwrite the outline.
        setview();
        colorstr = dataBean.getSingle_bg1();
        view1.setBackground(setShapeColors(Color.parseColor(dataBean.getSingle_bg1()), 90));
        views.setBackgroundColor(Color.parseColor(dataBean.getSingle_bg1()));
        makephoto = findViewById(R.id.makephoto);
        makephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap generates the photo; after a successful result the same button
                // saves it.
                if (isfirst) {
                    Aiphoto(path, dataBean);
                } else {
                    if (bitmap1 != null) {
                        // Saves the result, shows its path, inserts a decoded copy into the media
                        // store and broadcasts a scan for the file.
                        String path = SDCardUtil.savePhotoToSD(bitmap1, MakesuccessActivity.this);
                        Toast.makeText(MakesuccessActivity.this, "保存至" + path, Toast.LENGTH_SHORT).show();
                        File newfile = new File(path);
                        MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(newfile.getAbsolutePath()), newfile.getName(), null);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(newfile));
                        sendBroadcast(intent);
                        // Then the same steps run for the sheet of copies built from the result;
                        // the toast names only the first file.
                        String path2 = SDCardUtil.savePhotoToSD(getMosaicImages(bitmap1),MakesuccessActivity.this);
                        File mosaic = new File(path2);
                        MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(mosaic.getAbsolutePath()), mosaic.getName(), null);
                        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent2.setData(Uri.fromFile(mosaic));
                        sendBroadcast(intent2);
                    }
                }
            }
        });
    }
    /**
     * Builds a 1500×1051 white sheet of copies of the given bitmap, each scaled into a
     * width×height cell with 10-pixel gaps. Columns are 1490 / (width+10) and rows are 1041 /
     * (height+10), rounded down, so 295×413 gives 4 columns and 2 rows. Cell (i, j) spans left
     * i*width+10*(i+1) to right (i+1)*width+10*(i+1), so cell (1, 0) covers x 315 to 610 and y 10
     * to 423.
     */
    public Bitmap getMosaicImages(Bitmap bitmap1) {
        int width1 = 1500 - 10;
        int height1 = 1051 - 10;

        int hadd = (width1 / (width + 10));
        int cadd = (height1 / (height + 10));
        Log.d("print", getClass().getSimpleName() + ">>>>------------->");
        Bitmap bitmapout = Bitmap.createBitmap(1500, 1051, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapout);
        //设置底色白色
        canvas.drawColor(Color.parseColor("#ffffff"));
        for (int i = 0; i < hadd; i++) {
            for (int j = 0; j < cadd; j++) {
                Log.d("print", getClass().getSimpleName() + ">>>>------------->" + i * 200 + " " + j * 200 + " " + (i + 1) * width + " " + (j + 1) * height);
                //绘制宏图,从原图缩放到宏图指定区域
                canvas.drawBitmap(bitmap1, null, new Rect(i * width + 10 * (i + 1), j * height+10 * (j + 1), (i + 1) * width+10 * (i + 1), (j + 1) * height+10 * (j + 1)), new Paint());
            }
        }
        return bitmapout;
    }
    /**
     * Color string of the chosen swatch; the worker in Aiphoto reads it as the background field.
     */
    String colorstr;

    /**
     * Decoding and base64 encoding run on a worker thread. The waiting dialog is closed on the
     * main thread, when the result image is shown, when the reply is shown as a toast, or when
     * the image fails to download.
     */
    public void Aiphoto(final String path, Phototypelistentity.DataBean dataBean) {
        // The dialog is opened on the calling thread before the worker starts.
        final Showbuffer showbuffer = new Showbuffer().showdialog(this);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The worker decodes the source file and builds the JSON body: base64 image,
                // chosen color, width and height. A failing put is only printed, and the body is
                // sent with the fields set so far.
                Bitmap mbitmap = BitmapFactory.decodeFile(path);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("file_base64", HomeFragment.bitmapToBase64(mbitmap));
                    jsonObject.put("background", colorstr);
                    jsonObject.put("width", width);
                    jsonObject.put("height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // GetimageTask is started with the JSON text, and its listener receives the reply
                // string.
                new GetimageTask(new GetimageTask.OnDownListener() {

                    @Override
                    public void downSucc(final String reply) {
                        // A reply containing both "result" and ".jpg" is treated as holding the
                        // image link. The link starts 9 characters after "result" and ends with
                        // ".jpg". Any other reply is shown as is in a toast.
                        if (reply.contains("result") && reply.contains(".jpg")) {
                            // Example: if "result" starts at index 2, the link starts at index 11
                            // and ends just after the ".jpg".
                            uri = reply.substring(reply.indexOf("result") + 9, reply.indexOf(".jpg") + 4);
                            Log.d("print", getClass().getSimpleName() + ">>>>----获得图片链接--------->" + uri);
                            // Glide loads the link as a bitmap; the blocking get below runs on its
                            // own thread, and both outcomes close the dialog on the main thread.
                            final FutureTarget<Bitmap> bitmap = Glide.with(MakesuccessActivity.this).asBitmap().load(uri).submit();
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        bitmap1 = bitmap.get();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showbuffer.closedialog();
                                                imageview.setImageBitmap(bitmap1);
                                                makephoto.setText("下载照片");
                                                // Hiding the color strip and swatches fixes the
                                                // background once a result exists, and isfirst false
                                                // turns the button into a save button.
                                                views.setVisibility(View.GONE);
                                                viewly.setVisibility(View.GONE);
                                                isfirst = false;
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + e);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showbuffer.closedialog();
                                                Toast.makeText(MakesuccessActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }.start();
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showbuffer.closedialog();
                                    Toast.makeText(MakesuccessActivity.this, reply, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                }).execute(jsonObject.toString());

            }
        }.start();
    }

    /**
     * Plain rounded rectangle in one color, used for the swatches that are not chosen.
     */
    public static GradientDrawable setShapeColor(int color, int radius) {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.RECTANGLE);//形状 矩形
        gd.setCornerRadius(radius);//四角弧度
        gd.setColor(color);//颜色
        return gd;
    }

    public static GradientDrawable setShapeColors(int color, int radius) {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.RECTANGLE);//形状 矩形
        // Same rounded shape as setShapeColor plus a 6-pixel outline, used to mark the chosen
        // swatch.
        gd.setStroke(6, Color.parseColor("#F54254"));
        gd.setCornerRadius(radius);//四角弧度
        gd.setColor(color);//颜色
        return gd;
    }

    /**
     * Shows each swatch that has a color and resets it to the plain rounded shape, clearing the
     * outline of any earlier choice; swatches with an empty color are left as they are.
     */
    public void setview() {
        //单设置四个颜色
        if (!TextUtils.isEmpty(dataBean.getSingle_bg1())) {
            view1.setVisibility(View.VISIBLE);
            view1.setBackground(setShapeColor(Color.parseColor(dataBean.getSingle_bg1()), 90));
        }
        if (!TextUtils.isEmpty(dataBean.getSingle_bg2())) {
            view2.setVisibility(View.VISIBLE);
            view2.setBackground(setShapeColor(Color.parseColor(dataBean.getSingle_bg2()), 90));
        }
        if (!TextUtils.isEmpty(dataBean.getSingle_bg3())) {
            view3.setVisibility(View.VISIBLE);
            view3.setBackground(setShapeColor(Color.parseColor(dataBean.getSingle_bg3()), 90));
        }
        if (!TextUtils.isEmpty(dataBean.getSingle_bg4())) {
            view4.setVisibility(View.VISIBLE);
            view4.setBackground(setShapeColor(Color.parseColor(dataBean.getSingle_bg4()), 90));
        }
    }
}
