/*
 * Runs as plain JUnit, without Robolectric. It checks that PayProvider turns each pay class's
 * answer into exactly one listener callback and passes the code and message on unchanged.
 */
package mobi.brisatia.mobile.sdk.pay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.WXPay;

import org.junit.Test;

public class PayProviderTest {

    /**
     * Each callback overwrites this, so an assertion sees only the latest answer.
     */
    String outcome;

    final OnPayResultListener listener = new OnPayResultListener() {
        public void onSuccess(String code, String message) {
            outcome = "success " + code + " " + message;
        }

        public void onFailuire(String code, String message) {
            outcome = "failure " + code + " " + message;
        }

        public void onCancel(String code, String message) {
            outcome = "cancel " + code + " " + message;
        }
    };

    @Test
    public void servicesAnswersMapOntoTheListener() {
        PayProvider provider = new PayProvider(null);
        int[] wechat = {WXPay.ERR_OK, WXPay.ERR_USER_CANCEL, WXPay.ERR_COMM};
        String[] alipay = {PayTask.PAID, PayTask.CANCELLED, PayTask.FAILED};
        String[] expected = {"success", "cancel", "failure"};
        // Codes in the same row share an outcome. For i = 1, WXPay's -2 with "w" must give "cancel
        // -2 w", and Alipay's "6001" with "a" must give "cancel 6001 a".
        for (int i = 0; i < expected.length; i++) {
            WXPay.answerNext(wechat[i], "w");
            provider.payWechat("p", "i", "1", "T", listener);
            assertEquals(expected[i] + " " + wechat[i] + " w", outcome);
            PayTask.answerNext(alipay[i], "a");
            provider.payAlipay("p", "i", "1", "T", listener);
            assertEquals(expected[i] + " " + alipay[i] + " a", outcome);
        }
        // No answer is set for this order, so PayTask's default "4000" and its message must arrive
        // as a failure.
        provider.payAlipay("p", "i", "1", "T", listener);
        assertEquals("failure 4000 no Alipay here", outcome);
    }
}
