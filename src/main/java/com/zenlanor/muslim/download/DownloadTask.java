/*
 * Downloads each file in the list from baseUrl plus its name into saveDir, one after another on
 * the AsyncTask background thread. Each file is written to a ".tmp" file and renamed to its final
 * name only when fully read. Progress goes through publishProgress with a code in the first value
 * (0 progress, 1 completed, -1 failed), and onProgressUpdate turns it into DownloadManager
 * notifications on the main thread. The id is baseUrl plus the first file's name in MODE_FILE and
 * saveDir in MODE_DIR, so mode must be set before execute. cancel() clears the running flag, which
 * is checked before each file and each chunk.
 */
package com.zenlanor.muslim.download;

import android.os.AsyncTask;

import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Class that downloads one list of files one after another in the background
 * 
 */
public final class DownloadTask extends AsyncTask {
    // ////////////////////////////////////////////////////////////////////
    // //////////////////// DOWNLOAD VARIABLES ////////////////////
    // ////////////////////////////////////////////////////////////////////

    public int mode = DownloadMode.MODE_FILE;

    /**
     * Buffer size in downloading process
     */
    private byte[] buffer = new byte[1024 * 10];

    /**
     * Bytes downloaded so far; in MODE_FILE, of the current file
     */
    private volatile int downloadedBytes = 0;

    /**
     * Total length to download
     */
    private volatile int totalBytes = 0;

    // ////////////////////////////////////////////////////////////////////
    // //////////////////// ATTRIBUTES ////////////////////
    // ////////////////////////////////////////////////////////////////////

    /**
     * Path to save downloaded file in
     */
    private String saveDir = "";

    /**
     * Whether the task is still running
     */
    private volatile boolean running = true;

    /**
     * Base URL of downloading files
     */
    private String baseUrl = "";

    /**
     * ArrayList of downloading files
     */
    private ArrayList<DownloadFile> files;

    /**
     * Simple implementation of download list of files with downloading
     * information
     * 
     * @param saveDir
     *            path to save files in
     * @param baseUrl
     *            base URL of the files
     * @param files
     *            list of files with additional information
     */
    public DownloadTask(String saveDir, String baseUrl, ArrayList<DownloadFile> files) {
        // totalBytes starts as the file count, which MODE_DIR keeps as its total; MODE_FILE
        // replaces it per file with the content length. The normalised saveDir and baseUrl are
        // also what event ids and task keys are built from.
        super();
        this.saveDir = StorageUtils.ensureTrailingSeparator(saveDir);
        this.baseUrl = StorageUtils.ensureTrailingSeparator(baseUrl);
        this.files = files;
        totalBytes = this.files.size();
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getSaveDir() {
        return saveDir;
    }

    public final ArrayList<DownloadFile> getFiles() {
        return files;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return download();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // download() returns true even when a cancel broke its loop, so the running check keeps a
        // cancelled task from reporting completion.
        if ((Boolean) result && running) {
            publishProgress(1);
        }
    }

    /**
     * Downloads all the files into the save directory
     * 
     * @return true if downloading was successfully made
     */
    private Boolean download() {
        // Declared outside the loop so the finally block can close whatever the current iteration
        // opened; the normal path nulls each one after closing it, so finally does not close it
        // twice.
        InputStream input = null;
        RandomAccessFile output = null;
        HttpURLConnection connection = null;
        for (DownloadFile file : files) {
            try {
                Logger.logDebugTag("DownloadTask", "isRunning" + this.running);
                // A cancel between files ends the loop here, leaving the remaining files
                // undownloaded.
                if (!running) {
                    break;
                }
                URL url = new URL(baseUrl + file.getName());
                File destFile = null;

                if (saveDir != null) {
                    File pathFile = new File(saveDir);
                    if (!pathFile.exists()) {
                        pathFile.mkdir();
                    }
                    // The old ".tmp" file is deleted first because RandomAccessFile in "rw" mode
                    // does not truncate an existing file, so stale bytes could remain past the new
                    // data.
                    destFile = new File(saveDir + file.getName() + ".tmp");
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    destFile.createNewFile();
                    output = new RandomAccessFile(destFile, "rw");
                } else {
                    publishProgress(-1);
                    running = false;
                    return false;
                }

                connection = (HttpURLConnection) url.openConnection();
                // 10 s to connect and 15 s per read; a timeout throws into the catch below and
                // fails the whole task.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(15 * 1000);
                connection.setAllowUserInteraction(true);
                connection.connect();

                if (mode == DownloadMode.MODE_FILE) {
                    downloadedBytes = 0;
                    // getContentLength returns -1 when the length is unknown; the fallback is the
                    // descriptor size, which is itself -1 unless setSize was called.
                    totalBytes = connection.getContentLength();
                    if (totalBytes == -1) {
                        // Server doesnt support Content-Length header
                        totalBytes = (int) file.getSize();
                    }
                }

                input = connection.getInputStream();

                int numread = 0;
                // Stop writing as soon as the task is no longer running
                while ((numread = input.read(buffer)) > 0 && running) {
                    if (running) {
                        output.write(buffer, 0, numread);
                        if (mode == DownloadMode.MODE_FILE) {
                            downloadedBytes += numread;
                            // One progress event per chunk of at most 10240 bytes, e.g. a
                            // 25000-byte file read in full chunks reports 10240, 20480, then
                            // 25000.
                            publishProgress(0);
                        }
                    }
                }

                // After a cancel the file is not renamed, so the delete below removes the partial
                // ".tmp"; after a rename the ".tmp" path no longer exists.
                if (running) {
                    // In MODE_DIR this is the only increment, so downloadedBytes counts finished
                    // files against totalBytes, the file count.
                    if (mode == DownloadMode.MODE_DIR) {
                        downloadedBytes++;
                    }
                    destFile.renameTo(new File(saveDir + file.getName()));
                    // In MODE_DIR with 3 files, finishing the second reports offset 2 and size 3.
                    publishProgress(0);
                }
                destFile.delete();

                output.close();
                output = null;

                input.close();
                input = null;

                connection.disconnect();
                connection = null;

            } catch (Exception e) {
                // Any failure stops the whole list; onProgressUpdate reads only the first value,
                // not the exception.
                publishProgress(-1, e);
                running = false;
                return false;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    // A failing close marks the task stopped, so the next iteration breaks and no
                    // completion is reported.
                    running = false;
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return true;
    }

    /**
     * Just cancel current task
     */
    public final void cancel() {
        // Only clears the flag; the background thread stops at its next check, so a blocked read
        // waits for its timeout.
        running = false;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Stays empty if mode is neither constant.
        String id = "";
        switch ((Integer) values[0]) {
        case 1: // Completed correctly
            if (mode == DownloadMode.MODE_FILE) {
                // This id must equal the key DownloadTaskManager stored for the task, or its
                // lookups miss.
                id = baseUrl + files.get(0).getName();
            } else if (mode == DownloadMode.MODE_DIR) {
                id = saveDir;
            }
            DownloadManager.getInstance().notifyCompleted(id);
            break;
        case -1: // Error occurred
            if (mode == DownloadMode.MODE_FILE) {
                id = baseUrl + files.get(0).getName();
            } else if (mode == DownloadMode.MODE_DIR) {
                id = saveDir;
            }
            DownloadManager.getInstance().notifyFailed(id);
            break;
        case 0: // Download progress
            if (mode == DownloadMode.MODE_FILE) {
                id = baseUrl + files.get(0).getName();
            } else if (mode == DownloadMode.MODE_DIR) {
                id = saveDir;
            }
            DownloadManager.getInstance().notifyProgress(id, downloadedBytes, totalBytes);
            break;
        default:
            break;
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Reports failure under saveDir whatever the mode.
        DownloadManager.getInstance().notifyFailed(saveDir);
        running = false;
    }
}
