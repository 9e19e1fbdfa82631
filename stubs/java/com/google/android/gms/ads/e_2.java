/*
 * Stand-in for the Google Mobile Ads SDK's ad size; a is the standard 320x50 banner.
 * The SDK is an ad service and is not rebuilt here.
 */
package com.google.android.gms.ads;

public class e_2 {
    public static final e_2 a = new e_2(320, 50);

    public final int width;
    public final int height;

    public e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
