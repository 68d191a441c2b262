/*
 * Drives sign-in and payment through the object MainActivity registers on its web view under
 * "myObj", and checks what reaches the page: a javascript: URL loaded into the web view, or a
 * toast. The SDK classes answer from static state that each test sets first with registerAccount
 * or answerNext. The account map is cleared after every test so that one test's sign-in can't leak
 * into the next.
 */
package com.quamenix.yituoguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.quamenix.yituoguan.config.AppUtils;
import com.tencent.mm.opensdk.modelpay.WXPay;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Login and payment asked for by the page, through the stand-ins as MainActivity creates them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    MainActivity activity;
    JavaScriptObject page;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper before the interface is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        page = (JavaScriptObject) shadowOf(activity.webView).getJavascriptInterface("myObj");
    }

    @After
    public void noAccounts() {
        UMSocialService.clearAccounts();
    }

    String lastUrl() {
        // Idles first so that work the page calls have posted, such as loading the reply URL or
        // showing a toast, has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void qqLoginHandsTheProfileToThePage() {
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put("screen_name", "Lin");
        profile.put("profile_image_url", "http://q/a.png");
        profile.put("gender", "男");
        UMSocialService.registerAccount(SHARE_MEDIA.QQ, "q1", profile);
        page.openThirdLogin("1");
        // The URL carries the registered uid, screen name and avatar, then '1' twice: once for the
        // "男" gender and once for the "1" the page passed.
        assertEquals("javascript:thirdLogin('q1','Lin','http://q/a.png','1','1')", lastUrl());
    }

    @Test
    public void loginWithoutServiceToasts() {
        page.openThirdLogin("2");
        lastUrl();
        assertEquals(UMSocialService.NO_SERVICE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrdersToastAndPaidOrderCallsPaySuccess() {
        page.payWechat("Care", "A month", "0.01", "T1", "2");
        // This is asserted before any idle. With no answer set, the failure toast is raised within
        // the call itself and carries the pay class's default message.
        assertEquals("no WeChat Pay here", ShadowToast.getTextOfLatestToast());
        page.payAlipay("Care", "A month", "0.01", "T1", "2");
        assertEquals("no Alipay here", ShadowToast.getTextOfLatestToast());
        assertFalse(lastUrl().startsWith("javascript:paySuccess"));

        // answerNext covers only the next order, which the pay call then clears. paySuccess gets
        // the order number and the call's last argument.
        PayTask.answerNext(PayTask.PAID, "paid");
        page.payAlipay("Care", "A month", "0.01", "T2", "2");
        assertEquals("javascript:paySuccess('T2','2')", lastUrl());
        WXPay.answerNext(WXPay.ERR_OK, "");
        page.payWechat("Care", "A month", "0.01", "T3", "1");
        assertEquals("javascript:paySuccess('T3','1')", lastUrl());
    }
}
