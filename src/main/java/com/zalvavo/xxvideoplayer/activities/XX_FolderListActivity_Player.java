/*
 * Reads every video row of the media store, groups the rows into folders held in a list and a
 * path-keyed map, and binds the folders to a ListView. A folder click passes its path, name and
 * video list to the video list screen as extras. The list is rebuilt on each resume and once
 * storage permission is granted; onCreate only asks for the permission. A receiver registered in
 * onCreate and removed in onDestroy closes the screen on the exit screen's broadcast. AdItem keeps
 * the exit screen's app list in a static field that outlives the activity.
 */
package com.zalvavo.xxvideoplayer.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.media.MediaFile;
import com.zalvavo.xxvideoplayer.media.MediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: lists the folders that hold videos in the media store with their counts, and
 * opens a folder's video list on a click. Back asks on the exit screen whether to leave.
 */
public class XX_FolderListActivity_Player extends AppCompatActivity {

    ListView folderListView;
    /**
     * Folders in the order their first video came from the cursor. The click listener maps a list
     * index straight into this list.
     */
    ArrayList<MediaFolder> folders = new ArrayList<>();
    /**
     * Holds the videos for each folder path. Every path in folders has an entry here, which lets
     * the count loop and the click listener look it up without a null check.
     */
    HashMap<String, ArrayList<MediaFile>> folderVideos = new HashMap<>();

    /**
     * The exit screen sends ACTION_CLOSE when the user chooses to leave.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int index, long id) {
            // The index matches folders because the adapter is built over this same list.
            MediaFolder mediaFolder = folders.get(index);

            Intent intent = new Intent(XX_FolderListActivity_Player.this, XX_VideoListActivity_Player.class);
            intent.putExtra("FOLDER_PATH", mediaFolder.getPath());
            intent.putExtra("FOLDER_NAME", mediaFolder.getDisplayName());
            // Sent as a Serializable extra, which works because both ArrayList and MediaFile are
            // Serializable.
            intent.putExtra("FOLDER_VIDEOS", folderVideos.get(mediaFolder.getPath()));
            startActivity(intent);
        }
    };

    /**
     * Groups the media store's videos by the folder that holds them, in the store's order.
     */
    private void refreshFolderList() {
        // Clearing both collections first keeps repeated refreshes from duplicating folders or
        // videos.
        folders.clear();
        folderVideos.clear();
        String[] projection = {
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // A null selection returns every video row, and a null sort order leaves the provider's
        // own row order.
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // A null cursor leaves both collections empty, and the list shows no rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaFile mediaFile = new MediaFile();
                // Column indexes follow the projection order: 0 path, 1 display name, 2 size, 3
                // duration.
                mediaFile.setPath(cursor.getString(0));
                mediaFile.setFileName(cursor.getString(1));
                mediaFile.setSize(cursor.getLong(2));
                mediaFile.setDuration(cursor.getLong(3));
                // The parent directory is the grouping key. For example, /sdcard/Movies/a.mp4 and
                // /sdcard/Movies/c.mp4 both land under /sdcard/Movies, shown as Movies.
                File folder = new File(mediaFile.getPath()).getParentFile();
                mediaFile.setFolderPath(folder.getPath());

                ArrayList<MediaFile> videos = folderVideos.get(folder.getPath());
                // The first video seen in a folder creates both its list and its MediaFolder. Each
                // folder therefore appears once, at the position of its first video.
                if (videos == null) {
                    videos = new ArrayList<>();
                    folderVideos.put(folder.getPath(), videos);
                    MediaFolder mediaFolder = new MediaFolder();
                    mediaFolder.setDisplayName(folder.getName());
                    mediaFolder.setPath(folder.getPath());
                    folders.add(mediaFolder);
                }
                videos.add(mediaFile);
            }
            cursor.close();
        }
        // Counts are set only after the cursor is read to the end, because a folder's list keeps
        // growing until then.
        for (MediaFolder mediaFolder : folders) {
            mediaFolder.setNumberOfMediaFiles(folderVideos.get(mediaFolder.getPath()).size());
        }

        // A new adapter is set on every refresh. getView reuses convertView and writes the name
        // and a count such as "2 video(s)" on every call.
        folderListView.setAdapter(new ArrayAdapter<MediaFolder>(this, R.layout.xx_folder_list_item_player, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.xx_folder_list_item_player, parent, false);
                MediaFolder mediaFolder = getItem(position);
                ((TextView) row.findViewById(R.id.folder_name)).setText(mediaFolder.getDisplayName());
                ((TextView) row.findViewById(R.id.folder_count)).setText(mediaFolder.getNumberOfMediaFiles() + " video(s)");
                return row;
            }
        });
    }

    /**
     * Only read access is checked, and the answer decides whether onResume lists folders.
     */
    public boolean isStoragePermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

//////////////////////////ON CREATE/////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_activity_folder_list_player);

        folderListView = (ListView) findViewById(R.id.folder_list);
        folderListView.setOnItemClickListener(itemClickListener);
        // Stays registered until onDestroy, so the exit screen can finish this screen from its own
        // activity.
        registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE"));

        // Without the permission the list keeps no adapter until the grant arrives. The result
        // handler does not look at request code 1.
        if (!isStoragePermissionGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

//////////////////////////ON RESUME/////////////////////////

    @Override
    protected void onResume() {
        super.onResume();
        // Lists again on every return, for example after videos were renamed or deleted.
        if (isStoragePermissionGranted()) {
            refreshFolderList();
        }
    }

//////////////////////////ON REQUEST PERMISSION RESULT/////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts, and an empty result array lists nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshFolderList();
        }
    }

//////////////////////////ON BACK PRESSED/////////////////////////

    @Override
    public void onBackPressed() {
        // Back never finishes this activity itself; leaving goes through the exit screen and the
        // close broadcast.
        startActivity(new Intent(this, EndServicesActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * A promoted app of the exit screen; the exit screen fills the list once and reuses it.
     */
    public static class AdItem {

        /**
         * Static, so the process shares one list across exit screens and launcher instances. The
         * tests reset it through setArrAdDataExit.
         */
        private static ArrayList<AdItem> arrAdDataExit = new ArrayList<>();

        private String app_name;
        private String package_name;
        private String app_icon;

        public static ArrayList<AdItem> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdItem> arrAdDataExit) {
            // Replaces the list reference as a whole, so code still holding the old list keeps
            // seeing the old one.
            AdItem.arrAdDataExit = arrAdDataExit;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }
    }
}
