/*
 * Callback for the outcome of a payment, with one method each for success, failure and cancel,
 * each given a code and a message.
 */
package mobi.brisatia.mobile.sdk.pay;

/**
 * 支付结果回调处理
 */
public interface OnPayResultListener {
    void onSuccess(String code, String message);

    void onFailuire(String code, String message);

    void onCancel(String code, String message);
}
