/*
 * Robolectric tests of the video list screen, opened with the intent a folder click on the
 * launcher starts. They cover the layout and toolbar, starting the player, and the long-press
 * menu's properties, rename, delete and share entries. They also cover the storage permission the
 * last three entries need. Helpers long-press a row and pick a menu entry by index, and press the
 * positive button of the newest dialog.
 */
package com.zalvavo.xxvideoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavo.xxvideoplayer.MediaStoreHelper;
import com.zalvavo.xxvideoplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the videos, then builds the screen from the intent of clicking folder 0 on the
     * launcher, so it gets the extras a real click would send.
     */
    private XX_VideoListActivity_Player openList(String... paths) {
        MediaStoreHelper.registerMediaStore(paths);
        return Robolectric.buildActivity(XX_VideoListActivity_Player.class, MediaStoreHelper.clickFolder(0)).setup().get();
    }

    private ListView list(XX_VideoListActivity_Player activity) {
        ListView list = (ListView) activity.findViewById(R.id.PhoneVideoList);
        // populateItems lays out the rows so getChildAt can return them.
        shadowOf(list).populateItems();
        return list;
    }

    /** Long-presses the row and picks the menu entry. */
    private void menu(XX_VideoListActivity_Player activity, int row, int entry) {
        ListView list = list(activity);
        // Calls the long-click listener directly, with the row as both position and id. The tests
        // use entry 0 for properties, 1 for rename, 2 for delete and 3 for share.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        activity.popupMenu.performItemClick(entry);
    }

    private void ok() {
        // Idling the main looper after OK lets the work it posts finish before the test asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheVideosAndKeepsTheInfoPanelClosed() {
        XX_VideoListActivity_Player activity = openList("/sdcard/Movies/a.mp4", "/sdcard/Movies/b.mp4");
        assertEquals("Movies", activity.toolbar.getTitle().toString());
        // The last child of the layout's top view is expected to be the back control. It must sit
        // inside that view, while the list keeps a height above zero.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View back = root.getChildAt(root.getChildCount() - 1);
        assertTrue(activity.findViewById(R.id.PhoneVideoList).getHeight() > 0 && back.getBottom() <= root.getHeight());
        View row = list(activity).getChildAt(1);
        assertEquals("b.mp4", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
        // b.mp4 is the second video, so MediaStoreHelper gives it 2 minutes and 2 KB: 120000 ms
        // formats as 02:00 and 2048 bytes as 2.00 KB.
        assertEquals("02:00", ((TextView) row.findViewById(R.id.video_duration)).getText().toString());
        assertEquals("2.00 KB", ((TextView) row.findViewById(R.id.video_size)).getText().toString());

        // The info panel shows on the first opening and Cancel hides it. The reopened screen below
        // expects it to stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info).getVisibility());
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());

        // Same intent, new activity instance.
        XX_VideoListActivity_Player again = Robolectric.buildActivity(XX_VideoListActivity_Player.class, activity.getIntent()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.info).getVisibility());
        // Clicks every ImageButton in the toolbar, which includes its navigation button, and
        // expects that to finish the screen.
        for (int i = 0; i < again.toolbar.getChildCount(); i++) {
            if (again.toolbar.getChildAt(i) instanceof ImageButton) {
                again.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(again.isFinishing());
    }

    @Test
    public void aTapStartsThePlayer() {
        XX_VideoListActivity_Player activity = openList("/sdcard/Movies/a.mp4", "/sdcard/Movies/b.mp4");
        shadowOf(list(activity)).performItemClick(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The player starts for a result with request code 100. Its extras carry row 1's path,
        // display name and formatted duration.
        assertEquals(100, started.requestCode);
        assertEquals(VideoViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard/Movies/b.mp4", started.intent.getStringExtra("videofilename"));
        assertEquals("b.mp4", started.intent.getStringExtra("VideoDisplayName"));
        assertEquals("02:00", started.intent.getStringExtra("durations"));
    }

    @Test
    public void propertiesShowTheVideosDetails() {
        // Metadata registered before the screen opens supplies the dialog's resolution, shown as
        // 1280 x 720.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/Movies/a.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/Movies/a.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        XX_VideoListActivity_Player activity = openList("/sdcard/Movies/a.mp4");
        menu(activity, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // a.mp4 is the first video: 60000 ms shows as 01:00 and 1024 bytes as 1.00 KB.
        assertEquals("Name: a.mp4\nLocation: /sdcard/Movies/a.mp4\nResolution: 1280 x 720\nDuration: 01:00\nSize: 1.00 KB",
                shadowOf(dialog).getMessage().toString());

        // When reading the metadata throws, the dialog is still expected to open with at least the
        // name and location.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/Movies/a.mp4"), new IllegalArgumentException());
        menu(activity, 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Name: a.mp4\nLocation: /sdcard/Movies/a.mp4\n"));
    }

    @Test
    public void renameChecksTheNameThenRenamesTheFileAndItsRow() throws Exception {
        // Dots in both the folder and the file name check that only the last dot is split off, so
        // my.clip.mp4 is offered as my.clip.
        File folder = tmp.newFolder("my.clip");
        File clip = new File(folder, "my.clip.mp4");
        assertTrue(clip.createNewFile() && new File(folder, "taken.mp4").createNewFile());
        // Rename, delete and share need write permission; without it they only request it, as the
        // last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XX_VideoListActivity_Player activity = openList(clip.getPath());

        menu(activity, 0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("my.clip", name.getText().toString());
        // OK with the name unchanged closes the dialog and leaves the file where it was.
        ok();
        assertFalse(dialog.isShowing());
        assertTrue(clip.exists());

        menu(activity, 0, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        name = (EditText) shadowOf(dialog).getView();
        // A blank name and a taken name each set an error on the field and keep the dialog open.
        name.setText(" ");
        ok();
        assertEquals("Invalid input", name.getError().toString());
        name.setText("taken");
        ok();
        assertEquals("File name already exists", name.getError().toString());
        assertTrue(dialog.isShowing());

        // holiday keeps the old extension, giving holiday.mp4 on disk, in the list and in the
        // toast.
        name.setText("holiday");
        ok();
        File renamed = new File(folder, "holiday.mp4");
        assertFalse(dialog.isShowing());
        assertTrue(renamed.exists() && !clip.exists());
        assertEquals(renamed.getPath(), activity.videos.get(0).getPath());
        assertEquals("holiday.mp4", activity.videos.get(0).getFileName());
        assertEquals("Renamed file to: holiday", ShadowToast.getTextOfLatestToast());
        // The last two broadcasts are media scanner requests, first for the old path and then for
        // the new one.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(Uri.fromFile(clip), broadcasts.get(broadcasts.size() - 2).getData());
        assertEquals(Uri.fromFile(renamed), broadcasts.get(broadcasts.size() - 1).getData());

        // Reopening through the launcher lists one video named holiday.mp4, so the store holds the
        // new name and not both.
        XX_VideoListActivity_Player reopened = Robolectric.buildActivity(XX_VideoListActivity_Player.class, MediaStoreHelper.clickFolder(0)).setup().get();
        assertEquals(1, reopened.videos.size());
        assertEquals("holiday.mp4", reopened.videos.get(0).getFileName());
        // Deletes the renamed file from the first screen, whose list already holds the new path.
        menu(activity, 0, 2);
        ok();
        assertEquals("Deleted: holiday.mp4", ShadowToast.getTextOfLatestToast());
        assertFalse(renamed.exists());
    }

    @Test
    public void renameKeepsANameWithoutADotWhole() throws Exception {
        // A name without a dot is offered whole, and the new name gets no extension added.
        File clip = tmp.newFile("clip");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XX_VideoListActivity_Player activity = openList(clip.getPath());
        menu(activity, 0, 1);
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("clip", name.getText().toString());
        name.setText("holiday");
        ok();
        assertTrue(new File(clip.getParentFile(), "holiday").exists() && !clip.exists());
    }

    @Test
    public void deleteRemovesTheVideoFromTheStoreTheListAndTheDisk() throws Exception {
        File a = tmp.newFile("a.mp4");
        File b = tmp.newFile("b.mp4");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XX_VideoListActivity_Player activity = openList(a.getPath(), b.getPath());
        menu(activity, 0, 2);
        ok();
        assertEquals(1, activity.videos.size());
        assertEquals("b.mp4", activity.videos.get(0).getFileName());
        assertEquals("Deleted: a.mp4", ShadowToast.getTextOfLatestToast());
        // Queries the store by path to show the row is gone from the store, not just from the
        // list.
        Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{a.getPath()}, null);
        assertEquals(0, cursor.getCount());
        assertFalse(a.exists());
        assertTrue(b.exists());
    }

    @Test
    public void shareOffersTheFileToAppsThatTakeVideos() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XX_VideoListActivity_Player activity = openList("/sdcard/Movies/a.mp4");
        // With nothing registered to take a video send, share shows the cannot_share toast instead
        // of starting anything.
        menu(activity, 0, 3);
        ok();
        assertEquals(app.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.example.share";
        player.activityInfo.name = "ShareActivity";
        // Registering a handler for video sends makes share start a chooser. The chooser wraps a
        // send intent whose stream is the file's URI and whose text ends with AppConstants.app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), player);
        menu(activity, 0, 3);
        ok();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File("/sdcard/Movies/a.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConstants.app));
    }

    @Test
    public void withoutStorageRenameDeleteAndShareOnlyAskForIt() {
        // No write permission is granted in this test.
        XX_VideoListActivity_Player activity = openList("/sdcard/Movies/a.mp4");
        for (int entry = 1; entry <= 3; entry++) {
            menu(activity, 0, entry);
            // For each of entries 1 to 3, no dialog opens and the latest permission request is for
            // write access.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        }
    }
}
