/*
 * Fails at once when the videos property is unset or does not name a directory, so nothing is
 * scanned from a wrong path. The printed folder rows are the ones rows reads from rv_folders, in
 * the list's name order.
 */
package com.dravomex;

import com.dravomex.stubs.MediaStoreStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.fail;

/**
 * The app's start: mvn -q test -Dtest=LaunchApp -Dvideos=DIR. It scans DIR into the media store
 * stand-in as a device's media scanner would, starts the app from Splash and prints what the
 * screen shows.
 */
public class LaunchApp extends AppHarness {

    @Test
    public void launch() {
        String videos = System.getProperty("videos");
        if (videos == null || !new File(videos).isDirectory()) {
            fail("-Dvideos=DIR must name a folder that holds videos; given: " + videos);
        }
        // Scanning comes before startApp because MainActivity reads the lists when it is created.
        MediaStoreStandIn.scan(RuntimeEnvironment.getApplication().getContentResolver(), new File(videos));
        MainActivity mainActivity = startApp();
        System.out.println("Title: " + mainActivity.getActionBar().getTitle());
        for (String row : rows(mainActivity, R.id.rv_folders)) {
            System.out.println("Folder: " + row);
        }
    }
}
