package com.zalvavo.xxvideoplayer;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mediastore.MediaStoreProvider;

/** Registers the media store stand-in and fills it with videos. */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    public static void registerMediaStore(String... paths) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int i = 0; i < paths.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, paths[i]);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, paths[i].substring(paths[i].lastIndexOf('/') + 1));
            values.put(MediaStore.Video.Media.SIZE, 1024L * (i + 1));
            values.put(MediaStore.Video.Media.DURATION, 60000L * (i + 1));
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }
}
