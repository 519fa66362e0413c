/*
 * Shows the device's video folders in a vertical list that is backed by the static
 * MainActivity.folders list. Taps and long presses on that list go through a gesture detector. A
 * tap opens a VideosListFragment for the folder, or toggles the item's selection while a
 * contextual action mode is active. From that action mode the user can delete the selected folders
 * or view their details. Deleting and swipe-to-refresh both start AsyncDeleteFolders, which works
 * off the main thread and then asks MainActivity to reload its lists.
 */
package com.dravomex.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravomex.MainActivity;
import com.dravomex.R;
import com.dravomex.Splash;
import com.dravomex.Utils.MyRecyclerView;
import com.dravomex.Utils.TheUtility;
import com.dravomex.Utils.VideosAndFoldersUtility;
import com.dravomex.Widgets.GoogleAds;
import com.dravomex.adapter.FoldersAdapter;
import com.dravomex.gettersetter.Folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced in onCreateView by the MainActivity.folders object itself, so until MainActivity
     * reassigns that field, clearing or adding here changes the activity's list too.
     */
    private List<Folder> folders = new ArrayList<>();
    private FoldersAdapter foldersAdapter;
    private GestureDetectorCompat gestureDetector;
    private MyRecyclerView rvFolders;
    /**
     * Non-null only while the contextual selection mode is shown; several methods use it to tell
     * selection mode from normal browsing.
     */
    private ActionMode actionMode;
    private View view;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    GoogleAds googleAds;

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // findChildViewUnder returns null when the tap misses every item; onClick returns
            // early on null.
            onClick(rvFolders.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = rvFolders.findChildViewUnder(e.getX(), e.getY());
            // A second long press while selection is active, or one on empty space, is ignored so
            // that only one action mode exists at a time.
            if (actionMode != null || view == null) {
                return;
            }
            actionMode = getActivity().startActionMode(FoldersFragment.this);
            // myToggleSelection sets the action mode title, so it has to run after actionMode is
            // assigned.
            myToggleSelection(rvFolders.getChildAdapterPosition(view));
            super.onLongPress(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_folders, container, false);
        folders = MainActivity.folders;
        foldersAdapter = new FoldersAdapter(context, folders);
        rvFolders = view.findViewById(R.id.rv_folders);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFolders.setLayoutManager(linearLayoutManager);
        rvFolders.setHasFixedSize(true);
        rvFolders.setAdapter(foldersAdapter);
        rvFolders.addOnItemTouchListener(this);

        googleAds = new GoogleAds(getActivity());

        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's queue so the spinner is reset after the layout is attached, not
        // during inflation.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;

    }

    @Override
    public void onPause() {
        // Finishing the mode triggers onDestroyActionMode, which clears the adapter's selections,
        // so a paused fragment never keeps a half-made selection.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
        // The view must be focusable and focused, or the key listener set below receives no
        // back-key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is handled, so one back press acts once rather than on both the
                // down and the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (MainActivity.drawer.isDrawerOpen(Gravity.START)) {
                        MainActivity.drawer.closeDrawer(Gravity.START);
                    } else {
                        // When the drawer is closed, back starts Splash and then the home screen,
                        // and then ends this activity; returning true stops any other back
                        // handling.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent i = new Intent(getActivity(),Splash.class);
                        startActivity(i);
                        startActivity(intent);
                        getActivity().onBackPressed();
                        getActivity().finish();


                    }
                    return true;
                }

                return false;
            }
        });
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, including clicks that miss an item and return just below.
        googleAds.caclulateIntersialAds();
        if (view == null || view.getId() != R.id.folder_item) {
            return;
        }

        int index = rvFolders.getChildAdapterPosition(view);
        if (actionMode != null) {
            myToggleSelection(index);
            // Deselecting the last item ends selection mode; onDestroyActionMode then resets
            // actionMode to null.
            if (foldersAdapter.getSelectedItemCount() == 0) {
                actionMode.finish();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("folder_path", folders.get(index).getPath());
            bundle.putString("folder_name", folders.get(index).getName());
            VideosListFragment videosListFragment = new VideosListFragment();
            videosListFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, 0)
                    .replace(R.id.flyt_show_frag, videosListFragment, "open_folder");

            // A transaction goes onto the back stack only when the stack is empty, so back from an
            // opened folder returns to this list.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.addToBackStack(null).commit();
            }
        }
    }

    private void myToggleSelection(int index) {

        foldersAdapter.toggleSelection(index);
        actionMode.setTitle(getString(R.string
                .selected_count, foldersAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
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
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // Taken when the item is clicked; the delete listener below reads this same list later,
        // when OK is pressed.
        final List<Integer> selectedItemPositions = foldersAdapter.getSelectedItems();
        boolean returnValue = true;

        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                googleAds.caclulateIntersialAds();
                View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView tvMessage = dialogLayout.findViewById(R.id.message);
                TextView tvTitle = dialogLayout.findViewById(R.id.title_text);
                tvTitle.setText(getResources().getString(R.string.delete_folder));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_folder));
                Button deleteBtnOk = dialogLayout.findViewById(R.id.btn_ok);
                Button btnCancel = dialogLayout.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity());
                deleteDialog.setContentView(dialogLayout);
                deleteDialog.show();
                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> folderPaths = new ArrayList<>();
                        int currPos;

                        // Walks the positions from last to first so that, if they are in ascending
                        // order, a removal does not shift positions still to be read. For example,
                        // with [1, 4], item 4 goes first and position 1 still names the same
                        // folder.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            currPos = selectedItemPositions.get(i);
                            folderPaths.add(folders.get(currPos).getPath());
                            foldersAdapter.removeItem(currPos);
                        }
                        // Only the paths are handed to the background task; the list rows were
                        // already removed above, before the files are deleted.
                        new AsyncDeleteFolders().execute(folderPaths);

                        deleteDialog.dismiss();
                        // Ending the mode here also clears the adapter's selections through
                        // onDestroyActionMode.
                        actionMode.finish();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                break;

            case R.id.menu_details:
                googleAds.caclulateIntersialAds();
                // With exactly one folder selected, the loop below runs once and fills in that
                // folder's name, path, video count and size.
                if (foldersAdapter.getSelectedItemCount() == 1) {
                    View detailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    TextView tvName = detailsLayout.findViewById(R.id.folder_name);
                    TextView tvPath = detailsLayout.findViewById(R.id.folder_path);
                    TextView tvTotalVideos = detailsLayout.findViewById(R.id.total_videos);
                    TextView tvSize = detailsLayout.findViewById(R.id.size);
                    Button btnOk = detailsLayout.findViewById(R.id.btn_ok);
                    int currPos;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        currPos = selectedItemPositions.get(i);
                        tvName.setText(folders.get(currPos).getName());
                        tvPath.setText(folders.get(currPos).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device locale is.
                        tvTotalVideos.setText(String.format(Locale.US, "%d", folders.get(currPos).getTotalVideos()));
                        tvSize.setText(TheUtility.humanReadableByteCount(folders.get(currPos).getTotalSize(), false));
                    }

                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(detailsLayout);
                    detailsDialog.show();
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                } else {
                    long totalSize = 0;
                    View multipleDetailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView videoSize = multipleDetailsLayout.findViewById(R.id.video_size);
                    Button btnOk = multipleDetailsLayout.findViewById(R.id.btn_ok);
                    TextView totalSelected = multipleDetailsLayout.findViewById(R.id.total_selected);
                    // The empty-string concatenation turns the int count into text for setText,
                    // which would otherwise treat an int as a resource id.
                    totalSelected.setText("" + foldersAdapter.getSelectedItemCount());
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        // Adds up getTotalSize for every selected folder. For example, sizes of
                        // 1,000 and 2,500 give 3,500, which is then shown in human-readable form.
                        totalSize = totalSize + folders.get(selectedItemPositions.get(i)).getTotalSize();
                    }
                    videoSize.setText(TheUtility.humanReadableByteCount(totalSize, false));
                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(multipleDetailsLayout);
                    detailsDialog.show();
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                }
                // falls through: the details item is reported as not handled
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Resetting the field lets a later long press start a new mode; the framework calls this
        // both when finish() is called and when the user dismisses the mode.
        this.actionMode = null;
        foldersAdapter.clearSelections();
    }

    @Override
    public void onRefresh() {
        // Cleared before fetching, so the list is empty while the two fetches below run.
        folders.clear();
        VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(getActivity());
        MainActivity.videos = videosAndFoldersUtility.fetchAllVideos();
        MainActivity.folders = videosAndFoldersUtility.fetchAllFolders();
        List<String> folderPaths = new ArrayList<>();
        // An empty path list is passed, so the task's onPostExecute reload through
        // loadVideosAndFoldersList is what this call adds.
        new AsyncDeleteFolders().execute(folderPaths);
        // execute() has already run onPreExecute, which turned the spinner off; this turns it back
        // on until onPostExecute turns it off again.
        swipeRefreshLayout.setRefreshing(true);
        // MainActivity.folders now points to a new list, so this copies its contents into the
        // fragment's own list object, which the adapter was built with.
        folders.addAll(MainActivity.folders);
        foldersAdapter.notifyDataSetChanged();
        Collections.sort(folders, new FolderNameComparator());
    }

    /**
     * Orders folders by String.compareTo on their names, which is case-sensitive, so "Zoo" sorts
     * before "apple".
     */
    class FolderNameComparator implements Comparator<Folder> {

        public FolderNameComparator() {
        }

        @Override
        public int compare(Folder folder1, Folder folder2) {
            return folder1.getName().compareTo(folder2.getName());
        }
    }

    /**
     * Shared by deletion and refresh. It stops the spinner first, deletes the given paths on a
     * worker thread, then reloads MainActivity's lists and stops the spinner on the main thread.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {
        // Taken when the task is made: the fragment may be detached before the task ends.
        private final MainActivity mainActivity = (MainActivity) getActivity();

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            VideosAndFoldersUtility videosAndFoldersUtil = new VideosAndFoldersUtility(mainActivity);
            // Only the first varargs list is used; both callers pass exactly one list.
            videosAndFoldersUtil.deleteFolders(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the deletion, so the reload sees the folders as they
            // are after it.
            mainActivity.loadVideosAndFoldersList(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
