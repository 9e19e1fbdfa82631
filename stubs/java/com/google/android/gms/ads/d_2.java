/*
 * Stand-in for the Google Mobile Ads SDK's ad request and its builder (a_2().a() builds one).
 * The SDK is an ad service and is not rebuilt here.
 */
package com.google.android.gms.ads;

public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
