/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no registry serves here:
 * its logger, handing on to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
