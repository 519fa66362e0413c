/*
 * Reads the media store's external video table into Video objects, sums them into Folder totals,
 * and deletes videos from both the disk and the media store. Every read goes through fetchVideos
 * with one fixed projection, so the column indexes there must follow PROJECTION's order. Folder
 * listing and folder deletion both work from each video's DATA path, whose parent directory is its
 * folder. Each delete removes the file first and then its media row, one video at a time.
 */
package com.dravomex.Utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravomex.gettersetter.Folder;
import com.dravomex.gettersetter.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and deletes videos and their folders through the media store.
 */
public class VideosAndFoldersUtility {
    private static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * fetchVideos reads these by position: 0 is _ID, 1 is DATA, and so on through 8, DURATION.
     * Adding or moving a column means changing those indexes too.
     */
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION};
    private ContentResolver contentResolver;

    public VideosAndFoldersUtility(Context context) {
        contentResolver = context.getContentResolver();
    }

    public ArrayList<Video> fetchAllVideos() {
        return fetchVideos(null, null);
    }

    /**
     * The videos directly in the folder; those of its subfolders are left out.
     */
    public ArrayList<Video> fetchVideosByFolder(String folderPath) {
        // LIKE on path + "/%" also matches files in subfolders, such as /x/Movies/Old/b.mp4 for
        // /x/Movies, so the loop drops every video whose parent is not exactly folderPath.
        ArrayList<Video> videos = fetchVideos(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{folderPath + "/%"});
        // Walking from the end lets remove(i) run without skipping the item that would shift into
        // i.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (!folderPath.equals(new File(videos.get(i).getData()).getParent())) {
                videos.remove(i);
            }
        }
        return videos;
    }

    /**
     * One folder for each directory that directly holds videos, ordered by name.
     */
    public ArrayList<Folder> fetchAllFolders() {
        // Keyed by the full parent path, so two directories with the same name stay separate
        // folders and a name can appear twice in the sorted list.
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : fetchAllVideos()) {
            File parent = new File(video.getData()).getParentFile();
            Folder folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new Folder(parent.getName(), parent.getPath());
                folders.put(parent.getPath(), folder);
            }
            // Example: Movies/b.mp4 of 2048 bytes and Movies/c.mp4 of 1024 bytes give one Folder
            // with 2 videos and 3072 bytes.
            folder.setTotalVideos(folder.getTotalVideos() + 1);
            folder.setTotalSize(folder.getTotalSize() + video.getSize());
        }
        ArrayList<Folder> sorted = new ArrayList<>(folders.values());
        Collections.sort(sorted, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                // String.compareTo orders by char code, so uppercase names sort before lowercase
                // ones.
                return folder1.getName().compareTo(folder2.getName());
            }
        });
        return sorted;
    }

    public void deleteVideos(List<Long> ids) {
        for (Long id : ids) {
            // Each id is looked up again, so an id with no row is skipped without error.
            for (Video video : fetchVideos(MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(id)})) {
                deleteVideo(video);
            }
        }
    }

    /**
     * Deletes each folder's videos, then the folder itself when that leaves it empty.
     */
    public void deleteFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            for (Video video : fetchVideosByFolder(folderPath)) {
                deleteVideo(video);
            }
            // File.delete removes only an empty directory, so a folder that still holds other
            // files, such as a text file, stays on disk.
            new File(folderPath).delete();
        }
    }

    private void deleteVideo(Video video) {
        new File(video.getData()).delete();
        contentResolver.delete(ContentUris.withAppendedId(VIDEOS_URI, video.get_ID()), null, null);
    }

    private ArrayList<Video> fetchVideos(String selection, String[] selectionArgs) {
        ArrayList<Video> videos = new ArrayList<>();
        // Rows come sorted by TITLE, so the video lists and the order in which folders are first
        // met both follow title order.
        Cursor cursor = contentResolver.query(VIDEOS_URI, PROJECTION, selection, selectionArgs, MediaStore.Video.Media.TITLE);
        while (cursor.moveToNext()) {
            videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)));
        }
        cursor.close();
        return videos;
    }
}
