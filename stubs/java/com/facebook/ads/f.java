/*
 * Stand-in for the Facebook Audience Network SDK's banner sizes (a: 50 dp high, c: 90 dp high).
 * The SDK is an ad service and is not rebuilt here.
 */
package com.facebook.ads;

public class f {
    public static final f a = new f(50);
    public static final f c = new f(90);

    public final int height;

    private f(int height) {
        this.height = height;
    }
}
