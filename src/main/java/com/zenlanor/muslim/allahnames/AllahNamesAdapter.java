/*
 * Feeds rows from the static AllahNamesActivity.allahNames list to a ListView, so that list must
 * be loaded before the adapter is used. Each row keeps a ViewHolder as its view tag, so a recycled
 * row skips the findViewById lookups.
 */
package com.zenlanor.muslim.allahnames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.arabic.FontManager;

public final class AllahNamesAdapter extends BaseAdapter {
	private Context context;

	public AllahNamesAdapter(Context context) {
		this.context = context;
	}

	@Override
	public final int getCount() {
		return AllahNamesActivity.allahNames.size();
	}

	@Override
	public final Object getItem(int position) {
		return AllahNamesActivity.allahNames.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the entry's 1-based rank, not its position: position 0 gives id 1.
		return AllahNamesActivity.allahNames.get(position).rank;
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row is set up here; the Arabic typeface applied now stays with
        // the row when it is recycled.
        if (convertView == null) {
        	ViewHolder holder = new ViewHolder();
            LayoutInflater li = LayoutInflater.from(context);
            convertView = li.inflate(R.layout.activity_names_list_item, null);
            holder.arabicNameView = (TextView)convertView.findViewById(R.id.allah_names_arabic_name);
            holder.meaningView = (TextView)convertView.findViewById(R.id.allah_names_name_meaning);
            holder.phoneticNameView = (TextView)convertView.findViewById(R.id.allah_names_phonetic_name);
            holder.rankView = (TextView)convertView.findViewById(R.id.allah_names_rank);
            FontManager.getInstance(context);
            holder.arabicNameView.setTypeface(FontManager.getTypeface());
            convertView.setTag(holder);
        }
        
        ViewHolder holder = (ViewHolder)convertView.getTag();
        AllahName entry = AllahNamesActivity.allahNames.get(position);
        // Rank 7 is shown as "7. ".
        holder.rankView.setText(entry.rank + ". ");
        holder.phoneticNameView.setText(entry.phoneticName);
        // FontManager.getInstance(context) runs before each use of the static FontManager methods,
        // here as when the row was set up.
        FontManager.getInstance(context);
        holder.arabicNameView.setText(FontManager.maybeShape(entry.arabicName, false));
        holder.meaningView.setText(entry.meaning);
        return convertView;
    }
}
