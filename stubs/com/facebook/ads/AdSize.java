/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry serves.
 * No ad is ever filled: every load reports an error to its listener.
 */
package com.facebook.ads;

public class AdSize {

    /** The 50 dp high banner. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
