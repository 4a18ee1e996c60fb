// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves.
// It never contacts anything: every payment ends unpaid (user cancelled), unless a test has
// called answerPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in. payV2 answers as Alipay does when the user cancels: resultStatus "6001". Only
 * a test can make it answer paid ("9000"), with a result that names the order's out_trade_no.
 */
public class PayTask {

    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: whether later payments answer paid.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "处理成功");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                    + outTradeNo(orderInfo) + "\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }

    /**
     * The out_trade_no value of a "k=v&k=v" order string, or "" when it has none.
     */
    private static String outTradeNo(String orderInfo) {
        if (orderInfo == null) {
            return "";
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("out_trade_no")) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }
}
