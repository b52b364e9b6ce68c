/*
 * Shows a list of videos handed over by the launching intent: a tap plays one, and a long press
 * opens a menu for properties, rename, delete and share. Rename and delete change the file or
 * media store entry and then edit the in-memory videos list in place and notify the adapter, so
 * list positions and adapter rows stay aligned. Banner and interstitial ads load in onCreate; back
 * navigation shows the interstitial when loaded, and its dismissal finishes the activity. onCreate
 * must set up the toolbar before titling it, and it needs the intent extras before
 * refreshVideoList builds the list. An empty list makes the activity leave at once.
 */
package com.zalvavo.xxvideoplayer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zalvavo.xxvideoplayer.R;
import com.zalvavo.xxvideoplayer.adapter.VideoListAdapter;
import com.zalvavo.xxvideoplayer.dialog.PropertiesDialog;
import com.zalvavo.xxvideoplayer.media.MediaFile;
import com.zalvavo.xxvideoplayer.media.VideoFileInfo;
import com.zalvavo.xxvideoplayer.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XX_VideoListActivity_Player extends AppCompatActivity {

    private AdView bannerAd;
    /**
     * Preferences file whose boolean key "show" records that the user closed the info panel;
     * onCreate reads it and the cancel button writes it.
     */
    public static final String xxPLA_MY_PREFS_NAME = "Player";
    /**
     * Put in front of the store link in the text that goes along with a shared video.
     */
    public static String xxPLA_app_name = "XX Video Player";
    Bundle extras;
    String folderName = "";
    VideoListAdapter videoAdapter;
    ListView videoListView;
    int videoCount;
    /**
     * Replaced in onCreate by the list from the intent; index i here is row i of the list view,
     * which every listener relies on.
     */
    ArrayList<MediaFile> videos = new ArrayList<>();
    /**
     * Filled once on the first popup and reused; insertion order fixes the menu indexes 0 to 3
     * handled in the popup's switch.
     */
    List<HashMap<String, Object>> menuItems = new ArrayList<>();
    ListPopupWindow popupMenu;
    int snowDensity;
    Toolbar toolbar;
    /**
     * Scroll position saved before delete or rename; refreshVideoList scrolls back to it only when
     * it lies between 1 and videoCount - 1.
     */
    int firstVisiblePosition = 0;
    private InterstitialAd interstitialAd;
    RelativeLayout infoLayout;
    ImageView cancelButton;
    String folderPath = null;

    /**
     * Opens the player for the tapped row; the row index is used directly on videos because the
     * adapter is built over that same list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView av, View v, int index, long id) {
            System.gc();
            MediaFile mediaFile = videos.get(index);

            Intent intent = new Intent(XX_VideoListActivity_Player.this, VideoViewActivity.class);
            intent.putExtra("videofilename", mediaFile.getPath());
            intent.putExtra("VideoDisplayName", mediaFile.getFileName());
            // The player gets the duration already formatted by FileUtils, not the raw value.
            intent.putExtra("durations", FileUtils.getFileDurationFormated(mediaFile.getDuration()));
            // Request code 100 is matched in onActivityResult, where an OK result sends the whole
            // task to the background.
            startActivityForResult(intent, 100);
        }
    };

    /**
     * Builds, without showing, a confirm dialog that removes the media store row for the file's
     * path and, on success, the list entry at position; position must still point at mediaFile
     * when Delete is pressed.
     */
    private AlertDialog createDeleteDialog(final MediaFile mediaFile, final int position) {
        return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete following video?\n " + mediaFile.getFileName())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept for refreshVideoList, which scrolls back to it whenever the list is
                        // rebuilt.
                        firstVisiblePosition = videoListView.getFirstVisiblePosition();
                        // Matches rows by the DATA column against the full path; the return is the
                        // number of rows removed, so 0 leaves the list and adapter untouched and
                        // shows no toast.
                        int nbrOfVideos = getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.VideoColumns.DATA + "=?",
                                new String[]{mediaFile.getPath()});

                        if (nbrOfVideos > 0) {
                            // Removing by index shifts later items down by one, and
                            // notifyDataSetChanged redraws the rows to match.
                            videos.remove(position);
                            videoAdapter.notifyDataSetChanged();
                            Toast.makeText(XX_VideoListActivity_Player.this, "Deleted: " + mediaFile.getFileName(), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * A new popup is built on each long press and kept in popupMenu so its own click listener can
     * dismiss it; mediaFile and position are captured when the menu opens.
     */
    private void showPopupMenu(final View anchor, final int position) {
        popupMenu = new ListPopupWindow(this);
        final MediaFile mediaFile = videos.get(position);
        if (menuItems.isEmpty()) {
            menuItems.clear();
            {
                HashMap<String, Object> item = new HashMap<>();
                item.put("item_title", "Properties");
                menuItems.add(item);
            }
            {
                HashMap<String, Object> item = new HashMap<>();
                item.put("item_title", "Rename");
                menuItems.add(item);
            }
            {
                HashMap<String, Object> item = new HashMap<>();
                item.put("item_title", "Delete");
                menuItems.add(item);
            }
            {
                HashMap<String, Object> item = new HashMap<>();
                item.put("item_title", "Share");
                menuItems.add(item);
            }
        }

        // Binds each map's "item_title" value to the item_text view of the menu row layout.
        SimpleAdapter adapter = new SimpleAdapter(this,
                menuItems,
                R.layout.xx_media_menu_item_player,
                new String[]{"item_title"},
                new int[]{R.id.item_text});

        popupMenu.setAnchorView(anchor);
        popupMenu.setAdapter(adapter);
        // 130 dp converted to pixels and rounded, e.g. density 2.0 gives 130 * 2.0 + 0.5 = 260.5,
        // cast to 260.
        popupMenu.setWidth((int) (130 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f));
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int menuIndex, long id) {

                // menuIndex follows menuItems order: 0 Properties, 1 Rename, 2 Delete, 3 Share.
                switch (menuIndex) {
                    case 0:
                        showProperties(anchor, mediaFile, position);
                        break;
                    case 1:
                        // Without permission, isStoragePermissionGranted starts a request and
                        // returns false, so nothing opens and the user must choose the entry again
                        // after granting.
                        if (isStoragePermissionGranted())
                            showRenameDialog(mediaFile, position);
                        break;
                    case 2:
                        if (isStoragePermissionGranted())
                            createDeleteDialog(mediaFile, position).show();
                        break;
                    case 3:
                        if (isStoragePermissionGranted())
                            createShareDialog(mediaFile, position).show();
                        break;
                }
                // Runs for every choice, including ones stopped by a missing permission.
                popupMenu.dismiss();
            }

        });
        // Aligns the popup's right edge with the anchor's right edge, e.g. anchor 720 px wide and
        // popup 260 px gives an offset of 460.
        popupMenu.setHorizontalOffset(anchor.getWidth() - popupMenu.getWidth());
        popupMenu.show();
    }

    /**
     * Only the base name before the last dot is edited, so the extension is kept. A file name with
     * no dot is edited whole.
     */
    private void showRenameDialog(final MediaFile mediaFile, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rename file");

        final EditText editText = new EditText(this);
        // Base name without extension, which is what the user edits and what is swapped out of the
        // full name below.
        final String oldName = FileUtils.getFileNameWithoutExtension(mediaFile.getFileName());
        editText.setText(oldName);
        builder.setView(editText);

        // Null listeners here; the real Ok handler is attached after show() so that a click does
        // not close the dialog on its own.
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton only returns the button once the dialog is shown, which is why show() comes
        // first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open unless a branch below sets this, so the user can correct
                // the input after an error.
                Boolean wantToCloseDialog = false;
                String entry = editText.getText().toString().trim();

                File fileFrom = new File(mediaFile.getFolderPath(), mediaFile.getFileName());
                fileFrom.setWritable(true);
                // Swaps the base name inside the full name, e.g. "clip.mp4" with entry "movie"
                // becomes "movie.mp4" in the same folder.
                File fileTo = new File(mediaFile.getFolderPath(), mediaFile.getFileName().replace(oldName, entry));

                // Checked in order: empty input, unchanged name (closes with no rename), target
                // already present, then the rename itself.
                if (entry.isEmpty()) {
                    editText.setError("Invalid input");
                } else if (entry.equals(oldName)) {
                    wantToCloseDialog = true;
                } else if (fileTo.exists()) {
                    editText.setError("File name already exists");
                } else if (fileFrom.renameTo(fileTo)) {

                    wantToCloseDialog = true;
                    firstVisiblePosition = videoListView.getFirstVisiblePosition();
                    // let the media scanner pick up both the old and the new path
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileFrom)));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileTo)));
                    // The row takes the renamed file's path and name.
                    videos.get(position).setPath(fileTo.getPath());
                    videos.get(position).setFileName(fileTo.getName());
                    videoAdapter.notifyDataSetChanged();
                    Toast.makeText(XX_VideoListActivity_Player.this, "Renamed file to: " + entry, Toast.LENGTH_SHORT).show();

                } else {
                    // renameTo returned false, so nothing on disk or in the list changed.
                    editText.setError("Invalid format");
                }
                if (wantToCloseDialog)
                    dialog.dismiss();
            }
        });
    }

    private AlertDialog createShareDialog(final MediaFile mediaFile, final int position) {
        return new AlertDialog.Builder(this)
                .setTitle("Share")
                .setMessage("Do you want to share following video?\n " + mediaFile.getFileName())
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.fromFile(new File(mediaFile.getFolderPath(), mediaFile.getFileName()));
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.putExtra(android.content.Intent.EXTRA_TEXT, xxPLA_app_name + " Created By : " + AppConstants.app);
                        // The chooser opens only if some activity can take the send intent;
                        // otherwise a toast is shown.
                        if (isCanLaunchIntent(XX_VideoListActivity_Player.this, share)) {
                            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
                        } else {
                            Toast.makeText(XX_VideoListActivity_Player.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * True when at least one activity resolves the intent; flags 0 means no extra filtering of the
     * match.
     */
    public static boolean isCanLaunchIntent(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Rebuilds the adapter over videos and rewires both row listeners; a list with no items sets
     * RESULT_OK and leaves through onBackPressed.
     */
    private void refreshVideoList() {
        videoCount = videos.size();
        if (videoCount <= 0) {
            setResult(RESULT_OK);
            // Shows the loaded interstitial or finishes; either way this activity ends once the ad
            // is dismissed.
            onBackPressed();
        } else {
            videoListView = (ListView) findViewById(R.id.PhoneVideoList);
            videoAdapter = new VideoListAdapter(this, R.layout.xx_video_list_item_player, videos);
            videoListView.setAdapter(videoAdapter);
            videoListView.setOnItemClickListener(itemClickListener);
            videoListView.setOnItemLongClickListener(itemLongClickListener);
            // Position 0 needs no scroll, and values at or beyond the item count are ignored, so
            // setSelection stays in range.
            if (firstVisiblePosition > 0 && firstVisiblePosition < videoCount)
                videoListView.setSelection(firstVisiblePosition);
        }
    }

    /**
     * Same choice as onBackPressed, for a caller that passes a View; when no ad is loaded,
     * onBackPressed repeats the check and finishes.
     */
    public void _onBackPressed(View view) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            onBackPressed();
        }
    }

    /**
     * Returns true below API 23, where storage permission comes with the install; on newer systems
     * a missing grant starts a request with code 1 and returns false, and the reply arrives later
     * in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        boolean status = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            status = true;
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else
            status = true;
        return status;
    }

//////////////////////////ON ACTIVITY RESULT/////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request made when a row is tapped; an OK result from the player moves the
        // task to the background instead of showing this list again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            moveTaskToBack(true);
        }
    }

//////////////////////////ON BACK PRESSED/////////////////////////

    @Override
    public void onBackPressed() {
        // Either the interstitial shows or the activity finishes.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // The activity stays open while the ad is on screen; onInterstitialDismissed finishes
            // it.
            interstitialAd.show();
        } else {
            finish();
        }
    }

    //////////////////////////ON CREATE/////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_activity_video_list_player);

        // Info panel and its close button, shown or hidden by the "show" preference below.
        infoLayout = (RelativeLayout) findViewById(R.id.info);
        cancelButton = (ImageView) findViewById(R.id.cancel);

        // Here Define Shared Preferences
        final SharedPreferences.Editor editor = getSharedPreferences(xxPLA_MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        final RelativeLayout mAdViewLayout = (RelativeLayout) findViewById(R.id.adViewContainer);
        // The banner is attached to its container before loadAd.
        bannerAd = new AdView(this, AppConstants.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
        mAdViewLayout.addView(bannerAd);
        bannerAd.loadAd();

        // Shared Preferences
        SharedPreferences prefs = getSharedPreferences(xxPLA_MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the info panel is visible until the cancel button has stored true.
        boolean isShowingCloseAd = prefs.getBoolean("show", false);

        // Cancel function
        if (isShowingCloseAd) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }

        // Created before any back press can read it; isAdLoaded stays false until the loadAd below
        // completes, so back presses finish directly until then.
        interstitialAd = new InterstitialAd(this, AppConstants.FB_INTRESTITIAL_AD_PUB_ID);
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // Dismissing the ad finishes the activity, completing the back press the ad
                    // interrupted, and a new ad is requested.
                    finish();
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {

        }

        // Must run before toolbar.setTitle below, because this is where the toolbar field is
        // assigned.
        setUpActionBar();

        SharedPreferences pref = getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE);
        snowDensity = pref.getInt("SNOW_DENSITY", 0);

        // Video Folder Path On Which You Click
        extras = getIntent().getExtras();
        // The launching intent must carry extras; getExtras returns null otherwise and this call
        // throws.
        folderPath = extras.getString("FOLDER_PATH", null);
        // Falls back to "Video(s)" as the title when no folder name is given.
        folderName = extras.getString("FOLDER_NAME","Video(s)");
        toolbar.setTitle(folderName);

        // Replaces the initial empty list; a missing extra leaves videos null and refreshVideoList
        // throws on size().
        videos = (ArrayList<MediaFile>) getIntent().getSerializableExtra("FOLDER_VIDEOS");

        refreshVideoList();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the close so later launches hide the panel at once in onCreate.
                editor.putBoolean("show", true);
                editor.apply();
                infoLayout.setVisibility(View.GONE);
            }
        });

    }

//////////////////////////ON OPTION ITEM SELECTED/////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean stat = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button takes the same path as the back button, so it may show the
                // interstitial first.
                onBackPressed();
                stat = true;
                break;

            default:
                stat = super.onOptionsItemSelected(item);
                break;
        }
        return stat;
    }

//////////////////////////ON PAUSE/////////////////////////

    @Override
    protected void onPause() {

        super.onPause();
    }

//////////////////////////ON REQUEST PERMISSION RESULT/////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        }
    }

//////////////////////////ON RESUME/////////////////////////

    @Override
    protected void onResume() {

        super.onResume();
        // The title is set again on each resume, from the folder name read in onCreate.
        toolbar.setTitle(folderName);
    }

    /**
     * Installs the layout's toolbar as the action bar and enables its Up arrow, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    public void setUpActionBar() {

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
    }

    public void showProperties(View v, MediaFile mediaFile, int position) {
        VideoFileInfo videoFileInfo = new VideoFileInfo();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // The metadata retriever is released right after width and height are read. A missing key
        // shows up as "null" in the text, and so does the resolution of a file it can't read.
        try {
            mediaMetadataRetriever.setDataSource(mediaFile.getPath());
            videoFileInfo.setResolution(mediaMetadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " x " + mediaMetadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // release() declares IOException from API 29 on.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The remaining fields come from the MediaFile itself, with duration and size formatted by
        // FileUtils.
        videoFileInfo.setFileName(mediaFile.getFileName());
        videoFileInfo.setLocation(mediaFile.getPath());
        videoFileInfo.setDuration(FileUtils.getFileDurationFormated(mediaFile.getDuration()));
        videoFileInfo.setSize(FileUtils.getFileSize(mediaFile.getSize()));

        // The dialog is given the collected info; no reference to it is kept here.
        new PropertiesDialog(XX_VideoListActivity_Player.this, videoFileInfo);
    }

    /**
     * A long press opens the row's popup menu; returning true consumes the event, so the tap
     * listener does not also start playback.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

            showPopupMenu(v, position);
            return true;
        }
    };

}
