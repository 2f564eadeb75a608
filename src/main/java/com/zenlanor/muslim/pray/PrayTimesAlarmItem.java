/*
 * Holds the download state of one adhan row: its progress value, whether a download is running,
 * and whether it has finished. The adapter reads the package-private flags directly.
 */
package com.zenlanor.muslim.pray;

public final class PrayTimesAlarmItem {
	private int progress;
	boolean downloading;
	boolean downloaded;
	final PrayTimesAlarmActivity activity;
	
	public PrayTimesAlarmItem(PrayTimesAlarmActivity activity)
	{
		this.activity = activity;
	}
	
	public final int getProgress() {
		return progress;
	}
	public final void setProgress(int progress) {
		this.progress = progress;
	}
	public final boolean isDownloading() {
		return downloading;
	}
	public final void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	public final void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

}
