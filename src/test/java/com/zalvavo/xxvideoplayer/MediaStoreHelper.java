package com.zalvavo.xxvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;

import com.zalvavo.xxvideoplayer.activities.XX_FolderListActivity_Player;
import com.zalvavo.xxvideoplayer.activities.XX_VideoListActivity_Player;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mediastore.MediaStoreProvider;

/** Registers the media store stand-in and fills it with videos. */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    /**
     * The video at index i gets n = i + 1, so the first is 1 KB and 1 minute, the second 2 KB and
     * 2 minutes.
     */
    public static void registerMediaStore(String... paths) {
        // Calling this again keeps earlier rows. The second FolderListActivityTest case counts
        // a.mp4 and b.mp4 together.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int i = 0; i < paths.length; i++) {
            addVideo(paths[i], i + 1);
        }
    }

    /** Lists one more video of n KB and n minutes. */
    public static void addVideo(String path, int n) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        // The display name is the text after the last slash, for example "a.mp4".
        values.put(MediaStore.Video.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        // For example, n = 2 gives 2048 bytes and 120000 ms, shown as "2.00 KB" and "02:00".
        values.put(MediaStore.Video.Media.SIZE, 1024L * n);
        values.put(MediaStore.Video.Media.DURATION, 60000L * n);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Opens the launcher and clicks the folder at the position: the intent it starts. */
    public static Intent clickFolder(int position) {
        // Without read access the launcher lists nothing and a click would find no row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        XX_FolderListActivity_Player launcher = Robolectric.setupActivity(XX_FolderListActivity_Player.class);
        shadowOf((ListView) launcher.findViewById(R.id.folder_list)).performItemClick(position);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Opens the first folder's video list and taps the video at the position: the intent it starts. */
    public static Intent clickVideo(int position) {
        // Always opens the first folder, the one registered first.
        XX_VideoListActivity_Player list = Robolectric.buildActivity(XX_VideoListActivity_Player.class, clickFolder(0)).setup().get();
        shadowOf((ListView) list.findViewById(R.id.PhoneVideoList)).performItemClick(position);
        return shadowOf(list).getNextStartedActivity();
    }
}
