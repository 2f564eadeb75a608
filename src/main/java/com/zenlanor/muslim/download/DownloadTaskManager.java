/*
 * Keeps the running DownloadTasks in a map under the same id that DownloadTask uses in its events,
 * and starts each newly added task. It listens to DownloadManager only while the map is non-empty,
 * subscribing when the first task is added and unsubscribing when the last is removed. A
 * completion event removes the task's entry; a failure event cancels and removes it.
 */
package com.zenlanor.muslim.download;

import com.zenlanor.muslim.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages several DownloadTasks
 * 
 */
public final class DownloadTaskManager implements DownloadListener {
    /**
     * Singleton self-reference
     */
    private static DownloadTaskManager instance;

    /**
     * HashMap of ongoing tasks
     */
    public Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    /**
     * @return Returns instance of DownloadTaskManager to work with
     */
    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * Add a new downloading task to queue with downloading
     * 
     * @param task
     *            DownloadTask object
     */
    public final synchronized void addTask(DownloadTask task) {
        // An empty file list adds nothing, and a key already in the map is ignored, so at most one
        // task runs per key.
        ArrayList<DownloadFile> files = task.getFiles();
        String key = "";
        if (files.size() > 0) {
            // The task's mode must be set before this call, since the key depends on it, e.g. base
            // "B/" and file "a.mp3" give "B/a.mp3" in MODE_FILE.
            if (task.mode == DownloadMode.MODE_FILE) {
                key = task.getBaseUrl() + files.get(0).getName();
            } else if (task.mode == DownloadMode.MODE_DIR) {
                key = task.getSaveDir();
            }
            if (tasks.get(key) == null) {
                // Called before put, so an empty map means this is the first task.
                registerListener();
                tasks.put(key, task);
                task.execute();
                Logger.logDebugTag("DownloadTaskManager", "add key"+key);
            }
        }
    }

    /**
     * Remove task from queue
     * 
     * @param key
     *            key of the task
     */
    public final synchronized boolean removeTask(String key) {
        DownloadTask task = tasks.get(key);
        if (task != null) {
            task.cancel();
            tasks.remove(key);
            unregisterListener();
            return true;
        }
        return false;
    }

    @Override
    public final void onCompleted(String id) {
        // Runs inside DownloadManager's backward loop, so removing this listener there does not
        // skip the remaining listeners.
        DownloadTask task = tasks.get(id);
        if (task != null) {
            tasks.remove(id);
            unregisterListener();
            Logger.logDebugTag("DownloadTaskManager", "onCompleted:"+id);
        }
    }

    @Override
    public final void onProgressChanged(String id, int offset, int size) {
        Logger.logDebugTag("DownloadTaskManager", new StringBuilder().append("onProgressChanged: id = ").append(id).append(",offset =")
                .append(offset).append(",size =").append(size).toString());
    }

    @Override
    public final void onFailed(String id) {
        removeTask(id);
    }
    
    private synchronized void registerListener() {
        if (tasks.size() == 0) {
            DownloadManager.getInstance().addListener(this);
        }
    }
    /**
     * Called after the remove, so an empty map means the last task is gone.
     */
    private synchronized void unregisterListener() {
        if (tasks.size() == 0) {
            DownloadManager.getInstance().removeListener(this);
        }
    }
}
