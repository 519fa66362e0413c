/*
 * Carries the columns of one media store row and formats size, date and duration for display. The
 * constructor sets every field, and no method changes one afterwards. Every field is a String or a
 * primitive, so the whole list can be serialized into a Bundle.
 */
package com.dravomex.gettersetter;

import com.dravomex.Utils.TheUtility;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One media store video row. Serializable, since the list travels to the player in a Bundle.
 */
public class Video implements Serializable {
    private long _ID;
    /**
     * The full file path, used both to play the video and to find its parent folder.
     */
    private String data;
    private String title;
    private String name;
    private String mime;
    private String resolution;
    private long size;
    private long dateAdded;
    private long duration;

    /**
     * @param dateAdded seconds since the epoch, as the media store keeps it
     * @param duration  milliseconds
     */
    public Video(long _ID, String data, String title, String name, String mime, String resolution, long size, long dateAdded, long duration) {
        this._ID = _ID;
        this.data = data;
        this.title = title;
        this.name = name;
        this.mime = mime;
        this.resolution = resolution;
        this.size = size;
        this.dateAdded = dateAdded;
        this.duration = duration;
    }

    public long get_ID() {
        return _ID;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }

    public String getDateAdded() {
        // Multiplying by 1000 turns the stored seconds into the milliseconds Date expects; the
        // format follows the default locale.
        return DateFormat.getDateTimeInstance().format(new Date(dateAdded * 1000));
    }

    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    public String getDuration() {
        // Whole seconds only, so 1999 ms shows as 0:01. Example: 3725000 ms is 3725 s, which gives
        // 1:02:05.
        long seconds = duration / 1000;
        if (seconds < 3600) {
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
