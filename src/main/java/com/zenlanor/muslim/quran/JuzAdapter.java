/*
 * Lists the juz rows as plain text in the platform's one-line layout, looking up each starting
 * sura's name in QuranDatabase's chapter list. JuzHandler assigns items before it sets this
 * adapter on the list.
 */
package com.zenlanor.muslim.quran;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.database.QuranDatabase;

import java.util.ArrayList;

/**
 * One row per juz: its number and the sura and aya it starts at.
 */
final class JuzAdapter extends BaseAdapter {
	ArrayList<JuzItem> items = new ArrayList<JuzItem>();

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		JuzItem item = items.get(position);
		// Sura numbers start at 1 while list indexes start at 0. For example, juz 2 starts at sura
		// 2 aya 142, so it reads index 1 and shows "2. <name> 2:142".
		Sura sura = QuranDatabase.getInstance().getChapters().get(item.sura - 1);
		((TextView) convertView).setText(item.number + ". " + sura.getTranslationName() + " "
				+ item.sura + ":" + item.aya);
		return convertView;
	}
}
