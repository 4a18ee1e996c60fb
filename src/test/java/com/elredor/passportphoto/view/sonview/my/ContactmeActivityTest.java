/*
 * Checks the contact screen, opened from the main screen's contact tab once the app has stored its
 * contact settings. Policy rows and the online service row open WebViewActivity pages, whose
 * titles and addresses are checked against ApiRetrofit.baseUrl. Online service first asks for
 * permissions with request code 111 and opens its page only once they are granted. QQ and e-mail
 * values are copied to the clipboard. Values written straight into SharedUtil hide rows, or make
 * copying and online service fail.
 */
package com.elredor.passportphoto.view.sonview.my;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.activity.MainActivity;
import com.elredor.passportphoto.view.main.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Contact screen: policy pages, online service, QQ and e-mail rows, hidden rows and empty values. */
@RunWith(RobolectricTestRunner.class)
public class ContactmeActivityTest {
    /**
     * The three rows whose visibility follows the flags set in hiddenRowsAndEmptyValues.
     */
    private static final int[] ROWS = {R.id.onlineservicely, R.id.qqly, R.id.emailly};

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /** Starts the app, waits for its contact settings and opens the contact screen from the bar. */
    private static ContactmeActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The contact screen reads its settings from SharedUtil, so the tab is tapped only after
        // the app has stored "361str".
        TestServer.idleUntil(() -> SharedUtil.getString("361str") != null);
        main.findViewById(R.id.tab_contact).performClick();
        return Robolectric.buildActivity(ContactmeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Builds the page the screen started and checks its title and loaded address. */
    private static void assertPage(Activity from, String title, String path) {
        // Consumes the next started activity, so each click that opens a page needs exactly one
        // assertPage.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(ApiRetrofit.baseUrl() + path, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void policiesOpenTitledWithAppName() throws Exception {
        ContactmeActivity contact = open();
        contact.findViewById(R.id.policy).performClick();
        assertPage(contact, "证件照用户协议", "policy/user.html");
        contact.findViewById(R.id.privacyPolicy).performClick();
        assertPage(contact, "证件照隐私政策", "policy/privacy.html");
    }

    @Test
    public void onlineServiceOpensAfterStoragePermission() throws Exception {
        ContactmeActivity contact = open();
        contact.findViewById(R.id.onlineservicebtton).performClick();
        // Without the permission, the request appears as a started ACTION_REQUEST_PERMISSIONS
        // intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(contact).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(contact).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED for both permissions, and the screen starts
        // nothing.
        contact.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{-1, -1});
        assertNull(shadowOf(contact).getNextStartedActivity());

        // The grant is recorded in the shadow application so later permission checks pass; 0 is
        // PERMISSION_GRANTED.
        shadowOf(contact.getApplication()).grantPermissions(request.requestedPermissions);
        contact.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{0, 0});
        assertPage(contact, "在线客服", "service.html?from=app&lang=zh");
        // With the grant in place, a second tap opens the page without another request.
        contact.findViewById(R.id.onlineservicebtton).performClick();
        assertPage(contact, "在线客服", "service.html?from=app&lang=zh");
    }

    @Test
    public void qqAndEmailShownAndCopied() throws Exception {
        ContactmeActivity contact = open();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // These are the contact values the test backend serves; the loop checks each shown value
        // and then its copy button in turn.
        String[] values = {"2853106497", "kefu@passportphoto.example"};
        int[][] views = {{R.id.qqnumber, R.id.qqcopy}, {R.id.emailnumber, R.id.emailcopy}};
        for (int i = 0; i < 2; i++) {
            assertEquals(values[i], ((TextView) contact.findViewById(views[i][0])).getText().toString());
            contact.findViewById(views[i][1]).performClick();
            // A copy shows a success toast and leaves the value as the clipboard's first item.
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
            assertEquals(values[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void hiddenRowsAndEmptyValues() {
        // The values are set directly in SharedUtil before each screen is built, and no
        // MainActivity is started; the flags are true first, and the values are empty.
        for (String id : new String[]{"361", "362", "363"}) {
            SharedUtil.putBoolean(id, true);
            SharedUtil.putString(id + "str", "");
        }
        ContactmeActivity hidden = Robolectric.buildActivity(ContactmeActivity.class).setup().get();
        for (int row : ROWS) {
            assertEquals(View.GONE, hidden.findViewById(row).getVisibility());
        }
        // Only the flags turn false and the empty strings stay, so the rows show but each action
        // fails.
        for (String id : new String[]{"361", "362", "363"}) {
            SharedUtil.putBoolean(id, false);
        }
        ContactmeActivity contact = Robolectric.buildActivity(ContactmeActivity.class).setup().get();
        for (int row : ROWS) {
            assertEquals(View.VISIBLE, contact.findViewById(row).getVisibility());
        }
        contact.findViewById(R.id.qqcopy).performClick();
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.onlineservicebtton).performClick();
        assertEquals("在线客服系统故障", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.emailcopy).performClick();
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
        // The failing online service tap starts no page.
        assertNull(shadowOf(contact).getNextStartedActivity());
    }
}
