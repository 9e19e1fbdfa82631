/*
 * Stand-in for the Facebook Audience Network SDK's ad type, handed to its listeners.
 * The SDK is an ad service and is not rebuilt here.
 */
package com.facebook.ads;

public interface Ad {
}
