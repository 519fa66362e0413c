/*
 * Drives the whole app under Robolectric: each test lays out video files with video(), starts the
 * app through Splash with startApp(), then taps rows, opens the drawer, presses back or ends
 * playback. It then checks titles, list rows, started intents and which activity is finishing.
 * Rows are compared as joined text such as "Movies 2 videos", so one assertion checks both their
 * order and their format.
 */
package com.dravomex;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the drawer, the player and back, from Splash as the app joins them.
 */
public class MainActivityTest extends AppHarness {

    @Test
    public void startAsksForStorageThenShowsTheFoldersByName() throws Exception {
        // Zoo is made before Movies yet listed after it, so folders are sorted by name; two files
        // give "2 videos" and one gives the singular "1 video".
        video("Zoo/a.mp4", 10, 1000);
        video("Movies/b.mp4", 10, 1000);
        video("Movies/c.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        // Splash must ask for read storage and then finish, leaving MainActivity in front.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(splash.isFinishing());
        assertEquals("Video Player", mainActivity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Movies 2 videos", "Zoo 1 video"), rows(mainActivity, R.id.rv_folders));
    }

    @Test
    public void refusedStorageLeavesMainActivityClosed() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // After a refusal, the only activity Splash has started is a permission request naming
        // read storage; no MainActivity follows it and Splash stays open.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getNextStartedActivity()
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void drawerEntryShowsAllVideos() throws Exception {
        video("Movies/b.mp4", 10, 1000);
        video("Camera/a.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        // drawer is a static field of MainActivity; the idle(1000) calls give its opening, and the
        // closing the click causes, time to run before the next step.
        MainActivity.drawer.openDrawer(Gravity.START);
        idle(1000);
        mainActivity.findViewById(R.id.nav_all_videos).performClick();
        idle(1000);
        assertEquals("All videos", mainActivity.getActionBar().getTitle());
        // Camera's a comes before Movies' b, so all videos are ordered by title across folders;
        // 1000 ms reads "0:01" and 10 bytes reads "10 B".
        assertEquals(Arrays.asList("a 0:01 10 B", "b 0:01 10 B"), rows(mainActivity, R.id.rv_videos));
        assertFalse(MainActivity.drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void tapOnVideoPlaysItThenTheNextThenCloses() throws Exception {
        File first = video("Movies/a.mp4", 10, 1000);
        File second = video("Movies/b.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        touchRow(mainActivity, R.id.rv_videos, 0, false);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(mainActivity).getNextStartedActivity()).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(first.getPath(), videoView.getVideoPath());
        // Calling the completion listener by hand stands for playback ending: the first end loads
        // the folder's next file and retitles the bar, and the second, after the last file,
        // finishes the player.
        videoView.getOnCompletionListener().onCompletion(null);
        assertEquals(second.getPath(), videoView.getVideoPath());
        assertEquals("b", player.getActionBar().getTitle());
        videoView.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void playWithoutWriteSettingsOpensTheSettingsScreenInstead() throws Exception {
        video("Movies/a.mp4", 10, 1000);
        Context application = RuntimeEnvironment.getApplication();
        // With the write-settings app op errored the app may not write system settings, so a tap
        // on a video opens that permission's settings screen and a toast instead of the player.
        shadowOf((AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        touchRow(mainActivity, R.id.rv_videos, 0, false);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(mainActivity).getNextStartedActivity().getAction());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backReturnsToFoldersThenClosesTheDrawerThenLeaves() throws Exception {
        video("Movies/a.mp4", 10, 1000);
        MainActivity mainActivity = startApp();
        touchRow(mainActivity, R.id.rv_folders, 0, false);
        pressBack(mainActivity);
        assertEquals("Video Player", mainActivity.getActionBar().getTitle());
        assertEquals(Arrays.asList("Movies 1 video"), rows(mainActivity, R.id.rv_folders));
        MainActivity.drawer.openDrawer(Gravity.START);
        idle(1000);
        // With the drawer open, back only closes it and MainActivity stays.
        pressBack(mainActivity);
        idle(1000);
        assertFalse(MainActivity.drawer.isDrawerOpen(Gravity.START));
        assertFalse(mainActivity.isFinishing());
        pressBack(mainActivity);
        // getNextStartedActivity() takes intents in order, so the last back must start the home
        // intent first and then Splash, while MainActivity finishes.
        assertTrue(shadowOf(mainActivity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Splash.class.getName(), shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mainActivity.isFinishing());
    }
}
