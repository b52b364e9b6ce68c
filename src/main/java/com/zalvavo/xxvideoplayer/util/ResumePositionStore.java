/*
 * Each call opens the same private preferences file. Writes go through apply, so they are
 * asynchronous.
 */
package com.zalvavo.xxvideoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvavo.xxvideoplayer.media.MediaFile;

/**
 * Keeps each video's resume position in milliseconds, keyed by its path.
 */
public class ResumePositionStore {

    public static final String PREFS_NAME = "ResumePositions";

    public static void setResumePositionByPath(Context context, MediaFile mediaFile) {
        getPreferences(context).edit().putInt(mediaFile.getPath(), mediaFile.getResumePosition()).apply();
    }

    public static int getResumePositionByPath(Context context, String path) {
        // Returns 0 for a path never stored, including the new path of a renamed file.
        return getPreferences(context).getInt(path, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
