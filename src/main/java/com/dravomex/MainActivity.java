/*
 * Sets up the main screen, makes the drawer's "All videos" entry swap VideosListFragment into
 * flyt_show_frag, and fills the static video and folder lists from the media store through
 * VideosAndFoldersUtility. The lists and the drawer are static, so fragments can read them and
 * close the drawer without a reference to the activity. loadVideosAndFoldersList assigns new list
 * instances instead of changing the old ones, so anything still holding a previous list keeps the
 * old data.
 */
package com.dravomex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.dravomex.Utils.VideosAndFoldersUtility;
import com.dravomex.fragment.FoldersFragment;
import com.dravomex.fragment.VideosListFragment;
import com.dravomex.gettersetter.Folder;
import com.dravomex.gettersetter.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fragments in flyt_show_frag, the drawer with its "All videos" entry, and the video
 * and folder lists that the fragments share.
 */
public class MainActivity extends Activity {
    /**
     * Replaced, not cleared, on each load; it starts empty, so a read before the first load sees
     * no folders.
     */
    public static List<Folder> folders = new ArrayList<>();
    public static List<Video> videos = new ArrayList<>();
    /**
     * Set in onCreate; the entry's listener closes it after swapping the fragment.
     */
    public static DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        findViewById(R.id.nav_all_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.flyt_show_frag, VideosListFragment.newInstance())
                        .commit();
                // Gravity.START is the leading edge, which is the right side in a right-to-left
                // layout.
                drawer.closeDrawer(Gravity.START);
            }
        });
        // false makes this first load also put the folder list on screen under the tag "home".
        loadVideosAndFoldersList(false);
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    /**
     * Loads new video and folder lists. On start (refresh false) it then shows the folders; after a
     * delete or a refresh the screen stays as it is.
     */
    public void loadVideosAndFoldersList(boolean refresh) {
        VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(this);
        videos = videosAndFoldersUtility.fetchAllVideos();
        folders = videosAndFoldersUtility.fetchAllFolders();
        if (!refresh) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "home")
                    .commit();
        }
    }
}
