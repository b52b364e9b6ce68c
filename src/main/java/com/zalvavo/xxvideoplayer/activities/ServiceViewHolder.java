/*
 * Looks up the icon and name views of one grid item once per inflated item view, so binding can
 * set them directly without searching again.
 */
package com.zalvavo.xxvideoplayer.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.R;

/**
 * One promoted app on the exit screen: its icon and name.
 */
public class ServiceViewHolder extends RecyclerView.ViewHolder {

    public ImageView appicon;
    public TextView appname;

    public ServiceViewHolder(View itemView) {
        super(itemView);
        appicon = (ImageView) itemView.findViewById(R.id.appicon);
        appname = (TextView) itemView.findViewById(R.id.appname);
    }
}
