/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no registry serves here:
 * the entity handed to SocializeClientListener.onComplete; SocialLoginProvider reads nothing of it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
