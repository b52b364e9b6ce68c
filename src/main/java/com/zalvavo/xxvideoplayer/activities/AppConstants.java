/*
 * Holds the ad placement IDs used by the banner and interstitial ads, plus the store link that the
 * video list appends to shared text, and a developer-page link.
 */
package com.zalvavo.xxvideoplayer.activities;

public class AppConstants {

    public static final String FB_BANNER_PUB_ID = "YOUR_BANNER_PLACEMENT_ID";
    public static final String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static final String FB_NATIVE_AD_PUB_ID = "YOUR_NATIVE_PLACEMENT_ID";

    public static String app = "https://play.google.com/store/apps/details?id=com.zalvavo.xxvideoplayer";
    public static String More_Apps= "https://play.google.com/store/apps/developer?id=SampleStudio";

}
