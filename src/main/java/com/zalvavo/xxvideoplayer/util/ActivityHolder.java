package com.zalvavo.xxvideoplayer.util;

import com.zalvavo.xxvideoplayer.activities.VideoViewActivity;

/**
 * Keeps the running full-screen player, so the popup player can load the next video into it.
 */
public class ActivityHolder {

    /**
     * A static field, so the reference lives as long as the process, not as long as the activity.
     */
    public static VideoViewActivity videoviewactivity;
}
