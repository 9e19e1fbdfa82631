/*
 * Stand-in for the Facebook Audience Network SDK's ad error. The SDK is an ad service and is not
 * rebuilt here.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
