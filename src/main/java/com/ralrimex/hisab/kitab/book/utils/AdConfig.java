/*
 * Holds app-wide static ad settings: default unit IDs, the preference key names under which unit
 * IDs and switches are stored, and an interval.
 */
package com.ralrimex.hisab.kitab.book.utils;

public class AdConfig {
    public static String defaultBannerId = "YOUR_BANNER_AD_UNIT_ID";
    public static String defaultInterstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String privacyPolicyUrl = "https://privacy-policy.example/";

    public static String bannerAdUnitId = "";
    public static String interstitialAdUnitId = "";
    public static String fbAdUnitId = "";

    /**
     * MyApplication.loadAd reads the banner unit ID under bannerIdKey and falls back to
     * defaultBannerId.
     */
    public static String bannerIdKey = "addUnitBannerId";
    public static String interstitialIdKey = "addUnitInterstitialId";
    public static String fbBannerIdKey = "addUnitFbBannerId";
    public static String fbInterstitialIdKey = "addUnitFbInterstitialId";
    public static String fbNativeAdKey = "FbNativeAd";
    public static String SKIP_INTERSTITIAL_KEY = "skip_interstitial";
    public static String disableAdKey = "disable_ad";
    public static String disableAccountKey = "disable_account";

    /**
     * 72,000,000 ms equals 20 hours.
     */
    public static int adIntervalMillis = 72000000;
}
