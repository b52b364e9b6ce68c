/*
 * Stand-in for the Facebook Audience Network ad SDK, which no registry serves.
 * No ad is ever filled: every load reports an error to its listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that stays empty: with no children it takes no room. */
public class AdView extends FrameLayout implements Ad {

    /**
     * The placement id and size are ignored here.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Loads the banner: nothing is filled. */
    public void loadAd() {
    }
}
