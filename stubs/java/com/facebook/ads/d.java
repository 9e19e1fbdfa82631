/*
 * Stand-in for the Facebook Audience Network SDK's ad listener: a(ad) loaded, a(ad, error) failed,
 * b(ad) clicked, c(ad) impression. The SDK is an ad service and is not rebuilt here.
 */
package com.facebook.ads;

public interface d {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
