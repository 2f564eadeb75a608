/*
 * Plain holder for one list row: its 1-based rank, Arabic form, simplified transliteration and
 * meaning, plus the activity that built it.
 */
package com.zenlanor.muslim.allahnames;

public final class AllahName {
	final AllahNamesActivity activity;
	public int rank;
	public String meaning;
	public String arabicName;
	public String phoneticName;
	
	public AllahName(AllahNamesActivity allahNamesActivity, int rank, String arabicName, String phoneticName, String meaning) {
		this.activity = allahNamesActivity;
		this.rank = rank;
		this.arabicName = arabicName;
		this.phoneticName = phoneticName;
		this.meaning = meaning;
	}

}
