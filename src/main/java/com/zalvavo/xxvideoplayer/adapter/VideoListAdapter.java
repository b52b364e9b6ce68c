/*
 * Binds each MediaFile to a row, reusing recycled rows, and formats duration and size through
 * FileUtils. For example, 120000 ms shows as 02:00 and 2048 bytes as 2.00 KB.
 */
package com.zalvavo.xxvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.media.MediaFile;
import com.zalvavo.xxvideoplayer.util.FileUtils;

import java.util.List;

/**
 * One row per video of a folder: its name, duration and size.
 */
public class VideoListAdapter extends ArrayAdapter<MediaFile> {

    /**
     * The same layout given to the superclass, kept because getView inflates rows itself.
     */
    private final int resource;

    public VideoListAdapter(Context context, int resource, List<MediaFile> videos) {
        super(context, resource, videos);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when there is no recycled row. All three texts are set on every call, so
        // no values from the row's previous item remain.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        MediaFile mediaFile = getItem(position);
        ((TextView) row.findViewById(R.id.video_name)).setText(mediaFile.getFileName());
        ((TextView) row.findViewById(R.id.video_duration)).setText(FileUtils.getFileDurationFormated(mediaFile.getDuration()));
        ((TextView) row.findViewById(R.id.video_size)).setText(FileUtils.getFileSize(mediaFile.getSize()));
        return row;
    }
}
