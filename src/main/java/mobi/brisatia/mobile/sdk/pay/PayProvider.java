/*
 * Runs one WeChat or Alipay payment for the given activity and turns each SDK's result into
 * exactly one OnPayResultListener call through report. Both pay methods call the SDK and then the
 * listener in sequence, on the caller's thread.
 */
package mobi.brisatia.mobile.sdk.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.WXPay;

import java.util.Map;

/**
 * 微信支付、支付宝支付：支付一个订单，结果交给OnPayResultListener
 */
public class PayProvider {

    private Activity activity;

    public PayProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * 微信支付
     */
    public void payWechat(String productName, String productIntro, String price, String trade_num, OnPayResultListener listener) {
        WXPay wxPay = new WXPay(activity);
        int code = wxPay.pay(trade_num, productName, productIntro, price);
        report(code == WXPay.ERR_OK, code == WXPay.ERR_USER_CANCEL, String.valueOf(code), wxPay.errStr, listener);
    }

    /**
     * 支付宝支付
     */
    public void payAlipay(String productName, String productIntro, String price, String trade_num, OnPayResultListener listener) {
        // Fields are joined as key=value pairs; trade T1, product Cake, intro Box and price 9.9
        // give out_trade_no=T1&subject=Cake&body=Box&total_amount=9.9.
        String orderInfo = "out_trade_no=" + trade_num + "&subject=" + productName + "&body=" + productIntro + "&total_amount=" + price;
        Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
        String status = result.get("resultStatus");
        report(PayTask.PAID.equals(status), PayTask.CANCELLED.equals(status), status, result.get("memo"), listener);
    }

    /**
     * Exactly one callback fires: paid wins over cancelled, and every other outcome counts as
     * failure. Each callback gets the SDK's code as a string along with its message.
     */
    private static void report(boolean paid, boolean cancelled, String code, String message, OnPayResultListener listener) {
        if (paid) {
            listener.onSuccess(code, message);
        } else if (cancelled) {
            listener.onCancel(code, message);
        } else {
            listener.onFailuire(code, message);
        }
    }
}
