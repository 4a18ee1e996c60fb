/*
 * Tests SizedetailsActivity as reached from the first home tile. It covers the spec text and
 * auto-turning banner, redirection to OneKeyLoginActivity while logged out, and the price dialog
 * for users without credits. It also follows the album and camera paths through permission
 * dialogs, PreviewActivity and a server check. Users are created on TestServer by user(), and
 * being logged in means the token is stored under userID in SharedUtil. loggedIn waits for
 * registertime, which appears once the screen has loaded that user. Agreement dialogs are accepted
 * through agree(), and results from other activities are handed back with receiveResult on the
 * shadow.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.activity.MainActivity;
import com.elredor.passportphoto.view.main.fragment.Camera4Activity;
import com.elredor.passportphoto.view.sonview.my.MembersActivityTest;
import com.elredor.passportphoto.view.sonview.my.login.OneKeyLoginActivity;
import com.elredor.passportphoto.view.sonview.tool.ToolActivitiesTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import rx.plugins.RxJavaHooks;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Size details from the home tab: spec and banner, login and credit gates, album and camera up to the check. */
@RunWith(RobolectricTestRunner.class)
public class SizedetailsActivityTest {
    /**
     * The two storage permissions, in the order the album test passes them with request code 111.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /**
     * Resets RxJavaHooks after each test so that any hook installed during one test does not carry
     * over into the next.
     */
    @After
    public void hooks() {
        RxJavaHooks.reset();
    }

    /** A new user on the server, with one credit bought the way the app orders it when paid. */
    static String user(boolean paid) throws Exception {
        // The phone is 1 followed by nanoTime modulo 10^10, so each call almost surely registers a
        // new user and gets that user's token.
        String token = new JSONObject(TestServer.call("POST", "api/login", "joinType=73&phone=1" + System.nanoTime() % 10000000000L)).getString("token");
        if (paid) {
            // The order is posted with the fields shown, and only the part of the returned order
            // string before the first & is sent to api/notify.
            String order = new JSONObject(TestServer.call("POST", "api/alipay", "joinType=73&userToken=" + token + "&goodsId=2&total_amount=6&dayNum=1")).getString("orderString");
            TestServer.call("POST", "api/notify", order.substring(0, order.indexOf('&')));
        }
        return token;
    }

    /** A white w×h picture with a dark subject in its middle. */
    static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // The dark block is w/2 by h/2, a quarter of the pixels, so w*h/4 values fill it; stride
        // w/2 and offset (w/4, h/4) centre it. For 300×400 that is a 150×200 block starting at
        // (75, 100).
        int[] dark = new int[w * h / 4];
        Arrays.fill(dark, Color.DKGRAY);
        b.setPixels(dark, 0, w / 2, w / 4, h / 4, w / 2, h / 2);
        return b;
    }

    static String file(Bitmap b) throws Exception {
        // Saved as a JPEG at quality 90 in a temp file, and the path is returned, which is the
        // form passed to startm and to the gallery cursor.
        File f = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /**
     * Builds a new MainActivity and taps sizeone, so the intent carries the spec of the first size
     * tile.
     */
    private static Intent fromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sizeone).performClick();
        return next(shadowOf(main), SizedetailsActivity.class);
    }

    private static SizedetailsActivity loggedIn(boolean paid) throws Exception {
        SharedUtil.putString("userID", user(paid));
        SizedetailsActivity a = Robolectric.buildActivity(SizedetailsActivity.class, fromHome()).setup().get();
        TestServer.idleUntil(() -> SharedUtil.getString("registertime") != null);
        return a;
    }

    /**
     * Consumes the next started activity and fails unless it targets the given screen.
     */
    private static Intent next(ShadowActivity s, Class<?> screen) {
        Intent i = s.getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Taps agree on the latest dialog and returns that dialog, so a caller can read its text or
     * tell it apart from a later one.
     */
    private static Dialog agree() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.agree).performClick();
        return d;
    }

    private static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.content)).getText().toString();
    }

    /** Opens the preview the details screen asked for, taps use or retake, and hands its result back. */
    private static void preview(SizedetailsActivity a, Intent started, int button) {
        // The preview is built from the very intent the details screen started. Its result is
        // delivered back to a against that same request, as the framework would on return.
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        p.findViewById(button).performClick();
        shadowOf(a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void showsSpecAndTurningBannerAndSendsLoggedOutTapsToLogin() {
        SizedetailsActivity a = Robolectric.buildActivity(SizedetailsActivity.class, fromHome()).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.tv_sign_in, R.id.size, R.id.pixel, R.id.print}) {
            shown.append(((TextView) a.findViewById(id)).getText()).append(' ');
        }
        assertEquals("一寸照（无纸质） 25×35mm 295×413px 300DPI ", shown.toString());
        // The banner's first child holds its pages; five are expected, with only the first visible
        // at the start.
        ViewGroup pages = (ViewGroup) ((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(5, pages.getChildCount());
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        // Advancing the main looper by five seconds must turn the banner to its second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
        assertNotEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        // The banner page, album and camera must each send a logged-out user to
        // OneKeyLoginActivity with the same toast. The toast is reset first so a stale one can't
        // pass the check.
        for (View v : new View[]{pages.getChildAt(1), a.findViewById(R.id.album), a.findViewById(R.id.camera)}) {
            ShadowToast.reset();
            v.performClick();
            next(shadowOf(a), OneKeyLoginActivity.class);
            assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loginRefusesEmptyNumberThenStoresTokenAndDetailsLoadTheNewUserOnResume() throws Exception {
        ActivityController<SizedetailsActivity> details = Robolectric.buildActivity(SizedetailsActivity.class, fromHome()).setup();
        details.get().findViewById(R.id.album).performClick();
        OneKeyLoginActivity login = Robolectric.buildActivity(OneKeyLoginActivity.class, next(shadowOf(details.get()), OneKeyLoginActivity.class)).setup().get();
        // The details screen is paused while login is in front, so the later resume plays out like
        // a return from login.
        details.pause();
        login.findViewById(R.id.login).performClick();
        // With the phone field empty, login is refused with a toast and the activity stays open.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        String phone = "1" + System.nanoTime() % 10000000000L;
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.login).performClick();
        TestServer.idleUntil(login::isFinishing);
        // Logging in again with the same phone returns the same token, which must equal what the
        // app stored under userID.
        assertEquals(new JSONObject(TestServer.call("POST", "api/login", "joinType=73&phone=" + phone)).getString("token"), SharedUtil.getString("userID"));
        details.resume();
        // On resume the details screen loads the user, and registertime appearing marks that load.
        // A new user has 0 under vpnnumber.
        TestServer.idleUntil(() -> SharedUtil.getString("registertime") != null);
        assertEquals(0, SharedUtil.getInt("vpnnumber"));
    }

    @Test
    public void withoutCreditsAlbumAndCameraOpenThePriceDialog() throws Exception {
        SizedetailsActivity a = loggedIn(false);
        for (int id : new int[]{R.id.album, R.id.camera}) {
            a.findViewById(id).performClick();
            // The dialog appears only after a server answer, so the wait looks for the pay button
            // in the latest dialog. Dismissing and resetting ShadowDialog makes the next iteration
            // wait for a new dialog.
            TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.zfbpay) != null);
            assertEquals("10次制作 ￥38", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            ShadowDialog.reset();
        }
        // Neither button may start an activity for a user without credits.
        assertNull(shadowOf(a).getNextStartedActivity());
        // After MembersActivityTest.noPackages, the same tap must end in the maintenance toast
        // instead of the dialog.
        MembersActivityTest.noPackages();
        a.findViewById(R.id.album).performClick();
        TestServer.idleUntil(() -> "支付系统在维护".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void albumAsksStorageThenCheckedPictureUsesACreditAndOpensMaking() throws Exception {
        SizedetailsActivity a = loggedIn(true);
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.album).performClick();
        // Two agreement dialogs come before the storage request, which must use request code 111.
        agree();
        agree();
        assertEquals(111, sa.getLastRequestedPermission().requestCode);
        // Cleared so that only activities started after the permission result are seen.
        sa.clearNextStartedActivities();
        // When both permissions are denied, an AlertDialog appears whose positive button opens the
        // app's details settings. The click's work is queued, hence the idle before checking.
        a.onRequestPermissionsResult(111, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sa.getNextStartedActivity().getAction());
        // Permissions are granted on the shadow application before the granted result is
        // delivered, so a check of the actual permission state agrees with the result.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(111, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent gallery = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // First pick: a downloads uri from ToolActivitiesTest.download with no file written under
        // that name in this test. The screen must show an error toast and start nothing.
        sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(ToolActivitiesTest.download(a, "msf:7")));
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());
        assertNull(sa.getNextStartedActivity());
        String path = file(picture(300, 400));
        Uri uri = Uri.parse("content://gallery/7");
        // Second pick: a content uri whose cursor has one row, with the DATA column set to a real
        // JPEG path.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{path}});
        shadowOf(a.getContentResolver()).setCursor(uri, cursor);
        sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Intent preview = next(sa, PreviewActivity.class);
        // Type 1 marks a preview opened from the album; the camera test expects 2.
        assertEquals(1, preview.getIntExtra("type", 0));
        // Retake must reopen the gallery picker. Use goes on to an agreement dialog whose text
        // names the count 1.
        preview(a, preview, R.id.retake);
        assertEquals(Intent.ACTION_GET_CONTENT, sa.getNextStartedActivity().getAction());
        preview(a, preview, R.id.use);
        assertTrue(content(agree()).contains("为1次"));
        // Both conditions must hold before the intent is read: an activity has been started and
        // the credit count has fallen to 0.
        TestServer.idleUntil(() -> sa.peekNextStartedActivity() != null && SharedUtil.getInt("vpnnumber") == 0);
        Intent make = next(sa, MakesuccessActivity.class);
        // assertSame expects the identical spec object to reach MakesuccessActivity, and the
        // picked file path goes along under path.
        assertSame(a.getIntent().getSerializableExtra("date"), make.getSerializableExtra("date"));
        assertEquals(path, make.getStringExtra("path"));
    }

    @Test
    public void cameraPhotoOver1000PxIsShrunkAndItsVerdictShownAsProblem() throws Exception {
        SizedetailsActivity a = loggedIn(true);
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.camera).performClick();
        agree();
        // One agreement dialog precedes the camera permission request, which uses code 112.
        assertEquals(112, sa.getLastRequestedPermission().requestCode);
        sa.clearNextStartedActivities();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_GRANTED});
        Intent camera = next(sa, Camera4Activity.class);
        Camera4Activity c = Robolectric.buildActivity(Camera4Activity.class, camera).setup().get();
        Intent capture = shadowOf(c).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Camera4Activity asks for a capture into EXTRA_OUTPUT. The test writes a 2000×152 JPEG
        // into the cache file named by that uri's last segment, as a camera app would.
        try (OutputStream out = new FileOutputStream(new File(c.getCacheDir(), output.getLastPathSegment()))) {
            picture(2000, 152).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result intent is given, since the picture is read from the output file.
        // Camera4Activity must answer with result code 2, which is then forwarded to the details
        // screen.
        shadowOf(c).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(c).getResultCode());
        sa.receiveResult(camera, 2, shadowOf(c).getResultIntent());
        Intent preview = next(sa, PreviewActivity.class);
        // Type 2 marks a camera preview; retake must start Camera4Activity again.
        assertEquals(2, preview.getIntExtra("type", 0));
        preview(a, preview, R.id.retake);
        next(sa, Camera4Activity.class);
        preview(a, preview, R.id.use);
        Dialog consume = agree();
        // Waits for a dialog other than the agreement one and for credits at 0. The credit is
        // spent even though the check then reports a problem and no activity is started.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != consume && SharedUtil.getInt("vpnnumber") == 0);
        assertTrue(content(ShadowDialog.getLatestDialog()).contains("图片尺寸过小"));
        assertNull(sa.getNextStartedActivity());
    }
}
