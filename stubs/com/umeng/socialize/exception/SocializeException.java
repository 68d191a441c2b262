/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no registry serves here:
 * the error a sign-in reports.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
