/*
 * Checks how SocialLoginProvider turns UMSocialService's authorization and profile answers into
 * the uid, name, avatar and gender it hands to its listener, and how it reports deleting an
 * authorization. The service answers synchronously from static accounts, so outcome holds the
 * result as soon as a call returns. @After clears those accounts.
 */
package mobi.brisatia.mobile.sdk.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginProviderTest {

    /**
     * onStart writes nothing, so if no other callback fires, this keeps the previous call's
     * result.
     */
    String outcome;

    final SocialLoginProvider.OnAuthListener auth = new SocialLoginProvider.OnAuthListener() {
        public void onStart(int platform) {
        }

        public void onError(int platform, String message) {
            outcome = "error " + message;
        }

        public void onSuccess(int platform, String[] datas) {
            outcome = Arrays.toString(datas);
        }

        public void onCancel(int platform) {
            outcome = "cancel";
        }
    };

    final SocialLoginProvider.OnDeleteOauthListener delete = new SocialLoginProvider.OnDeleteOauthListener() {
        public void onStart(int sns) {
        }

        public void onSuccess(int sns) {
            outcome = "deleted " + sns;
        }

        public void onError(int sns) {
            outcome = "not deleted " + sns;
        }
    };

    @After
    public void noAccounts() {
        UMSocialService.clearAccounts();
    }

    /**
     * Takes alternating keys and values. An odd count throws at pairs[i + 1], and no arguments
     * give an empty map.
     */
    static Map<String, Object> profile(String... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    String login(SHARE_MEDIA platform, int sns, String uid, Map<String, Object> profile) {
        UMSocialService.registerAccount(platform, uid, profile);
        // The service is new, but it reads the static accounts registered just above; the context
        // passed is null.
        new SocialLoginProvider(new UMSocialService()) {
        }.thirdLogin(null, sns, auth);
        return outcome;
    }

    @Test
    public void eachPlatformsProfileGivesUidNameAvatarAndGender() {
        // QQ keeps the authorized uid, and "女" comes out as "2".
        assertEquals("[q1, Lin, q.png, 2]", login(SHARE_MEDIA.QQ, SocialLoginProvider.QQ, "q1",
                profile("screen_name", "Lin", "profile_image_url", "q.png", "gender", "女")));
        // For WEIXIN, the profile's openid replaces the authorized uid "w1", and sex "1" passes
        // through.
        assertEquals("[open1, Wei, w.png, 1]", login(SHARE_MEDIA.WEIXIN, SocialLoginProvider.WEIXIN, "w1",
                profile("openid", "open1", "nickname", "Wei", "headimgurl", "w.png", "sex", "1")));
        // For SINA, the profile's own "uid" replaces "s1", and gender "0" comes out as "2".
        assertEquals("[s2, Sun, s.png, 2]", login(SHARE_MEDIA.SINA, SocialLoginProvider.SINA, "s1",
                profile("uid", "s2", "screen_name", "Sun", "profile_image_url", "s.png", "gender", "0")));
    }

    @Test
    public void emptyUidOrMissingProfileIsAnError() {
        // An empty uid fails at authorization even though the service completes it. A null profile
        // makes the service answer 404, which fails at the profile step.
        assertEquals("error user_thirdlogin_auth_fail", login(SHARE_MEDIA.QQ, SocialLoginProvider.QQ, "", profile()));
        assertEquals("error user thirdlogin getuser fail", login(SHARE_MEDIA.QQ, SocialLoginProvider.QQ, "q1", null));
    }

    @Test
    public void deleteOauthSucceedsOnlyWith200() {
        new SocialLoginProvider(new UMSocialService()) {
        }.deleteOauth(null, SocialLoginProvider.SINA, delete);
        // The service answers 200 here, and the listener receives the SINA constant, 4.
        assertEquals("deleted 4", outcome);
        new SocialLoginProvider(new UMSocialService() {
            @Override
            public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
                listener.onComplete(500, new SocializeEntity());
            }
        }) {
        }.deleteOauth(null, SocialLoginProvider.WEIXIN, delete);
        // A 500 status must lead to onError, which receives the WEIXIN constant, 8.
        assertEquals("not deleted 8", outcome);
    }
}
