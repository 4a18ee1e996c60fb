/*
 * Checks the membership screen, opened from the main screen's member tab and ready once its list
 * holds three package rows. It covers prices and discounts per selected row and the countdown for
 * guests and registered users. It also covers the terms, network and login gates before paying,
 * Alipay and WeChat payment, and the back-key retention dialog. Its static helpers serve other
 * tests too: login makes a new backend user, ioJobs counts scheduled Rx actions, settle waits for
 * them and noPackages empties price replies. ioJobs and noPackages install global RxJavaHooks,
 * which the @After method resets along with the Alipay paid answer.
 */
package com.elredor.passportphoto.view.sonview.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.entity.MemberPricessBean;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.activity.MainActivity;
import com.elredor.passportphoto.view.sonview.my.login.OneKeyLoginActivity;
import com.elredor.passportphoto.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;
import rx.plugins.RxJavaHooks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The membership screen: packages, countdowns, the pay gates, both ways to pay, back. */
@RunWith(RobolectricTestRunner.class)
public class MembersActivityTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    @After
    public void unpaid() {
        PayTask.answerPaidForTest(false);
        RxJavaHooks.reset();
    }

    /** Logs a new user in through the backend and keeps the token as the app does. */
    public static void login() throws Exception {
        // The phone is 138 plus nanoTime modulo 100000000, so each call is a new user. A remainder
        // of 56789012 gives 13856789012, while a small remainder gives a shorter number because
        // nothing is zero-padded.
        String r = TestServer.call("POST", "api/login", "joinType=73&phone=138" + System.nanoTime() % 100000000);
        // The token is cut from the JSON reply with a regex; if no token matches, replaceAll
        // leaves the whole reply unchanged and that is stored.
        SharedUtil.putString("userID", r.replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
    }

    static MembersActivity open() throws Exception {
        return screen().get();
    }

    /**
     * Returns the controller, not the activity, so tests can pause and resume the screen.
     */
    static ActivityController<MembersActivity> screen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_member).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<MembersActivity> screen = Robolectric.buildActivity(MembersActivity.class, intent).setup();
        // The package rows arrive asynchronously from the server, so the screen counts as ready
        // only once all three are bound.
        TestServer.idleUntil(() -> rows(screen.get()).getChildCount() == 3);
        return screen;
    }

    static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.rl);
    }

    static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns the latest dialog; tests that expect a gate toast instead ignore it.
     */
    static Dialog pay(Activity a) {
        a.findViewById(R.id.openmember).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Counts the app's background (Rx) jobs that have not yet finished. */
    public static AtomicInteger ioJobs() {
        AtomicInteger busy = new AtomicInteger();
        // Every scheduled action counts up when it is scheduled and down after it has run, so zero
        // means every job scheduled so far has finished.
        RxJavaHooks.setOnScheduleAction(act -> {
            busy.incrementAndGet();
            return () -> {
                act.call();
                busy.decrementAndGet();
            };
        });
        return busy;
    }

    /** Waits until posted work and every background job it starts are done and handled. */
    public static void settle(AtomicInteger busy) throws Exception {
        // The first idle runs main-thread work that may schedule jobs, the wait lets those jobs
        // finish, and the second idle delivers the results they posted back.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.idleUntil(() -> busy.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes every price reply arrive with code 1 and no packages. */
    @SuppressWarnings("unchecked")
    public static void noPackages() {
        // Every observable's subscriber is wrapped, and only MemberPricessBean replies are
        // changed, by clearing their info list before forwarding. Errors and completion pass
        // straight through.
        RxJavaHooks.setOnObservableStart((observable, start) -> subscriber -> start.call(new Subscriber<Object>((Subscriber<Object>) subscriber) {
            public void onNext(Object reply) {
                if (reply instanceof MemberPricessBean) ((MemberPricessBean) reply).getInfo().clear();
                ((Subscriber<Object>) subscriber).onNext(reply);
            }

            public void onError(Throwable e) {
                ((Subscriber<Object>) subscriber).onError(e);
            }

            public void onCompleted() {
                ((Subscriber<Object>) subscriber).onCompleted();
            }
        }));
    }

    static long shownSeconds(Activity a) {
        // Reads the countdown "HH:mm:ss" as seconds, so "01:02:03" gives 3600 + 120 + 3 = 3723.
        String[] p = text(a.findViewById(R.id.datetimeid)).split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    @Test
    public void barOpensPairedPackagesTapSelectsAndInfoOpens() throws Exception {
        ActivityController<MembersActivity> screen = screen();
        MembersActivity a = screen.get();
        // Row 1 is the one-use package, yet the shown price and discount belong to the preselected
        // ￥38 package.
        assertEquals("1次制作", text(rows(a).getChildAt(1).findViewById(R.id.goodsname)));
        assertEquals("￥38", text(a.findViewById(R.id.pricetext)));
        assertEquals("已 优 惠 :￥30", text(a.findViewById(R.id.discountprice)));
        rows(a).getChildAt(2).performClick();
        assertEquals("￥85", text(a.findViewById(R.id.pricetext)));
        assertEquals("已 优 惠 :￥83", text(a.findViewById(R.id.discountprice)));
        // After a pause and resume the shown price goes back to ￥38, even though row 2 was tapped.
        screen.pause().resume();
        TestServer.idleUntil(() -> text(a.findViewById(R.id.pricetext)).equals("￥38"));
        a.findViewById(R.id.protocol).performClick();
        assertEquals("10次制作 ￥38", text(pay(a).findViewById(R.id.title)));
        // The user count must have at least five digits.
        assertTrue(text(a.findViewById(R.id.numberopentext)).matches("已超过\\d{5,}用户开通会员"));
        a.findViewById(R.id.picerbtton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.close).isShown());
        a.findViewById(R.id.vipPolicy).performClick();
        assertEquals("policy/vip.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.userPolicy).performClick();
        assertEquals("policy/user.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    static void assertCountdownEndsADayAfterRegistering(Activity a) throws Exception {
        // registertime is parsed in the default time zone and 86400000 ms, one day, is added; the
        // shown seconds may differ from this by up to 2.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("registertime")).getTime() + 86400000;
        assertEquals((end - System.currentTimeMillis()) / 1000.0, shownSeconds(a), 2);
    }

    @Test
    public void countdownEndsAtMidnightForGuestsAndADayAfterRegistering() throws Exception {
        // A guest counts down to the next local midnight.
        long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals((midnight - System.currentTimeMillis()) / 1000.0, shownSeconds(open()), 2);
        login();
        // The user info request is awaited through the Discount flag before the screen is opened
        // again.
        MainActivity.getUserInfo("73", () -> { });
        TestServer.idleUntil(() -> SharedUtil.getBoolean("Discount"));
        assertCountdownEndsADayAfterRegistering(open());
    }

    @Test
    public void termsNetworkAndLoginGateThePaymentAndLoginBringsTheDiscountCountdown() throws Exception {
        ActivityController<MembersActivity> screen = screen();
        MembersActivity a = screen.get();
        // The gates come in order: unchecked terms, then no active network, then the login check
        // inside the dialog.
        a.findViewById(R.id.openmember).performClick();
        assertEquals("请先勾选服务条例", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.protocol).performClick();
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pay(a);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        Dialog d = pay(a);
        assertTrue(d.findViewById(R.id.wxpay).isShown());
        // Without login, Alipay only toasts, while WeChat opens the one-key login screen.
        d.findViewById(R.id.zfbpay).performClick();
        assertEquals("请登录后在进行操作", ShadowToast.getTextOfLatestToast());
        pay(a).findViewById(R.id.wxpay).performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivity();
        assertEquals(OneKeyLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        OneKeyLoginActivity login = Robolectric.buildActivity(OneKeyLoginActivity.class, toLogin).setup().get();
        // The screen is paused during login, so its resume afterwards runs with the new user.
        screen.pause();
        ((EditText) login.findViewById(R.id.phone)).setText("139" + System.nanoTime() % 100000000);
        login.findViewById(R.id.login).performClick();
        TestServer.idleUntil(login::isFinishing);
        // Counting starts after login, so settle waits only for the jobs the resume schedules.
        AtomicInteger busy = ioJobs();
        screen.resume();
        settle(busy);
        assertTrue(a.findViewById(R.id.datetimeid).isShown());
        assertCountdownEndsADayAfterRegistering(a);
    }

    @Test
    public void noPackagesLeaveNothingToPay() throws Exception {
        noPackages();
        MembersActivity a = Robolectric.buildActivity(MembersActivity.class).setup().get();
        // The wait ends at the first toast the screen shows after loading.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        a.findViewById(R.id.protocol).performClick();
        a.findViewById(R.id.openmember).performClick();
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayUnpaidChangesNothingPaidRefreshesAndCloses() throws Exception {
        AtomicInteger busy = ioJobs();
        login();
        MembersActivity a = open();
        rows(a).getChildAt(2).performClick();
        a.findViewById(R.id.protocol).performClick();
        Dialog d = pay(a);
        // Row 2's package, 30 uses at ￥85, is the one offered.
        assertEquals("30次制作 ￥85", text(d.findViewById(R.id.title)));
        d.findViewById(R.id.zfbpay).performClick();
        // One "msp" log line marks the Alipay call; it is unpaid by default, so the screen stays
        // open after settling.
        TestServer.idleUntil(() -> ShadowLog.getLogsForTag("msp").size() == 1);
        settle(busy);
        assertFalse(a.isFinishing());
        PayTask.answerPaidForTest(true);
        pay(a).findViewById(R.id.zfbpay).performClick();
        TestServer.idleUntil(a::isFinishing);
    }

    @Test
    public void wechatPrepaysAtItsPriceAndAPaidResponseCloses() throws Exception {
        login();
        MembersActivity a = open();
        rows(a).getChildAt(2).performClick();
        a.findViewById(R.id.protocol).performClick();
        pay(a).findViewById(R.id.wxpay).performClick();
        // No WeChat client exists under Robolectric, so the prepay ends in this toast. The success
        // response is then delivered through WXEntryActivity, where errCode 0 means paid.
        TestServer.idleUntil(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        TestServer.idleUntil(a::isFinishing);
    }

    @Test
    public void backShowsTheRetentionDialogOnceThenCloses() throws Exception {
        MembersActivity a = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the retention dialog; once that dialog is closed, the second
        // back finishes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.findViewById(R.id.close).performClick();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
