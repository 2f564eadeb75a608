package com.zenlanor.muslim.download;

/**
 * Interface that used to get downloading progress events from
 * DownloadManager
 * 
 */
public interface DownloadListener {
    /**
     * Progress changed event
     * 
     * @param id
     *            content id
     * @param offset
     *            offset of downloaded
     * @param size
     *            total download size
     */
    void onProgressChanged(String id, int offset, int size);

    /**
     * Download completed event
     * 
     * @param id
     *            content id
     */
    void onCompleted(String id);

    /**
     * Download fails event
     * 
     * @param id
     *            content id
     */
    void onFailed(String id);
}
