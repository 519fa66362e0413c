/*
 * Checks the folder screen end to end through AppHarness. Each test writes videos into temporary
 * storage, starts the app, drives the folder list with touches and the selection bar, and checks
 * rows, titles, dialogs and files on disk. Folder rows read "name N video" and are sorted by name,
 * so row positions follow the folder names in alphabetical order.
 */
package com.dravomex;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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

/**
 * The folder list as MainActivity shows it: opening a folder, selecting, deleting, details and
 * the pull to refresh.
 */
public class FoldersFragmentTest extends AppHarness {

    @Test
    public void tapOnFolderShowsItsOwnVideosUnderItsName() throws Exception {
        video("Movies/a.mp4", 10, 1000);
        // Old is a subfolder of Movies, so b must not appear in the Movies list; Movies is row 0
        // because it sorts before Old.
        video("Movies/Old/b.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        assertEquals("Movies", mainActivity.getActionBar().getTitle());
        // Title a, one second shown as 0:01, ten bytes shown as 10 B.
        assertEquals(Arrays.asList("a 0:01 10 B"), rows(mainActivity, R.id.rv_videos));
    }

    @Test
    public void selectedFoldersAreDeletedAfterOk() throws Exception {
        File camera = video("Camera/a.mp4", 10, 1000);
        File movie = video("Movies/b.mp4", 10, 1000);
        // A file that is not a video keeps the Movies directory on disk after its videos are
        // deleted.
        File notes = new File(movie.getParentFile(), "notes.txt");
        assertTrue(notes.createNewFile());
        video("Zoo/c.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        // A long press starts selection, and the taps that follow toggle rows while it lasts.
        touchRow(mainActivity, R.id.rv_folders, 0, true);
        assertNotNull(shownText(mainActivity, "1 selected"));
        assertTrue(((RecyclerView) mainActivity.findViewById(R.id.rv_folders)).getChildAt(0).isActivated());
        // The rows are Camera, Movies and Zoo in name order; tapping Zoo twice unselects it, which
        // leaves Camera and Movies selected.
        touchRow(mainActivity, R.id.rv_folders, 1, false);
        touchRow(mainActivity, R.id.rv_folders, 2, false);
        touchRow(mainActivity, R.id.rv_folders, 2, false);
        assertNotNull(shownText(mainActivity, "2 selected"));
        deleteSelected(mainActivity, "Delete folder", R.string.this_will_delete_folder);
        // Only Zoo is left, and the reload has replaced MainActivity's lists.
        assertEquals(Arrays.asList("Zoo 1 video"), rows(mainActivity, R.id.rv_folders));
        // Camera held only a.mp4, so its directory goes too; Movies stays because of notes.txt.
        assertFalse(camera.exists() || camera.getParentFile().exists() || movie.exists());
        assertTrue(notes.exists());
        assertEquals(1, MainActivity.folders.size());
        assertEquals(1, MainActivity.videos.size());
        // Selection mode ends after the delete.
        assertNull(shownText(mainActivity, "2 selected"));
    }

    @Test
    public void deleteThatEndsAfterAllVideosOpenStillDeletesAndReloads() throws Exception {
        File camera = video("Camera/a.mp4", 10, 1000);
        video("Movies/b.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        // From here on, the delete task's background work waits in held.
        List<Runnable> held = holdBackgroundWork();
        touchRow(mainActivity, R.id.rv_folders, 0, true);
        deleteSelected(mainActivity, "Delete folder", R.string.this_will_delete_folder);
        // Switches to the all videos list before the held work runs, so the delete finishes with
        // the folder list off screen.
        mainActivity.findViewById(R.id.nav_all_videos).performClick();
        idle(0);
        // Only one task has started, so index 0 is the delete.
        held.get(0).run();
        idle(0);
        assertFalse(camera.exists());
        // Only Movies remains, so the lists were reloaded after the late delete.
        assertEquals(1, MainActivity.folders.size());
    }

    @Test
    public void tapsBetweenRowsAndCancelChangeNothing() throws Exception {
        File video = video("Movies/a.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        RecyclerView folders = mainActivity.findViewById(R.id.rv_folders);
        // y 400 is below the single row, so neither the long press nor the tap there selects or
        // opens anything.
        touch(folders, 400, true);
        touch(folders, 400, false);
        assertNull(shownText(mainActivity, "1 selected"));
        // The title keeps its starting value, since no folder opened.
        assertEquals("Video Player", mainActivity.getActionBar().getTitle());
        touchRow(mainActivity, R.id.rv_folders, 0, true);
        tapText(mainActivity, "Delete");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps both the file and the selection.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(video.exists());
        assertEquals(Arrays.asList("Movies 1 video"), rows(mainActivity, R.id.rv_folders));
        assertNotNull(shownText(mainActivity, "1 selected"));
        // Tapping the only selected row unselects it and ends selection mode.
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        assertNull(shownText(mainActivity, "1 selected"));
        assertFalse(folders.getChildAt(0).isActivated());
    }

    @Test
    public void detailsShowOneFolderOrTheSelectionsTotal() throws Exception {
        // 1536 bytes shows as 1.5 KiB; Movies holds 2048 + 1024 = 3072 bytes.
        File camera = video("Camera/a.mp4", 1536, 1000);
        video("Movies/b.mp4", 2048, 1000);
        video("Movies/c.mp4", 1024, 1000);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, true);
        tapText(mainActivity, "Details");
        assertEquals("Camera", dialogText(R.id.folder_name));
        assertEquals(camera.getParent(), dialogText(R.id.folder_path));
        assertEquals("1", dialogText(R.id.total_videos));
        assertEquals("1.5 KiB", dialogText(R.id.size));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Adds Movies, so the total covers Camera and Movies: 1536 + 3072 = 4608 bytes, which is
        // 4.5 KiB.
        touchRow(mainActivity, R.id.rv_folders, 1, false);
        tapText(mainActivity, "Details");
        assertEquals("2", dialogText(R.id.total_selected));
        assertEquals("4.5 KiB", dialogText(R.id.video_size));
    }

    @Test
    public void pullDownRescansTheFolders() throws Exception {
        video("Zoo/a.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        // Added after the start, so it appears only if the refresh reads the media store again.
        video("Movies/b.mp4", 10, 1000);
        View swipeRefreshLayout = mainActivity.findViewById(R.id.swipe_refresh_layout);
        long downTime = SystemClock.uptimeMillis();
        // y 10 is the down event, y 400 the up event and every step between a move, which makes a
        // 390 pixel drag.
        for (int y = 10; y <= 400; y += 30) {
            swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime,
                    y == 10 ? MotionEvent.ACTION_DOWN : y < 400 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
        }
        // 2000 ms lets the refresh indicator's animation and the reload finish.
        idle(2000);
        // Movies now sorts ahead of Zoo.
        assertEquals(Arrays.asList("Movies 1 video", "Zoo 1 video"), rows(mainActivity, R.id.rv_folders));
    }
}
