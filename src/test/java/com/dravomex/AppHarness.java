/*
 * Base for Robolectric tests that drive the app as a user would. Before each test it registers
 * MediaStoreStandIn under the media store authority, turns on real view drawing and animation, and
 * makes background tasks run inline. Tests then create files with video, start the app through
 * startApp, act through touches, taps and key presses, and read results from row text and dialogs.
 * After each action, idle advances the main looper's clock so that posted work, long-press timers
 * and animations finish before the assertions. Files live in a TemporaryFolder for each test, so
 * every test starts with empty storage.
 */
package com.dravomex;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravomex.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the media store stand-in, the start from Splash, and the
 * user's touches, keys and reading of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    /**
     * The rule removes it after each test; video resolves every path under its root.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Kept so that a test can look at the splash after startApp.
     */
    protected Splash splash;

    @Before
    public void registerMediaStore() {
        // Queries on MediaStore.AUTHORITY, the authority of the URI that VideosAndFoldersUtility
        // uses, reach this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Views are drawn and animated as on a device, so the drawer and the pull to refresh settle.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        // The delete tasks' background work runs in place, so its result shows at once.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                runnable.run();
            }
        });
    }

    /** Holds the delete tasks' background work until the test runs it, as on a slow device. */
    protected static List<Runnable> holdBackgroundWork() {
        // Filled as tasks start; a test calls run on an entry to finish that task's background
        // work at the moment it chooses.
        final List<Runnable> held = new ArrayList<>();
        // Replaces the inline executor from registerMediaStore for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                held.add(runnable);
            }
        });
        return held;
    }

    /** A file below the storage folder and its media row, as a scan would make them. */
    protected File video(String path, long size, long durationMillis) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        // setLength gives the file its size without writing content, so File.length matches the
        // SIZE column.
        RandomAccessFile content = new RandomAccessFile(file, "rw");
        content.setLength(size);
        content.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        // The title drops ".mp4", so "Movies/a.mp4" is listed as "a".
        values.put(MediaStore.Video.Media.TITLE, file.getName().replace(".mp4", ""));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RESOLUTION, "640x360");
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L);
        values.put(MediaStore.Video.Media.DURATION, durationMillis);
        // Goes through the application's content resolver, so it reaches the provider registered
        // in registerMediaStore.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Starts Splash as the launcher does, grants the storage it asks for, and follows it to MainActivity. */
    protected MainActivity startApp() {
        // setup runs the activity through create, start and resume.
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Granted before the result is delivered, so any later check for the permission finds it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calling the callback directly acts as the user's accept, with the request code Splash
        // asked with.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // MainActivity is built from the intent Splash started, and the assertion fails the test
        // if Splash opened anything else.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, started).setup().visible().get();
        // Runs the fragment transaction committed in onCreate, so the folder list is on screen.
        idle(0);
        return mainActivity;
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock and runs every message due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Each row's text, its TextViews joined by spaces. */
    protected static List<String> rows(Activity activity, int listId) {
        ViewGroup list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // innerText joins the text of a row's views; only rows laid out as children of the
            // list are read.
            rows.add(ShadowView.innerText(list.getChildAt(i)));
        }
        return rows;
    }

    /** A tap, or a long press, on the row at the position, through the list's touch events. */
    protected static void touchRow(Activity activity, int listId, int position, boolean longPress) {
        RecyclerView list = activity.findViewById(listId);
        // One pixel below the row's top lands inside it; touch fixes x at 10.
        touch(list, list.getLayoutManager().findViewByPosition(position).getY() + 1, longPress);
    }

    protected static void touch(RecyclerView list, float y, boolean longPress) {
        long downTime = SystemClock.uptimeMillis();
        // The same downTime on both events makes them one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Holding for 1000 ms outlasts the system long-press timeout, so the gesture counts as a
        // long press; 0 gives a tap.
        idle(longPress ? 1000 : 0);
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        // Lets the click handling and any work the touch posted finish.
        idle(1000);
    }

    /** The shown view with that text in the activity's window (its selection bar included), or null. */
    protected static TextView shownText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // isShown requires the view and all its ancestors to be visible, so views that are hidden
        // do not match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        TextView found = null;
        // Depth first, stopping at the first match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    protected static void tapText(Activity activity, String text) {
        // Throws NullPointerException when no shown view has that text, which fails the test at
        // the control it could not find.
        shownText(activity, text).performClick();
        idle(0);
    }

    protected static String dialogText(int id) {
        // Reads the most recently shown dialog, so this must come after the action that opened it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Delete in the selection bar, then OK in the dialog, once it is checked to say the given words. */
    protected static void deleteSelected(Activity activity, String title, int message) {
        tapText(activity, "Delete");
        assertEquals(title, dialogText(R.id.title_text));
        assertEquals(activity.getString(message), dialogText(R.id.message));
        // OK is clicked on the dialog's own view, which is outside the activity's window.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // 1000 ms lets the delete, the reload and the list update finish.
        idle(1000);
    }

    protected static void pressBack(Activity activity) {
        // Down then up, as a hardware key sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }
}
