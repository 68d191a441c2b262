/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no registry serves here:
 * the platforms that SocialLoginProvider signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN
}
