package com.elredor.passportphoto.view.sonview.tool;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.view.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tool tab: crop, compress and size tools, each opened from its tile with a picked 120x80 PNG. */
@RunWith(RobolectricTestRunner.class)
public class ToolActivitiesTest {
    /**
     * The PNG of the latest open, kept for size comparison in the compress test.
     */
    private File png;
    /**
     * Shared by open, which refills it, and by the compress test, which re-encodes it as a
     * low-quality JPEG.
     */
    private final BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);

    /** A gallery app's provider, as a real picker answers: content://gallery/NAME is NAME in the cache. */
    public static class Gallery extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the cache file named by the address's last segment, read-only; a missing file
            // makes ParcelFileDescriptor.open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only openFile and getType answer; queries give null and changes do nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Serves Gallery as the Downloads documents provider, and gives its document docId, as recent systems answer a pick from Downloads. */
    public static Uri download(Context context, String docId) {
        String authority = "com.android.providers.downloads.documents";
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        // Registering a resolver entry for DocumentsContract.PROVIDER_INTERFACE makes the
        // authority look like a documents provider.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        Robolectric.setupContentProvider(Gallery.class, authority);
        // The document address ends in docId, which Gallery.openFile takes as the cache file name,
        // so docId must name a file there.
        return DocumentsContract.buildDocumentUri(authority, docId);
    }

    @Before
    public void server() throws Exception {
        TestServer.start();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    /** Opens the tool behind the tool tab's tile and picks a 120x80 PNG of noise. */
    private <T extends Activity> T open(Class<T> tool, int tile) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_tool).performClick();
        // Runs the tab switch so the "tool" fragment exists with a view before its tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("tool").getView().findViewById(tile).performClick();
        T activity = Robolectric.buildActivity(tool, shadowOf(main).getNextStartedActivity()).setup().get();
        // The fixed seed makes the noise identical on every run. Pixel i goes to column i % 120
        // and row i / 120, so i = 121 is (1, 1).
        Random random = new Random(7);
        for (int i = 0; i < 120 * 80; i++) {
            image.setRGB(i % 120, i / 120, random.nextInt());
        }
        // Written only after the activity exists, since the file goes into its cache directory.
        png = new File(activity.getCacheDir(), "pick.png");
        ImageIO.write(image, "png", png);
        pick(activity, png);
        return activity;
    }

    /** Taps the tool's pick button; the picker answers with the cached file as a content:// address. */
    private static void pick(Activity activity, File picture) {
        activity.findViewById(R.id.pick).performClick();
        // The pick must be a GET_CONTENT request for a result, and the reply is RESULT_OK with the
        // gallery address.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + picture.getName())));
    }

    /** The picture saved at the path the latest toast names. */
    private static File saved() {
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("保存至/"));
        // Dropping the three-character prefix leaves the absolute path, starting at "/".
        return new File(toast.substring(3));
    }

    @Test
    public void cropSavesASquare() throws Exception {
        open(CropActivity.class, R.id.croply).findViewById(R.id.crop).performClick();
        BufferedImage square = ImageIO.read(saved());
        // A 120x80 picture crops to a square of the shorter side, 80.
        assertEquals(80, square.getWidth());
        assertEquals(80, square.getHeight());
    }

    @Test
    public void compressSavesASmallerJpegOrKeepsTheSmallerPickAndShowsBothSizes() throws Exception {
        CompressActivity activity = open(CompressActivity.class, R.id.compressly);
        activity.findViewById(R.id.compress).performClick();
        File jpeg = saved();
        // Noise compresses poorly as PNG, so the JPEG must be smaller in bytes and also narrower
        // than 120.
        assertTrue(jpeg.length() < png.length() && ImageIO.read(jpeg).getWidth() < 120);
        assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(jpeg)).next().getFormatName());
        assertSizes(activity, png, jpeg);
        File low = new File(activity.getCacheDir(), "low.jpg");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam quality = writer.getDefaultWriteParam();
        quality.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // A quality of 0.05 gives a very small JPEG, which the tool may keep rather than compress
        // further; either way the saved file must be no larger.
        quality.setCompressionQuality(0.05f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(low)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), quality);
        }
        pick(activity, low);
        activity.findViewById(R.id.compress).performClick();
        File kept = saved();
        assertTrue(kept.length() <= low.length());
        assertSizes(activity, low, kept);
    }

    private static void assertSizes(Activity activity, File before, File after) {
        // Sizes are bytes / 1024 with one decimal, using Locale.US for the decimal point, so 30720
        // bytes shows as 30.0 KB.
        assertEquals(String.format(Locale.US, "压缩前 %.1f KB，压缩后 %.1f KB", before.length() / 1024f, after.length() / 1024f),
                ((TextView) activity.findViewById(R.id.sizeinfo)).getText().toString());
    }

    @Test
    public void sizeSavesAtTheEnteredSize() throws Exception {
        SetsizeActivity activity = open(SetsizeActivity.class, R.id.setsizely);
        ((EditText) activity.findViewById(R.id.width)).setText("50");
        ((EditText) activity.findViewById(R.id.height)).setText("30");
        activity.findViewById(R.id.save).performClick();
        BufferedImage sized = ImageIO.read(saved());
        assertEquals(50, sized.getWidth());
        assertEquals(30, sized.getHeight());
    }

    @Test
    public void sizeRefusesEmptyOrZero() throws Exception {
        SetsizeActivity activity = open(SetsizeActivity.class, R.id.setsizely);
        activity.findViewById(R.id.save).performClick();
        assertEquals("请输入正确的宽高", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the zero-height check see a new toast, not the one from the
        // empty fields.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.width)).setText("50");
        ((EditText) activity.findViewById(R.id.height)).setText("0");
        activity.findViewById(R.id.save).performClick();
        assertEquals("请输入正确的宽高", ShadowToast.getTextOfLatestToast());
    }
}
