/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no registry serves here:
 * the service's configuration. No SSO handler is registered, so getSsoHandler gives null.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
