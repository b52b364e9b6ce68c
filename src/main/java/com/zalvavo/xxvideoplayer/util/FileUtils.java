package com.zalvavo.xxvideoplayer.util;

import java.util.Locale;

public class FileUtils {

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on, as the player shows times.
     */
    public static String getFileDurationFormated(long duration) {
        // For example, 3725000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". 120000 ms shows as
        // "02:00".
        long hours = duration / (1000 * 60 * 60);
        long minutes = duration % (1000 * 60 * 60) / (1000 * 60);
        long seconds = duration % (1000 * 60) / 1000;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        // %02d is only a minimum width, so 100 minutes or more print three digits.
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Bytes as B under 1 KB, otherwise in KB, MB or GB with two decimals.
     */
    public static String getFileSize(long size) {
        // Sizes below 1024, negative ones included, print as plain bytes.
        if (size < 1024) {
            return size + " B";
        }
        // unit is the whole part of log base 1024, capped at 3 so charAt stays within "BKMG". For
        // example, 2048 gives unit 1 and "2.00 KB".
        int unit = Math.min((int) (Math.log(size) / Math.log(1024)), 3);
        return String.format(Locale.US, "%.2f %cB", size / Math.pow(1024, unit), "BKMG".charAt(unit));
    }

    /**
     * The name before its last dot, or the whole name when it has no dot.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        // For example, "my.clip.mp4" gives "my.clip", and "clip" stays "clip".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
