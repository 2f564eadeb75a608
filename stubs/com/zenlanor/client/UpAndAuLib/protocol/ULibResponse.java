// Stand-in for the maker's update library (UpAndAuLib): the update server's answer about the newest version.
package com.zenlanor.client.UpAndAuLib.protocol;

import org.json.JSONObject;

/**
 * Read from {"versionCode","versionName","size","description","force","apk"}; isUpdate() tells
 * whether that version is newer than the installed one.
 */
public final class ULibResponse {

    private final long versionCode;
    private final String versionName;
    private final long size;
    private final String description;
    private final boolean force;
    private final String apkUrl;
    private final boolean update;

    public ULibResponse(JSONObject json, long installedVersionCode) {
        versionCode = json.optLong("versionCode");
        versionName = json.optString("versionName");
        size = json.optLong("size");
        description = json.optString("description");
        force = json.optBoolean("force");
        apkUrl = json.optString("apk");
        update = versionCode > installedVersionCode;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isForceUpdate() {
        return force;
    }

    public long getmVersionCode() {
        return versionCode;
    }

    public String getmVersionName() {
        return versionName;
    }

    public long getmSize() {
        return size;
    }

    public String getmDescription() {
        return description;
    }

    public String getmApkUrl() {
        return apkUrl;
    }
}
