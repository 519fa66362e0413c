/*
 * Holds one folder's name, path and running totals. The totals start at zero and are raised
 * through the setters as each video is counted.
 */
package com.dravomex.gettersetter;

/**
 * A folder that directly holds videos, with their number and summed size.
 */
public class Folder {
    /**
     * Only the last path segment; two folders can share it, and only path tells them apart.
     */
    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
