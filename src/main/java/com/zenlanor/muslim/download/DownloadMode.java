package com.zenlanor.muslim.download;

/**
 * Download mode can be for file and directory
 */
public final class DownloadMode {
    /**
     * Instantiation prevention
     */
    protected DownloadMode() {
    }

    /**
     * Download mode for single file
     */
    public final static int MODE_FILE = 1;

    /**
     * Download mode for directory of files
     */
    public final static int MODE_DIR = 2;
}
