/*
 * Keeps rows only in memory, so they are gone when the provider is created again, unlike the
 * device's media store, which keeps them across runs.
 */
package com.dravomex.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.file.FileTypeDirectory;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the device's media store, which nothing answers under Robolectric and which is not
 * rebuilt here: video rows kept in an in-memory SQLite table for MediaStore.Video.Media's uri, and
 * scan(), which fills it from a folder as a device's media scanner would. The start (LaunchApp) and
 * the tests register it with Robolectric.setupContentProvider(MediaStoreStandIn.class,
 * MediaStore.AUTHORITY); the app's manifest does not declare it.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String TABLE = "video";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, mime_type TEXT, resolution TEXT, _size INTEGER, date_added INTEGER, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so a uri ending in an id still returns every row the selection
        // picks, while MediaStore returns just that item.
        return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.insert(TABLE, null, values));
    }

    /**
     * Deletes the row of a uri that ends in an id, else the rows that the selection picks.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            selection = MediaStore.Video.Media._ID + " = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return database.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update throws here, while MediaStore updates the matched rows.
        throw new UnsupportedOperationException("the app updates no media rows");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri, while MediaStore names the type of its uris.
        return null;
    }

    /**
     * Inserts one row for each video file below the folder, with its type, duration and resolution
     * read from the file (MP4 and QuickTime carry the last two).
     */
    public static void scan(ContentResolver contentResolver, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(contentResolver, file);
                continue;
            }
            Metadata metadata;
            try {
                metadata = ImageMetadataReader.readMetadata(file);
            } catch (ImageProcessingException | IOException e) {
                continue; // not a media file that the reader knows
            }
            FileTypeDirectory fileType = metadata.getFirstDirectoryOfType(FileTypeDirectory.class);
            String mime = fileType == null ? null : fileType.getString(FileTypeDirectory.TAG_DETECTED_FILE_MIME_TYPE);
            if (mime == null || !mime.startsWith("video/")) {
                continue;
            }
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.MIME_TYPE, mime);
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
            readTrack(metadata.getFirstDirectoryOfType(Mp4Directory.class), Mp4Directory.TAG_DURATION_SECONDS,
                    metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class), Mp4VideoDirectory.TAG_WIDTH, Mp4VideoDirectory.TAG_HEIGHT, values);
            readTrack(metadata.getFirstDirectoryOfType(QuickTimeDirectory.class), QuickTimeDirectory.TAG_DURATION_SECONDS,
                    metadata.getFirstDirectoryOfType(QuickTimeVideoDirectory.class), QuickTimeVideoDirectory.TAG_WIDTH, QuickTimeVideoDirectory.TAG_HEIGHT, values);
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private static void readTrack(Directory movie, int durationTag, Directory track, int widthTag, int heightTag, ContentValues values) {
        if (movie != null && movie.containsTag(durationTag)) {
            values.put(MediaStore.Video.Media.DURATION, (long) (movie.getRational(durationTag).doubleValue() * 1000));
        }
        if (track != null && track.containsTag(widthTag) && track.containsTag(heightTag)) {
            values.put(MediaStore.Video.Media.RESOLUTION, track.getInteger(widthTag) + "x" + track.getInteger(heightTag));
        }
    }
}
