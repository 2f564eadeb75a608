package com.zenlanor.muslim.mediaplay;

/**
 * One recited aya: where it is kept on the device and where it is served. The key is the local
 * folder, under which DownloadTaskManager keeps the sura's download task.
 */
public final class AudioTrack {
	private int ayaId;
	private int suraId;
	private String suraName;
	private String localPath;
	private String remoteUrl;
	private String localDir;

	public AudioTrack(int ayaId, int suraId, String suraName, String localPath, String remoteUrl, String localDir) {
		this.ayaId = ayaId;
		this.suraId = suraId;
		this.suraName = suraName;
		this.localPath = localPath;
		this.remoteUrl = remoteUrl;
		this.localDir = localDir;
	}

	public final int getAyaId() {
		return ayaId;
	}

	public final int getSuraId() {
		return suraId;
	}

	public final String getSuraName() {
		return suraName;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final String getRemoteUrl() {
		return remoteUrl;
	}

	public final String getKey() {
		return localDir;
	}
}
