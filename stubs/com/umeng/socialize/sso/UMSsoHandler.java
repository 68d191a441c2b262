/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no registry serves here:
 * a platform's single sign-on handler, which takes the sign-in app's activity result.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {

    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
