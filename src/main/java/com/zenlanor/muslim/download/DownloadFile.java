package com.zenlanor.muslim.download;

/**
 * Simple file descriptor representation with name and size
 * 
 */
public final class DownloadFile {

    /**
     * File size (-1 default)
     */
    private long size = -1;

    /**
     * File name
     */
    private String name;

    /**
     * Simple file descriptor
     * 
     * @param name
     *            file name
     */
    public DownloadFile(String name) {
        // Size stays -1 until setSize is called; DownloadTask falls back to it when the server
        // sends no Content-Length.
        this.name = name;
    }

    /**
     * @return File name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return File size
     */
    public final long getSize() {
        return size;
    }

    /**
     * @param size
     *            File size
     */
    public final void setSize(long size) {
        this.size = size;
    }
}
