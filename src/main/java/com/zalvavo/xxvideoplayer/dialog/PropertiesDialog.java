/*
 * Builds an alert dialog whose message puts five fields of a VideoFileInfo on separate lines, and
 * shows it from the constructor, so callers only construct it.
 */
package com.zalvavo.xxvideoplayer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvavo.xxvideoplayer.media.VideoFileInfo;

/**
 * Shows a video's properties as soon as it is created.
 */
public class PropertiesDialog extends AlertDialog {

    public PropertiesDialog(Context context, VideoFileInfo videoFileInfo) {
        super(context);
        setTitle("Properties");
        setMessage("Name: " + videoFileInfo.getFileName()
                + "\nLocation: " + videoFileInfo.getLocation()
                + "\nResolution: " + videoFileInfo.getResolution()
                + "\nDuration: " + videoFileInfo.getDuration()
                + "\nSize: " + videoFileInfo.getSize());
        // A null listener means OK just dismisses the dialog.
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
        show();
    }
}
