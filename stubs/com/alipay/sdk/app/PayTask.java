/*
 * Stand-in for the Alipay SDK's payment call, a billing service that no registry serves here.
 * It pays nothing: every order answers unpaid (resultStatus 4000, a failure), unless a test's own
 * call has set the answer for the next order.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String PAID = "9000";
    public static final String CANCELLED = "6001";
    public static final String FAILED = "4000";

    private static String nextStatus;
    private static String nextMemo;

    public PayTask(Activity activity) {
    }

    /** A test's own call: how the next order is answered. */
    public static void answerNext(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    /**
     * Answers at once from the static fields, whereas Alipay's payV2 hands the order to Alipay and
     * blocks until the buyer finishes.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", nextStatus == null ? FAILED : nextStatus);
        result.put("memo", nextStatus == null ? "no Alipay here" : nextMemo);
        result.put("result", orderInfo);
        nextStatus = null;
        nextMemo = null;
        return result;
    }
}
