// Stand-in for the maker's update library (UpAndAuLib): progress and end of an APK download.
package com.zenlanor.client.UpAndAuLib;

/** Called off the UI thread; onFinish gets the APK's path, or "" when the download failed. */
public interface UlibDownloadListener {
    void onPublish(long progress, long max);

    void onFinish(String apkPath);
}
