/*
 * Exercises the home tab of MainActivity, which is built fresh before each test with TestServer
 * running. It covers tiles that open size details or the size browser, the api and jiance buttons
 * whose results are logged under the tag "print", and picking an image from a file, a media row or
 * a downloads entry. It also covers the camera-or-album crop dialog and saving the shown picture.
 * The helpers click, pick and choices each press a view and then act on what Robolectric recorded:
 * the next started activity, the next for-result request, or the latest dialog. Results are read
 * back from the ImageView found as iamgeview.
 */
package com.elredor.passportphoto.view.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.view.main.activity.MainActivity;
import com.elredor.passportphoto.view.sonview.home.AllsizeActivity;
import com.elredor.passportphoto.view.sonview.home.SizedetailsActivity;
import com.elredor.passportphoto.view.sonview.tool.CompressActivity;
import com.elredor.passportphoto.view.sonview.tool.CropActivity;
import com.elredor.passportphoto.view.sonview.tool.SetsizeActivity;
import com.elredor.passportphoto.view.sonview.tool.ToolActivitiesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs, each started from MainActivity on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Both fields are reassigned in start(), so each test works on its own activity and image
     * view.
     */
    private MainActivity activity;
    private ImageView image;

    @Before
    public void start() throws Exception {
        TestServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        image = activity.findViewById(R.id.iamgeview);
    }

    /**
     * Returns the intent the shadow recorded next, or null when the click started nothing. Reading
     * it also removes it from the record.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; with no drawable yet this throws instead of
     * returning.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void sizeTilesOpenDetailsWithTheirSpec() {
        // ids and specs are parallel arrays. The tile at index i must carry a bean whose title,
        // followed directly by its pixel size, equals specs[i]. For example, sizetow at index 2
        // expects a string ending in 413×579px.
        int[] ids = {R.id.sizeone, R.id.sizeones, R.id.sizetow, R.id.sizeonex, R.id.homebottoms1, R.id.homebottoms2,
                R.id.homebottoms3, R.id.homebottoms4, R.id.homebottoms5, R.id.homebottoms6, R.id.homebottoms7, R.id.homebottoms8};
        String[] specs = {"一寸照（无纸质）295×413px", "大一寸照（无纸质）390×567px", "二寸照（无纸质）413×579px",
                "小一寸照（无纸质）260×378px", "驾驶证（无回执）260×378px", "社保卡证件照（无回执）358×441px",
                "教师资格认定(300*418px)300×418px", "小一寸照（无纸质）260×378px", "全国计算机等级考试（150*210）150×210px",
                "小二寸照（无纸质）413×531px", "英语专业四八级考试295×423px", "上海大学学生证电子照（390*567）390×567px"};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(ids[i]);
            assertEquals(SizedetailsActivity.class.getName(), intent.getComponent().getClassName());
            // The spec travels as a Serializable extra under the key "date", the same key the
            // other tests use to build SizedetailsActivity.
            Phototypelistentity.DataBean bean = (Phototypelistentity.DataBean) intent.getSerializableExtra("date");
            assertEquals(specs[i], bean.getTitle() + bean.getXiangsu_size());
        }
    }

    @Test
    public void categoryAndToolTilesOpenTheirScreens() {
        int[] ids = {R.id.homebottom1, R.id.homebottom2, R.id.homebottom3, R.id.homebottom4, R.id.homebottom5,
                R.id.homebottom6, R.id.allsize, R.id.croply, R.id.compressly, R.id.setsizely};
        // The first seven tiles carry a category name extra. The last three tool tiles carry none,
        // so getStringExtra returns null and null is what is expected.
        String[] names = {"普通尺寸", "公务员", "学历考试", "职业资格", "财务会计", "医药卫生", "普通尺寸", null, null, null};
        Class<?>[] screens = {CropActivity.class, CompressActivity.class, SetsizeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(ids[i]);
            // Indices 0 to 6 expect AllsizeActivity. From index 7 on, the screen comes from
            // screens[i - 7]: croply at 7 maps to CropActivity, compressly at 8 to
            // CompressActivity and setsizely at 9 to SetsizeActivity.
            assertEquals((i < 7 ? AllsizeActivity.class : screens[i - 7]).getName(), intent.getComponent().getClassName());
            assertEquals(names[i], intent.getStringExtra("name"));
        }
    }

    @Test
    public void apiShowsThePhotoMadeOnPinkAt1500x2000() throws Exception {
        activity.findViewById(R.id.api).performClick();
        // The request finishes asynchronously, so pending work is run through TestServer.idleUntil
        // until the ImageView has a drawable.
        TestServer.idleUntil(() -> image.getDrawable() != null);
        String log = ShadowLog.getLogsForTag("print").get(0).msg;
        // The made picture's address is cut from the first logged message, from the first "http"
        // up to the end of ".jpg" (the +4 keeps the extension). It is then fetched and decoded
        // with ImageIO.
        BufferedImage made = ImageIO.read(new URL(log.substring(log.indexOf("http"), log.indexOf(".jpg") + 4)));
        assertEquals(1500, made.getWidth());
        assertEquals(2000, made.getHeight());
        // Samples a pixel near the corner, which should be background. The test sums the absolute
        // differences of its red, green and blue channels from 0xFF, 0x55 and 0xA4, and accepts a
        // total below 30 to allow for JPEG noise.
        int rgb = made.getRGB(5, 5);
        assertTrue(Math.abs((rgb >> 16 & 255) - 0xFF) + Math.abs((rgb >> 8 & 255) - 0x55) + Math.abs((rgb & 255) - 0xA4) < 30);
    }

    @Test
    public void jianceLogsTheVerdict() throws Exception {
        activity.findViewById(R.id.jiance).performClick();
        TestServer.idleUntil(() -> !ShadowLog.getLogsForTag("print").isEmpty());
        // Only the end of the first logged message is checked; anything before the final > is
        // ignored.
        assertTrue(ShadowLog.getLogsForTag("print").get(0).msg.endsWith(">图片正常"));
    }

    /**
     * Writes an all-black PNG of the given size into the files directory, named by its width, so
     * two calls with the same width would overwrite each other.
     */
    private File png(int w, int h) throws Exception {
        File file = new File(activity.getFilesDir(), w + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Consumes the pending for-result request and checks that it is a GET_CONTENT request for
     * images. It then delivers RESULT_OK with uri as data, as a picker would.
     */
    private void pick(Uri uri) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void openShowsThePickedFileMediaImageOrDownload() throws Exception {
        activity.findViewById(R.id.open).performClick();
        // First case: a file uri. The shown width of 30 proves that the picked file reached the
        // ImageView.
        pick(Uri.fromFile(png(30, 40)));
        assertEquals(30, shown().getWidth());

        String path = png(50, 60).getPath();
        Uri media = Uri.parse("content://gallery/7");
        // Second case: a content uri whose query returns a cursor with the DATA column at index 0
        // holding a real file path. Other columns report -1, and close does nothing.
        shadowOf(activity.getContentResolver()).setCursor(media, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            public String getString(int column) { return column == 0 ? path : null; }
            public void close() { }
        });
        activity.findViewById(R.id.open).performClick();
        pick(media);
        assertEquals(50, shown().getWidth());

        // Third case: a file named msf:12 is written under the cache directory before
        // ToolActivitiesTest.download builds the uri handed to the picker. Its width of 70 is
        // expected back.
        ImageIO.write(new BufferedImage(70, 80, BufferedImage.TYPE_INT_RGB), "png", new File(activity.getCacheDir(), "msf:12"));
        activity.findViewById(R.id.open).performClick();
        pick(ToolActivitiesTest.download(activity, "msf:12"));
        assertEquals(70, shown().getWidth());
    }

    private ViewGroup choices() {
        activity.findViewById(R.id.cire).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds one layout whose first three children are the option
        // TextViews read by the tests.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void cireCropsTakenOrPickedPhotoTo200Square() throws Exception {
        ViewGroup items = choices();
        String labels = "";
        for (int i = 0; i < 3; i++) {
            labels += ((TextView) items.getChildAt(i)).getText() + "/";
        }
        assertEquals("打开相机/从相册中选取/取消/", labels);
        items.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.RGB_565);
        photo.eraseColor(Color.WHITE);
        // Paints the first 15000 pixels red in row order, which covers rows 0 to 49 of the
        // 300-wide photo. A centred 300×300 square of a 300×400 photo starts at row 50, so a
        // centred crop leaves the top of the result white.
        for (int i = 0; i < 15000; i++) {
            photo.setPixel(i % 300, i / 300, Color.RED); // above the 1:1 centre
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Pixel (100, 0) is the top middle of the 200×200 result; it is white only if the red band
        // above the centre was cut away.
        assertEquals(Color.WHITE, shown().getPixel(100, 0));
        assertEquals(200, shown().getWidth());
        assertEquals(200, shown().getHeight());

        // Clearing the drawable first means the next height check reads the picture from the album
        // path, not the one left by the camera path.
        image.setImageDrawable(null);
        choices().getChildAt(1).performClick();
        pick(Uri.fromFile(png(120, 90)));
        // A 120×90 picked image is also expected at a height of 200, so the album choice ends in
        // the same 200 square output.
        assertEquals(200, shown().getHeight());
    }

    @Test
    public void saveStoresAnnouncesAndInsertsThePicture() {
        activity.findViewById(R.id.save).performClick();
        // The toast starts with a three-character prefix followed by the path, so substring(3)
        // leaves an absolute path starting with a slash.
        String path = ShadowToast.getTextOfLatestToast().substring(3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存至/") && new File(path).length() > 0);
        // The first broadcast asks the media scanner to scan the saved file, and the first insert
        // goes to the external images table, so the picture is both scanned and registered.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
