/*
 * Shows the FM activity's item strings as list rows. The selected row gets a playing style or a
 * pressed style, every other row a default style, and the last row hides its separator.
 */
package com.zenlanor.muslim.fm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.prefs.AppPrefs;

/**
 * Reads the activity's items, selectedIndex and the media service on every call, so rows always
 * reflect their current state.
 */
final class FmListAdapter extends BaseAdapter {
    FmListAdapter(FmActivity fmActivity) {
        activity = fmActivity;
    }

    @Override
    public final int getCount() {
        return activity.items.size();
    }

    @Override
    public final Object getItem(int index) {
        return activity.items.get(index);
    }

    @Override
    public final long getItemId(int index) {
        // The position is the id, so ids shift when items are inserted or removed.
        return index;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; every branch below resets
            // both text color and background, so a recycled row keeps no stale style.
            convertView = LayoutInflater.from(activity).inflate(R.layout.fm_list_item, null);
        }
        view = convertView;
        TextView fm_content = (TextView) view.findViewById(R.id.fm_content_tv);
        // Each item must be a CharSequence or this cast throws.
        fm_content.setText((CharSequence) activity.items.get(index));
        if (index == activity.selectedIndex) {
            // The playing style needs the media service playing fm and the saved playing item equal
            // to the selected row; otherwise a selected row gets the pressed style.
            if (MediaModuleManager.getInstance(activity).isServicePlaying()
                    && MediaModuleManager.getInstance(activity).service.getPlayType().equals("fm")
                    && AppPrefs.getInstance(activity).getFmPlayingItem() == activity.selectedIndex) {
                fm_content.setTextColor(activity.getResources().getColor(
                        R.color.fm_item_text_color_pressed));
                view.setBackgroundResource(R.drawable.color_fbe000);
            } else {
                view.setBackgroundColor(activity.getResources().getColor(R.color.fm_item_pressed));
                fm_content.setTextColor(activity.getResources().getColor(R.color.white));
            }
        } else {
            fm_content.setTextColor(activity.getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.color_019364);
        }
        // The separator is set visible explicitly on other rows because a recycled last row may
        // still be INVISIBLE.
        if (index == activity.items.size() - 1)
            view.findViewById(R.id.fm_item_sepline).setVisibility(View.INVISIBLE);
        else
            view.findViewById(R.id.fm_item_sepline).setVisibility(View.VISIBLE);
        return view;

    }

    final FmActivity activity;

}
