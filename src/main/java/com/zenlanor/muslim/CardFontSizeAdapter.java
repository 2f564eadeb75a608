/*
 * Lists the card editor's font sizes as a single-choice list. Each row previews the same greeting
 * string at its size, and the row whose position equals the editor's static fontSizeIndex is
 * ticked. The count and the items are read live from the activity's fontSizes array, so any change
 * there shows once the list redraws.
 */
package com.zenlanor.muslim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

final class CardFontSizeAdapter extends BaseAdapter
{

    final CardEditActivity activity;

    CardFontSizeAdapter(CardEditActivity activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        return activity.fontSizes.length;
    }

    public Object getItem(int position)
    {
        return Integer.valueOf(activity.fontSizes[position]);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent)
    {
        if (contentView == null)
            contentView = LayoutInflater.from(activity.context).inflate(R.layout.settings_pray_listview_item, null);
        TextView textTV = (TextView)contentView.findViewById(R.id.tv_settings_pray_item);
        // With one argument, setTextSize takes the value in scaled pixels.
        textTV.setTextSize(activity.fontSizes[position]);
        textTV.setText(activity.context.getResources().getString(R.string.eid_mubarak));
        CheckBox settingChoiceCB = (CheckBox)contentView.findViewById(R.id.setting_choice_cb);
        // The checkbox is set in both branches because a recycled row would otherwise keep the
        // tick from its earlier position.
        if (position == CardEditActivity.fontSizeIndex)
            settingChoiceCB.setChecked(true);
        else
            settingChoiceCB.setChecked(false);
        return contentView;
    }
}
