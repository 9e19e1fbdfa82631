/*
 * Public fields mirror the reply's keys so the reply can be filled by field name. Data carries the
 * ad unit ids for each network, the Google to Facebook ratio, counts and delays, the position
 * settings and the update fields.
 */
package com.ralrimex.hisab.kitab.book.model;

import java.util.ArrayList;

/**
 * The config server's reply, read by DashActivity. status 1 or 2 is an accepted config, 3 disables
 * the account.
 */
public class AppUpdateResponse {
    public int status;
    public int adsDisabled;
    public Data data;

    public static class Data {
        public AdIds googleAds;
        public AdIds facebookAds;
        public AdRatio adRatio;
        public int rateUsCount;
        public int progressDelay;
        public int flipAdsDelay;
        public int disableRotation;
        public int showProgress;
        public int reloadAdView;
        public String interstitialPosition;
        public String directPosition;
        public String rotatePosition;
        public String showAdAfterDays;
        public int updateApp;
        public String updateUrl;
        public int versionCode;
        public ArrayList<AdItem> adList;
    }

    public static class AdIds {
        /**
         * Empty by default, so a missing id reads as an empty string rather than null.
         */
        public String bannerId = "";
        public String interstitialId = "";
        public String nativeId = "";
    }

    public static class AdRatio {
        public int googleRatio;
        public int facebookRatio;
    }
}
