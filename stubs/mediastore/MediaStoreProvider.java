/*
 * Stand-in for the device's media store, which Robolectric lacks. It keeps the video table
 * (_id, _data, _display_name, _size, duration) in SQLite; tests and runs register it for the
 * authority "media" and insert the videos through the content resolver. Like the device, its
 * delete removes the files of the rows it deletes, and it does the media scanner's part: on
 * ACTION_MEDIA_SCANNER_SCAN_FILE for a file Uri it drops the row of a path whose file is gone and
 * adds a row for a file that exists and isn't listed.
 */
package mediastore;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "video";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, _display_name TEXT, _size INTEGER, duration INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, scanFile);
        return true;
    }

    /** Keeps the file's row in step with the file on disk. */
    private void scan(File file) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] path = {file.getPath()};
        if (!file.exists()) {
            db.delete(TABLE, "_data=?", path);
            return;
        }
        if (DatabaseUtils.queryNumEntries(db, TABLE, "_data=?", path) > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                duration = Long.parseLong(millis);
            }
            retriever.release();
        } catch (Exception unreadable) {
            // A file the retriever can't read is listed without a duration.
        }
        values.put("duration", duration);
        db.insert(TABLE, null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so an item Uri ending in an id still reaches the whole table, unlike
        // the real media store.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Files go before rows, and with the uri ignored a null selection deletes every file and
        // row.
        Cursor rows = query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        while (rows.moveToNext()) {
            new File(rows.getString(0)).delete();
        }
        rows.close();
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
