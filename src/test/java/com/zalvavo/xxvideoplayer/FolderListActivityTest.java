/*
 * Robolectric tests of the launcher screen, fed with videos put into a test media store through
 * MediaStoreHelper. One test checks folder grouping, row text and the extras of a folder click.
 * The other checks the permission request, the first listing after the grant and the relisting on
 * resume.
 */
package com.zalvavo.xxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.activities.XX_FolderListActivity_Player;
import com.zalvavo.xxvideoplayer.activities.XX_VideoListActivity_Player;
import com.zalvavo.xxvideoplayer.media.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderListActivityTest {

    @Test
    public void listsFoldersWithCountsAndOpensAFoldersVideos() {
        // Three videos in two folders. a.mp4 and c.mp4 share /sdcard/Movies, so Movies holds two
        // videos and c.mp4 is its second.
        MediaStoreHelper.registerMediaStore("/sdcard/Movies/a.mp4", "/sdcard/DCIM/Camera/b.mp4", "/sdcard/Movies/c.mp4");
        // Granting before setup lets onResume list the folders at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        XX_FolderListActivity_Player activity = Robolectric.setupActivity(XX_FolderListActivity_Player.class);
        ListView list = (ListView) activity.findViewById(R.id.folder_list);
        // The test expects rows in insertion order, so Movies, the folder of the first video, is
        // row 0.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Movies", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("2 video(s)", ((TextView) row.findViewById(R.id.folder_count)).getText().toString());

        // The click goes through the list's item listener, and getNextStartedActivity reads the
        // intent that listener started.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XX_VideoListActivity_Player.class.getName(), intent.getComponent().getClassName());
        assertEquals("/sdcard/Movies", intent.getStringExtra("FOLDER_PATH"));
        assertEquals("Movies", intent.getStringExtra("FOLDER_NAME"));
        ArrayList<MediaFile> videos = (ArrayList<MediaFile>) intent.getSerializableExtra("FOLDER_VIDEOS");
        assertEquals(2, videos.size());
        assertEquals("/sdcard/Movies/c.mp4", videos.get(1).getPath());
        assertEquals("c.mp4", videos.get(1).getFileName());
    }

    @Test
    public void asksForStorageListsOnceGrantedAndAgainOnReturn() {
        MediaStoreHelper.registerMediaStore("/sdcard/Movies/a.mp4");
        // Nothing is granted before setup, so onCreate requests the permission and onResume lists
        // nothing.
        ActivityController<XX_FolderListActivity_Player> controller = Robolectric.buildActivity(XX_FolderListActivity_Player.class).setup();
        XX_FolderListActivity_Player activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.folder_list);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(list.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the user's answer by calling the result handler directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list.getAdapter().getCount());

        // Adds b.mp4 in a second folder. The count of 2 after pause and resume shows the relisting
        // kept a.mp4 and picked up the new folder.
        MediaStoreHelper.registerMediaStore("/sdcard/DCIM/b.mp4");
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
    }
}
