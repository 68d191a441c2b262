/*
 * Stand-in for the WeChat Pay SDK, a billing service that no registry serves here. It answers the
 * pay call itself, with no callback activity, and pays nothing: every order answers unpaid
 * (ERR_COMM, a failure), unless a test's own call has set the answer for the next order.
 */
package com.tencent.mm.opensdk.modelpay;

import android.content.Context;

public class WXPay {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    private static Integer nextCode;
    private static String nextMessage;

    public int errCode;
    public String errStr;

    public WXPay(Context context) {
    }

    /** A test's own call: how the next order is answered. */
    public static void answerNext(int code, String message) {
        nextCode = code;
        nextMessage = message;
    }

    public int pay(String outTradeNo, String body, String detail, String totalFee) {
        errCode = nextCode == null ? ERR_COMM : nextCode;
        errStr = nextCode == null ? "no WeChat Pay here" : nextMessage;
        nextCode = null;
        nextMessage = null;
        return errCode;
    }
}
