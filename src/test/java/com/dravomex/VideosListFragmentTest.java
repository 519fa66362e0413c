/*
 * Works a folder's video list through MainActivity: a long press starts a selection, later taps
 * add or remove rows, and the bar showing the count offers Play, Delete and Details by selection
 * size. Each test checks what the bar shows, the intent or dialog it opens, and the files and rows
 * left after deleting.
 */
package com.dravomex;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A folder's video list as MainActivity shows it: selecting, playing, deleting and details.
 */
public class VideosListFragmentTest extends AppHarness {

    @Test
    public void playShowsForOneSelectedVideoAndSelectedVideosAreDeleted() throws Exception {
        File first = video("Movies/a.mp4", 10, 1000);
        File second = video("Movies/b.mp4", 10, 1000);
        File third = video("Movies/c.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        // A long press on the second row selects it; Play then passes that row's position, 1, as
        // video_index.
        touchRow(mainActivity, R.id.rv_videos, 1, true);
        assertNotNull(shownText(mainActivity, "1 selected"));
        tapText(mainActivity, "Play");
        Intent player = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getBundleExtra("video_info").getInt("video_index"));
        touchRow(mainActivity, R.id.rv_videos, 0, false);
        touchRow(mainActivity, R.id.rv_videos, 2, false);
        // While selecting, plain taps toggle rows: a and c are added and b, tapped again, drops
        // out, so 2 are selected and Play, offered for one video only, is gone.
        touchRow(mainActivity, R.id.rv_videos, 1, false);
        assertNotNull(shownText(mainActivity, "2 selected"));
        assertNull(shownText(mainActivity, "Play"));
        deleteSelected(mainActivity, "Delete video", R.string.this_will_delete_video);
        assertEquals(Arrays.asList("b 0:01 10 B"), rows(mainActivity, R.id.rv_videos));
        assertFalse(first.exists() || third.exists());
        assertTrue(second.exists());
        // Deleting removes the selected files and their rows, shrinks MainActivity's static videos
        // list to b, and ends the selection.
        assertEquals(1, MainActivity.videos.size());
        assertNull(shownText(mainActivity, "2 selected"));
    }

    @Test
    public void deleteThatEndsAfterBackStillDeletesAndReloads() throws Exception {
        File first = video("Movies/a.mp4", 10, 1000);
        video("Movies/b.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        // Background work is held rather than run, so the delete's task is still pending when back
        // is pressed; running it afterwards must still delete the file and reload the list.
        List<Runnable> held = holdBackgroundWork();
        mainActivity.findViewById(R.id.nav_all_videos).performClick();
        idle(0);
        touchRow(mainActivity, R.id.rv_videos, 0, true);
        deleteSelected(mainActivity, "Delete video", R.string.this_will_delete_video);
        pressBack(mainActivity);
        held.get(0).run();
        idle(0);
        assertFalse(first.exists());
        assertEquals(1, MainActivity.videos.size());
    }

    @Test
    public void detailsShowOneVideoOrTheSelectionsTotal() throws Exception {
        File video = video("Movies/a.mp4", 1536, 65000);
        video("Movies/b.mp4", 2048, 3725000);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        // 65000 ms is 65 s and reads "1:05", 3725000 ms is 1 h 2 min 5 s and reads "1:02:05", so
        // hours show only when there are some; 1536 bytes / 1024 = 1.5 KiB.
        assertEquals(Arrays.asList("a 1:05 1.5 KiB", "b 1:02:05 2.0 KiB"), rows(mainActivity, R.id.rv_videos));
        touchRow(mainActivity, R.id.rv_videos, 0, true);
        tapText(mainActivity, "Details");
        assertEquals("a", dialogText(R.id.video_title));
        assertEquals("a.mp4", dialogText(R.id.video_name));
        assertEquals(video.getPath(), dialogText(R.id.video_path));
        assertTrue(dialogText(R.id.video_date_added).contains("2023"));
        assertEquals("video/mp4", dialogText(R.id.video_mime));
        assertEquals("640x360", dialogText(R.id.video_resolution));
        assertEquals("1:05", dialogText(R.id.video_duration));
        assertEquals("1.5 KiB", dialogText(R.id.video_size));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        touchRow(mainActivity, R.id.rv_videos, 1, false);
        tapText(mainActivity, "Details");
        // With two selected, details show the count and the summed size: 1536 + 2048 = 3584 bytes,
        // / 1024 = 3.5 KiB.
        assertEquals("2", dialogText(R.id.total_selected));
        assertEquals("3.5 KiB", dialogText(R.id.video_size));
    }
}
