/*
 * Stand-in for Umeng's social sign-in service (com.umeng.socialize), which no registry serves
 * here. There is no sign-in service: every platform answers "no sign-in service here", unless a
 * test's own call has registered an account (a uid and a profile) for it; then it answers as the
 * service would, with that uid and, at status 200, that profile.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    public static final String NO_SERVICE = "no sign-in service here";
    public static final int STATUS_OK = 200;
    public static final int STATUS_NO_ACCOUNT = 404;

    private static final Map<SHARE_MEDIA, String> uids = new HashMap<SHARE_MEDIA, String>();
    private static final Map<SHARE_MEDIA, Map<String, Object>> profiles = new HashMap<SHARE_MEDIA, Map<String, Object>>();

    private final SocializeConfig config = new SocializeConfig();

    /** A test's own call: the account that this platform signs in with from now on. */
    public static void registerAccount(SHARE_MEDIA platform, String uid, Map<String, Object> profile) {
        uids.put(platform, uid);
        profiles.put(platform, profile);
    }

    /** A test's own call: back to no sign-in service. */
    public static void clearAccounts() {
        uids.clear();
        profiles.clear();
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        if (!uids.containsKey(platform)) {
            listener.onError(new SocializeException(NO_SERVICE), platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("uid", uids.get(platform));
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> profile = profiles.get(platform);
        listener.onComplete(profile == null ? STATUS_NO_ACCOUNT : STATUS_OK, profile);
    }

    /**
     * Always reports 200 and leaves the registered account in place, whereas Umeng's service
     * revokes the platform's stored authorization.
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_OK, new SocializeEntity());
    }
}
