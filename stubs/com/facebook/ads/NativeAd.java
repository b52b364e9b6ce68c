/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry serves.
 * No ad is ever filled: every load reports an error to its listener.
 */
package com.facebook.ads;

public class NativeAd {

    /** The media a native ads load caches before it reports. */
    public enum MediaCacheFlag {
        ALL
    }
}
