/*
 * Shows a vertical list of videos, either one folder's videos when fragment arguments are given or
 * the shared MainActivity.videos list, and lets the user play, select, delete or inspect them.
 * Touches on the list reach a gesture detector through this fragment's item-touch listener: a
 * confirmed single tap goes to onClick, and a long press starts an action mode with this fragment
 * as its callback. While actionMode is non-null, taps toggle selection in the adapter instead of
 * playing, and onDestroyActionMode clears both. Deleting removes rows at once and passes the IDs
 * to a background task, which then asks MainActivity to reload its lists.
 */
package com.dravomex.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravomex.MainActivity;
import com.dravomex.R;
import com.dravomex.Utils.MyRecyclerView;
import com.dravomex.Utils.TheUtility;
import com.dravomex.Utils.VideosAndFoldersUtility;
import com.dravomex.VideoPlayerActivity;
import com.dravomex.Widgets.GoogleAds;
import com.dravomex.adapter.VideosAdapter;
import com.dravomex.gettersetter.Video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideosListFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {
    /**
     * The list the adapter is built on; positions reported by the RecyclerView are used to index
     * it in playVideo and in the delete and details handlers.
     */
    private List<Video> videos = new ArrayList<>();
    private VideosAdapter videosAdapter;
    private View view;
    private MyRecyclerView rvVideos;
    /**
     * Non-null only while the selection mode is open: set in onLongPress and reset to null in
     * onDestroyActionMode; onClick checks it to choose between toggling and playing.
     */
    private ActionMode actionMode;
    /**
     * Fragment arguments; null means the all-videos list, otherwise "folder_path" picks the videos
     * and "folder_name" gives the title.
     */
    private Bundle folderInfo;
    private Context context;
    private GestureDetectorCompat gestureDetector;
    GoogleAds googleAds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_videos_list, container, false);

        // With arguments the videos are fetched for that folder path; without them the shared
        // static list on MainActivity is used.
        folderInfo = getArguments();
        if (folderInfo != null) {
            videos = new VideosAndFoldersUtility(getActivity()).fetchVideosByFolder(folderInfo.getString("folder_path"));
        } else {
            videos = MainActivity.videos;
        }

        videosAdapter = new VideosAdapter(context, videos);
        rvVideos = view.findViewById(R.id.rv_videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideos.setLayoutManager(linearLayoutManager);
        rvVideos.setHasFixedSize(true);
        googleAds=new GoogleAds(getActivity());

        rvVideos.setAdapter(videosAdapter);
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        rvVideos.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        return view;
    }

    @Override
    public void onPause() {
        // Finishing the mode here makes onDestroyActionMode run, so the selection and actionMode
        // are cleared and do not carry over after the screen is left.
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar title follows the mode chosen in onCreateView: the folder_name argument
        // for a folder, or the all-videos string.
        if (folderInfo != null) {
            ((MainActivity) getActivity()).setActionBarTitle(folderInfo.get("folder_name").toString());
        } else {
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        }

        // The root view must be focusable and focused, or the key listener below would not receive
        // the Back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean onKeyBack = false;

                // Only the key-up event is handled, so one press acts once; down events return
                // false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // nextInt(5) yields 0 to 4, so the i == 2 branch runs on about one Back
                        // press in five.
                        int i = new Random().nextInt(5);
                        if (i == 2) {
                            googleAds.intersial();
                        }
                        // Back swaps this fragment for FoldersFragment under the tag "home";
                        // returning true consumes the key so the activity does not also handle it.
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "home")
                                .commit();

                        onKeyBack = true;
                    }
                }
                return onKeyBack;
            }
        });
    }

    public static VideosListFragment newInstance() {
        return new VideosListFragment();
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // findChildViewUnder returns null for a tap on empty space; onClick ignores a null
            // view.
            onClick(rvVideos.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        public void onLongPress(MotionEvent e) {
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());
            // A long press does nothing when the mode is already open or no row lies under the
            // finger.
            if (actionMode != null || view == null) {
                return;
            }
            // Start the CAB with this fragment as the ActionMode.Callback
            actionMode = getActivity().startActionMode(VideosListFragment.this);
            // The row is toggled only after actionMode is set, because myToggleSelection writes
            // the count into actionMode's title.
            myToggleSelection(rvVideos.getChildAdapterPosition(view));
            super.onLongPress(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Toggle the selection while the CAB is active, otherwise play the video
        googleAds.caclulateIntersialAds();

        if (view != null) {
            if (view.getId() == R.id.video_item) {
                // getChildAdapterPosition may be RecyclerView.NO_POSITION (-1); playVideo skips
                // negative positions.
                int selectedItemPosition = rvVideos.getChildAdapterPosition(view);
                if (actionMode != null) {
                    myToggleSelection(selectedItemPosition);
                    // invalidate makes onPrepareActionMode run again so menu visibility tracks the
                    // new selection count.
                    actionMode.invalidate();
                    // Deselecting the last selected row ends the mode, which returns taps to
                    // playing videos.
                    if (videosAdapter.getSelectedItemCount() == 0) {
                        actionMode.finish();
                    }
                } else {
                    playVideo(selectedItemPosition);
                }
            }
        }
    }
    private void playVideo(int selectedItemPosition){
        if (isAdded() && selectedItemPosition >= 0) {


            // On API 23 and later the player opens only once the app may write system settings;
            // otherwise the system screen for that permission is opened with a toast, and the user
            // has to tap the video again afterwards.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                    if(!Settings.System.canWrite(getActivity()))
                    {
                        Intent allowIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        allowIntent.setData(Uri.parse("package:com.dravomex"));
                        startActivity(allowIntent);
                        Toast.makeText(context,"Please allow this permission after access video player",Toast.LENGTH_SHORT).show();
                    }else {
                        Intent player = new Intent(getActivity(), VideoPlayerActivity.class);
                        // The player starts only when the video's data path is non-null; it gets
                        // the tapped index and the whole list under "video_info", so it can move
                        // through the list.
                        if (videos.get(selectedItemPosition).getData() != null) {
                            Bundle videoInfo = new Bundle();
                            videoInfo.putInt("video_index", selectedItemPosition);
                            // The cast needs the list's runtime class to be Serializable, as
                            // ArrayList is.
                            videoInfo.putSerializable("video_list", (Serializable) videos);
                            player.putExtra("video_info", videoInfo);
                            startActivity(player);
                        }
                    }
                }else {

                    Intent player = new Intent(getActivity(), VideoPlayerActivity.class);
                    if (videos.get(selectedItemPosition).getData() != null) {
                        Bundle videoInfo = new Bundle();
                        videoInfo.putInt("video_index", selectedItemPosition);
                        videoInfo.putSerializable("video_list", (Serializable) videos);
                        player.putExtra("video_info", videoInfo);
                        startActivity(player);
                    }
                }

        }
    }
    /**
     * Toggles the row in the adapter, then sets the title from the selected_count format string,
     * so three selected rows put 3 into that string.
     */
    private void myToggleSelection(int idx) {
        videosAdapter.toggleSelection(idx);
        String title = getString(R.string.selected_count,videosAdapter.getSelectedItemCount());
        actionMode.setTitle(title);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event is fed to the gesture detector, but false is returned so the RecyclerView
        // keeps scrolling and dispatching as usual.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Menu item 0 shows only for exactly one selected row; with none selected its visibility
        // is left as it was.
        if (videosAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (videosAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // Captured when the menu item is clicked; the final dialog listeners below use this
        // snapshot.
        final List<Integer> selectedItemPositions = videosAdapter.getSelectedItems();
        int currPos;
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                googleAds.caclulateIntersialAds();
                View promptDeleteVideo = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView message = promptDeleteVideo.findViewById(R.id.message);
                TextView title_text=promptDeleteVideo.findViewById(R.id.title_text);
                title_text.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                Button btnOk = promptDeleteVideo.findViewById(R.id.btn_ok);
                Button btnCancel = promptDeleteVideo.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(getActivity());
                deleteDialog.setContentView(promptDeleteVideo);
                deleteDialog.show();

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> videoIds = new ArrayList<>();
                        // Walks positions from last to first: if they come in ascending order,
                        // such as [1, 4], removing 4 first leaves position 1 unshifted. Each ID is
                        // read from videos before removeItem is called for that position.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            videoIds.add(videos.get(currPos).get_ID());
                            videosAdapter.removeItem(currPos);
                        }
                        // Rows leave the adapter at once, while the deletion by ID runs off the
                        // main thread.
                        new AsyncDeleteVideos().execute(videoIds);
                        deleteDialog.dismiss();
                        actionMode.finish();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                return true;
            case R.id.menu_details:
                googleAds.caclulateIntersialAds();
                Button btnOkDetails;
                View promptDetailsItem;
                // One selected row shows its full fields; the loop then runs for that single
                // position.
                if (videosAdapter.getSelectedItemCount() == 1) {
                    promptDetailsItem = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
                    TextView videoTitle = promptDetailsItem.findViewById(R.id.video_title);
                    TextView videoName = promptDetailsItem.findViewById(R.id.video_name);
                    TextView videoPath = promptDetailsItem.findViewById(R.id.video_path);
                    TextView videoDateAdded = promptDetailsItem.findViewById(R.id.video_date_added);
                    TextView videoMime = promptDetailsItem.findViewById(R.id.video_mime);
                    TextView videoResolution = promptDetailsItem.findViewById(R.id.video_resolution);
                    TextView videoDuration = promptDetailsItem.findViewById(R.id.video_duration);
                    TextView videoSize = promptDetailsItem.findViewById(R.id.video_size);
                    btnOkDetails = promptDetailsItem.findViewById(R.id.btn_ok);

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        currPos = selectedItemPositions.get(i);
                        videoTitle.setText(videos.get(currPos).getTitle());
                        videoName.setText(videos.get(currPos).getName());
                        videoPath.setText(videos.get(currPos).getData());
                        videoDateAdded.setText(videos.get(currPos).getDateAdded());
                        videoMime.setText(videos.get(currPos).getMime());
                        videoResolution.setText(videos.get(currPos).getResolution());
                        videoDuration.setText(videos.get(currPos).getDuration());
                        videoSize.setText(videos.get(currPos).getSizeReadable());
                    }
                } else {
                    // Several rows show only their count and the sum of their sizes.
                    promptDetailsItem = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView videoSizeMultiple = promptDetailsItem.findViewById(R.id.video_size);
                    btnOkDetails = promptDetailsItem.findViewById(R.id.btn_ok);
                    TextView total_selected = promptDetailsItem.findViewById(R.id.total_selected);
                    total_selected.setText(videosAdapter.getSelectedItemCount() + "");
                    long sizeInBytes = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        currPos = selectedItemPositions.get(i);
                        // Sizes add up as a long, so two videos of 1,000,000 and 500,000 bytes
                        // give 1,500,000 for humanReadableByteCount.
                        sizeInBytes = sizeInBytes + videos.get(currPos).getSize();
                    }

                    videoSizeMultiple.setText(TheUtility.humanReadableByteCount(sizeInBytes, false));
                }

                final Dialog detailsDialog = new Dialog(getActivity());
                detailsDialog.setContentView(promptDetailsItem);
                detailsDialog.show();
                btnOkDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });
                return false;
            case R.id.menu_play:
                googleAds.caclulateIntersialAds();
                // Plays the first of the captured positions and leaves the mode open.
                playVideo(selectedItemPositions.get(0));
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Nulling the field sends later taps back to playVideo, and clearing the adapter's
        // selections removes the highlighted rows.
        this.actionMode = null;
        videosAdapter.clearSelections();
    }

    /**
     * Deletes videos by ID in the background, then refreshes MainActivity's lists on the main
     * thread.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {
        // Taken when the task is made: the fragment may be detached before the task ends.
        private final MainActivity mainActivity = (MainActivity) getActivity();

        @Override
        protected void onPreExecute() {
        }

        @Override
        @SafeVarargs
        protected final Void doInBackground(List<Long>... params) {
            VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(mainActivity);
            // Only the first list passed to execute is used.
            videosAndFoldersUtility.deleteVideos(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the deletion, reloading MainActivity's video and
            // folder lists with true.
            mainActivity.loadVideosAndFoldersList(true);
        }
    }
}
