/*
 * Holds one translation row's state: flag name, language label, code, download URL, path and
 * progress.
 */
package com.zenlanor.muslim.quran;

final class TranslationItem {
	String downloadUrl;
	int downloadState;
	String flagName;
	int index;
	String language;
	String code;
	String localPath;
	int progress;
	final QuranTextSettingActivity activity;
	TranslationItem(QuranTextSettingActivity activity){
		this.activity=activity;
	} 
}
