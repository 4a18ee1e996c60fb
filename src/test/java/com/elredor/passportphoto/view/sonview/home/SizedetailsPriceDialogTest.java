/*
 * Checks the photo-size details screen for a freshly logged-in user who has no credits. Tapping
 * album opens the price dialog, and the WeChat payment is seen only as an SDK send log; Alipay is
 * then made to report paid. The order number is cut from the Alipay log and posted twice to the
 * backend's notify endpoint. After a pause and resume the stored count is 10, and album opens a
 * dialog with an agree view instead of the price dialog. Login, job counting and settling come
 * from MembersActivityTest.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.sonview.my.MembersActivityTest;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;

import static org.junit.Assert.*;

/** The details screen without credits: its price dialog pays both ways; a notified paid order lets it through. */
@RunWith(RobolectricTestRunner.class)
public class SizedetailsPriceDialogTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    @After
    public void unpaid() {
        // Resetting both keeps the paid answer and the Rx hooks installed by ioJobs from reaching
        // later tests.
        PayTask.answerPaidForTest(false);
        RxJavaHooks.reset();
    }

    static Dialog offer(SizedetailsActivity a) throws Exception {
        a.findViewById(R.id.album).performClick();
        // The price dialog is recognised by its wxpay view, and the wait also requires it to be
        // showing.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wxpay) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void priceDialogPaysBothWaysAndANotifiedOrderCreditsOnce() throws Exception {
        MembersActivityTest.login();
        // Counting starts before the screen is built, so every job it schedules is tracked.
        AtomicInteger busy = MembersActivityTest.ioJobs();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SizedetailsActivity.class)
                .putExtra("date", new Gson().fromJson("{\"title\":\"一寸\"}", Phototypelistentity.DataBean.class));
        ActivityController<SizedetailsActivity> c = Robolectric.buildActivity(SizedetailsActivity.class, i).setup();
        SizedetailsActivity a = c.get();
        Dialog d = offer(a);
        assertEquals("10次制作 ￥38", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.wxpay).performClick();
        TestServer.idleUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq")));
        PayTask.answerPaidForTest(true);
        offer(a).findViewById(R.id.zfbpay).performClick();
        TestServer.idleUntil(() -> ShadowLog.getLogsForTag("msp").size() == 1);
        MembersActivityTest.settle(busy);
        // The greedy pattern keeps the last Z followed by digits in the log message, so a message
        // holding Z123 gives out_trade_no=Z123.
        String notice = "out_trade_no=" + ShadowLog.getLogsForTag("msp").get(0).msg.replaceAll(".*(Z\\d+).*", "$1");
        TestServer.call("POST", "api/notify", notice);
        // The same notice goes out twice, and the count of 10 checked below shows the order is
        // credited once, not 20.
        TestServer.call("POST", "api/notify", notice);
        // The pause and resume make the screen run its resume step, and settle then waits for the
        // jobs that step schedules.
        c.pause().resume();
        MembersActivityTest.settle(busy);
        assertEquals(10, SharedUtil.getInt("vpnnumber"));
        a.findViewById(R.id.album).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
    }
}
