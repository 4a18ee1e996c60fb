/*
 * Robolectric tests that start the local server and a fresh MainActivity before each test, then
 * drive Showdiog, Showbuffer and ToastUtil against that activity. The shared listener records each
 * callback as a letter, 'd' for determine and 'c' for onCancel, so a test can assert the order of
 * callbacks as one string. Dialogs are found with ShadowDialog.getLatestDialog, so each check runs
 * before the next dialog is shown. Timed behaviour is awaited with TestServer.idleUntil, which
 * advances the main looper.
 */
package com.elredor.passportphoto.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.view.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Showdiog's prompts on the main screen (button routing, coloured span, staged loader, padding),
 * Showbuffer's loading dialogs and ToastUtil's long toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowdiogTest {
    private Activity activity;
    /**
     * JUnit creates a new test object for each test method, so showdiog and calls start fresh
     * every time.
     */
    private final Showdiog showdiog = new Showdiog();
    private final StringBuilder calls = new StringBuilder();
    private final Showdiog.OnClickListeners listener = new Showdiog.OnClickListeners() {
        @Override
        public void determine() {
            calls.append('d');
        }

        @Override
        public void onCancel() {
            calls.append('c');
        }
    };

    @Before
    public void start() throws Exception {
        // TestServer.start returns at once when the port already accepts connections, so only the
        // first test launches the server.
        TestServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the button of the latest dialog and checks that the dialog closed. */
    private static void click(int button) {
        // Only the most recent dialog is inspected, which is why each show is followed directly by
        // its click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsReachTheListenerThenClose() {
        // Each of the five prompts is shown twice, once for agree and once for cancel, adding "dc"
        // per prompt, so together they give "dcdcdcdcdc".
        for (Runnable show : Arrays.<Runnable>asList(() -> showdiog.showtipsconsume(activity, listener),
                () -> showdiog.showtipsconsumejiance(activity, listener), () -> showdiog.showtipswatermark(activity, listener),
                () -> showdiog.showpermissioncamera(activity, listener), () -> showdiog.showpermissionexternal(activity, listener))) {
            show.run();
            click(R.id.agree);
            show.run();
            click(R.id.cancel);
        }
        // Agree on the feedback and refund prompts is expected to reach onCancel, which supplies
        // the two final 'c's.
        showdiog.showfeedback(activity, "已提交", listener);
        click(R.id.agree);
        showdiog.showrefundDialog(activity, listener);
        click(R.id.agree);
        assertEquals("dcdcdcdcdccc", calls.toString());
    }

    /** The text of the latest dialog's content that the colour span covers. */
    private static String coloured() {
        Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText();
        // Takes the first ForegroundColorSpan, so each content is checked for a single coloured
        // run.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void spanCoversTheCountAndTheProblem() {
        // Both consume prompts are expected to show the "vpnnumber" count as the coloured text, so
        // setting it to 12 makes "12" the span.
        SharedUtil.putInt("vpnnumber", 12);
        showdiog.showtipsconsume(activity, listener);
        assertEquals("12", coloured());
        showdiog.showtipsconsumejiance(activity, listener);
        assertEquals("12", coloured());
        showdiog.showtipsproblem(activity, "人脸模糊");
        assertEquals("人脸模糊", coloured());
    }

    @Test
    public void loaderRunsSixStagesThenClosesAndCancels() throws Exception {
        showdiog.showlodebuffer(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Records texts set after the watcher is attached. The first expected entry being the
        // upload message means the loader sets it on a later looper turn.
        List<String> stages = new ArrayList<>();
        ((TextView) dialog.findViewById(R.id.text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                stages.add(s.toString());
            }
        });
        // Each stage sleeps 1 to 3 s: wait in two halves to stay within idleUntil's limit.
        TestServer.idleUntil(() -> stages.size() >= 4);
        // The end of the loader is detected through the listener: it is expected to call onCancel
        // exactly once, leaving "c".
        TestServer.idleUntil(() -> calls.length() > 0);
        assertEquals(6, stages.size());
        assertEquals("上传数据,请稍后...", stages.get(0));
        // The third stage's count has to be exactly three digits.
        assertTrue(stages.get(2), stages.get(2).matches("已搜到\\d{3}个卫星信号,请稍后..."));
        assertEquals("查询成功", stages.get(5));
        assertFalse(dialog.isShowing());
        assertEquals("c", calls.toString());
    }

    @Test
    public void getnumberPadsToThreeDigits() {
        for (int i = 0; i < 500; i++) {
            String number = showdiog.getnumber();
            // The pattern accepts 001 to 099 and 100 but rejects 000. Over 500 draws this checks
            // zero-padding to three digits and a range of 1 to 100.
            assertTrue(number, number.matches("0\\d[1-9]|0[1-9]\\d|100"));
        }
    }

    @Test
    public void buffersAreAThirdOfTheScreenWideUntilClosed() {
        // Integer division: a 1080-pixel-wide screen gives 360, and the dialog window's width has
        // to equal that exactly.
        int third = activity.getResources().getDisplayMetrics().widthPixels / 3;
        // Both Showbuffer variants are checked in the same way, through the same alertDialog
        // field.
        for (Showbuffer buffer : Arrays.asList(new Showbuffer().showdialog(activity), new Showbuffer().showdialoggolden(activity))) {
            assertEquals(third, buffer.alertDialog.getWindow().getAttributes().width);
            buffer.closedialog();
            assertFalse(buffer.alertDialog.isShowing());
        }
    }

    @Test
    public void longToastShowsTheMessageThreeTimes() throws Exception {
        ToastUtil.showTextToas(activity, "照片已保存");
        // The message is expected as three successive toasts, so the wait ends when Robolectric
        // has counted three. The message is then read from the custom view of the last one.
        TestServer.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
        assertEquals("照片已保存", message.getText().toString());
    }
}
