/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry serves.
 * No ad is ever filled: every load reports an error to its listener.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads the native ads with the given media cache policy. */
    public void loadAds(NativeAd.MediaCacheFlag mediaCachePolicy) {
        // Always reports an error; the SDK can call onAdsLoaded.
        if (listener != null) {
            listener.onAdError(new AdError());
        }
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
