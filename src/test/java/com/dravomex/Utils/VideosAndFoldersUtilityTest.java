/*
 * Checks VideosAndFoldersUtility against video files laid out with video(): how rows group into
 * folders and sort, which rows belong to one folder, what the deletes remove from disk and from
 * the rows, and TheUtility's size text.
 */
package com.dravomex.Utils;

import com.dravomex.AppHarness;
import com.dravomex.gettersetter.Folder;
import com.dravomex.gettersetter.Video;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the lists: grouping, a folder's own videos, the deletes and the byte counts.
 */
public class VideosAndFoldersUtilityTest extends AppHarness {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh utility.
     */
    private VideosAndFoldersUtility utility = new VideosAndFoldersUtility(RuntimeEnvironment.getApplication());

    @Test
    public void foldersGroupTheirOwnVideosOrderedByCaseSensitiveName() throws Exception {
        video("apple/a.mp4", 1000, 1000);
        // 3000000000 + 2000000000 = 5000000000 bytes passes int's largest value, 2147483647, so
        // Zoo's total matches only when sizes are summed as long.
        video("Zoo/b.mp4", 3000000000L, 1000);
        video("Zoo/c.mp4", 2000000000L, 1000);
        video("Zoo/Sub/d.mp4", 7, 1000);
        List<Folder> folders = utility.fetchAllFolders();
        assertEquals(3, folders.size());
        // Capitals sort before small letters, so "Sub" and "Zoo" come before "apple"; Sub is its
        // own folder and its file is not among Zoo's 2.
        assertEquals(Arrays.asList("Sub", "Zoo", "apple"), Arrays.asList(folders.get(0).getName(), folders.get(1).getName(), folders.get(2).getName()));
        assertEquals(new File(storage.getRoot(), "Zoo").getPath(), folders.get(1).getPath());
        assertEquals(2, folders.get(1).getTotalVideos());
        assertEquals(5000000000L, folders.get(1).getTotalSize());
    }

    @Test
    public void aFoldersVideosLeaveOutSubfoldersAndFoldersNamedAlike() throws Exception {
        File own = video("Zoo/b.mp4", 10, 1000);
        video("Zoo/Sub/a.mp4", 10, 1000);
        // Zoo2 begins with Zoo's path and Zoo/Sub lies below it; neither file may count as Zoo's.
        video("Zoo2/c.mp4", 10, 1000);
        List<Video> videos = utility.fetchVideosByFolder(own.getParent());
        assertEquals(1, videos.size());
        assertEquals(own.getPath(), videos.get(0).getData());
    }

    @Test
    public void deletesTakeFilesAndRowsAndLeaveOtherFiles() throws Exception {
        File gone = video("Zoo/a.mp4", 10, 1000);
        File kept = video("Zoo/b.mp4", 10, 1000);
        File sub = video("Zoo/Sub/c.mp4", 10, 1000);
        File empty = video("Empty/d.mp4", 10, 1000);
        utility.deleteVideos(Arrays.asList(utility.fetchVideosByFolder(gone.getParent()).get(0).get_ID()));
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertEquals(3, utility.fetchAllVideos().size());
        utility.deleteFolders(Arrays.asList(kept.getParent(), empty.getParent()));
        // The folder delete takes b and d and the Empty folder with them, yet keeps Zoo/Sub/c.mp4,
        // the one row left.
        assertFalse(kept.exists() || empty.exists() || empty.getParentFile().exists());
        assertTrue(sub.exists());
        assertEquals(1, utility.fetchAllVideos().size());
    }

    @Test
    public void byteCountsChangeUnitAtTheUnitsEdge() {
        // Without SI the step is 1024: 1023 stays in bytes and 1536 / 1024 = 1.5 KiB; with SI it
        // is 1000, so 999 stays in bytes and 1000000 gives 1.0 MB, and 2^31 bytes without SI gives
        // 2.0 GiB.
        assertEquals("1023 B", TheUtility.humanReadableByteCount(1023, false));
        assertEquals("1.0 KiB", TheUtility.humanReadableByteCount(1024, false));
        assertEquals("1.5 KiB", TheUtility.humanReadableByteCount(1536, false));
        assertEquals("999 B", TheUtility.humanReadableByteCount(999, true));
        assertEquals("1.0 MB", TheUtility.humanReadableByteCount(1000000, true));
        assertEquals("2.0 GiB", TheUtility.humanReadableByteCount(2147483648L, false));
    }
}
