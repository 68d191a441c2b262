/*
 * Runs third-party login and authorization removal for three social platforms through a
 * UMSocialService supplied at construction. thirdLogin maps an integer platform code to a
 * SHARE_MEDIA value and starts OAuth verification. When that returns a non-empty uid, it chains
 * into getPlatformInfo, which fetches the user profile and turns it into a four-string array for
 * OnAuthListener.onSuccess. deleteOauth revokes authorization and reports to OnDeleteOauthListener
 * according to the returned status. The host Activity must forward its onActivityResult to
 * authorizeCallBack so that SSO handlers can finish the login flow.
 */
package mobi.brisatia.mobile.sdk.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.Map;

/**
 * 第三方登录
 */
public class SocialLoginProvider {

    /**
     * Codes that callers pass as sns to thirdLogin and deleteOauth. Any other value leaves
     * share_media null in both methods, and the controller is still called with that null.
     */
    public static final int SINA = 4;
    public static final int QQ = 6;
    public static final int WEIXIN = 8;
    private static final String TAG = "SocialLoginProvider";
    private UMSocialService mController;

    /**
     * Protected, so instances come only from subclasses or from the same package, which must
     * supply the controller used by every method.
     */
    protected SocialLoginProvider(UMSocialService controller) {
        this.mController = controller;
    }

    /**
     * 删除授权
     */
    public void deleteOauth(Context context, final int sns, final OnDeleteOauthListener onDeleteOauthListener) {
        SHARE_MEDIA share_media = null;
        // There is no default case, so an unmatched sns passes a null share_media to
        // mController.deleteOauth.
        switch (sns) {
            case WEIXIN:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case SINA:
                share_media = SHARE_MEDIA.SINA;
                break;
            case QQ:
                share_media = SHARE_MEDIA.QQ;
                break;
        }
        SocializeListeners.SocializeClientListener socializeClientListener = new SocializeListeners.SocializeClientListener() {
            @Override
            public void onStart() {
                if (onDeleteOauthListener != null)
                    onDeleteOauthListener.onStart(sns);
            }

            @Override
            public void onComplete(int status, SocializeEntity entity) {
                // Only status 200 counts as success; any other status goes to onError. The
                // listener always receives the caller's original sns code.
                if (status == 200) {
                    if (onDeleteOauthListener != null)
                        onDeleteOauthListener.onSuccess(sns);
                } else {
                    if (onDeleteOauthListener != null) {
                        onDeleteOauthListener.onError(sns);
                    }
                }
            }
        };
        mController.deleteOauth(context, share_media, socializeClientListener);
    }


    /**
     * 在调用第三方登录或者分享的Activity的onActivityResult里
     * <p/>
     * 调用要分享或者第三方登录的Activity里的onActivityResult在该Activity里调用该Activity的onActivityResult，必须要调用此函数
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // The handler is looked up by request code; when there is no handler, the result is
        // skipped.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微信，新浪微博，qq第三方登录
     */
    public void thirdLogin(final Context context, final int sns, final OnAuthListener onAuthListener) {
        SHARE_MEDIA share_media = null;
        switch (sns) {
            case WEIXIN:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case SINA:
                share_media = SHARE_MEDIA.SINA;
                break;
            case QQ:
                share_media = SHARE_MEDIA.QQ;
                break;
        }
        SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (onAuthListener != null) {
                    // platform.ordinal() is the enum position, not the SINA/QQ/WEIXIN constant, so
                    // OnAuthListener receives a different number than the one passed to
                    // thirdLogin.
                    onAuthListener.onStart(platform.ordinal());
                }
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                if (onAuthListener != null) {
                    onAuthListener.onError(platform.ordinal(), e.getMessage());
                }
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // A uid does not end the flow. onSuccess fires only after the second request in
                // getPlatformInfo completes. An empty or missing uid reports the error text
                // instead.
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    getPlatformInfo(context, platform, uid, onAuthListener);
                } else {
                    if (onAuthListener != null) {
                        onAuthListener.onError(platform.ordinal(), "user_thirdlogin_auth_fail");
                    }
                }

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (onAuthListener != null) {
                    onAuthListener.onCancel(platform.ordinal());
                }
            }
        };
        mController.doOauthVerify(context, share_media, umAuthListener);

    }

    /**
     * Requests the platform's user profile. On status 200 it fills datas as [id, name, avatar url,
     * gender], with gender normalized to "1" or "2".
     */
    private void getPlatformInfo(Context context, final SHARE_MEDIA platform, final String uid, final OnAuthListener onAuthListener) {
        SocializeListeners.UMDataListener umdataListener = new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> data) {
                Log.d(TAG, "status=" + status);
                if (status == 200) {
                    Log.d(TAG, "getPlatformInfo=" + data.toString());
                    // For a platform other than QQ, WEIXIN or SINA, all four elements stay null
                    // but are still passed to onSuccess.
                    String[] datas = new String[4];
                    if (SHARE_MEDIA.QQ == platform) {
                        // QQ takes its id from the uid in the auth bundle, not from the profile
                        // data.
                        datas[0] = uid;
                        // Each lookup calls toString on the map value, so a missing key throws
                        // NullPointerException inside this callback and no listener method is
                        // called.
                        datas[1] = data.get("screen_name").toString();
                        datas[2] = data.get("profile_image_url").toString();
                        // QQ returns gender as text. "男" maps to "1" and any other text, for
                        // example "女", maps to "2".
                        datas[3] = "男".equals(data.get("gender").toString()) ? "1" : "2";

                    } else if (SHARE_MEDIA.WEIXIN == platform) {
                        // WeChat uses openid as the id. Its sex value "1" stays "1", and any other
                        // value, for example "0", becomes "2".
                        datas[0] = data.get("openid").toString();
                        datas[1] = data.get("nickname").toString();
                        datas[2] = data.get("headimgurl").toString();
                        datas[3] = "1".equals(data.get("sex").toString()) ? "1" : "2";

                    } else if (SHARE_MEDIA.SINA == platform) {
                        datas[0] = data.get("uid").toString();
                        datas[1] = data.get("screen_name").toString();
                        datas[2] = data.get("profile_image_url").toString();
                        // Sina gender "1" stays "1", and anything else becomes "2".
                        datas[3] = "1".equals(data.get("gender").toString()) ? "1" : "2";
                    }

                    if (onAuthListener != null) {
                        onAuthListener.onSuccess(platform.ordinal(), datas);
                    }
                } else {
                    // A non-200 profile status reports an error with a fixed message, even though
                    // authorization itself succeeded.
                    if (onAuthListener != null) {
                        onAuthListener.onError(platform.ordinal(), "user thirdlogin getuser fail");
                    }
                }
            }
        };
        mController.getPlatformInfo(context, platform, umdataListener);
    }

    public interface OnAuthListener {
        /**
         * 启动
         */
        void onStart(int platform);

        /**
         * 错误
         */
        void onError(int platform, String message);

        /**
         * 完成提供方解析
         *
         * @param platform  平台
         * @param datas     数据  0. uid; 1. name;2. profile_image_url; 3.gender
         *                  users/show.json的性别,只有男或者没有填写资料返回是“1”,女的是“2”
         *                  sex.qq的标示为"男":"女"
         */
        void onSuccess(int platform, String[] datas);

        /**
         * 取消授权
         */
        void onCancel(int platform);
    }

    /**
     * Unlike OnAuthListener, each method here receives the caller's sns code unchanged rather than
     * an enum ordinal.
     */
    public interface OnDeleteOauthListener {
        void onStart(int sns);

        void onSuccess(int sns);

        void onError(int sns);
    }
}
