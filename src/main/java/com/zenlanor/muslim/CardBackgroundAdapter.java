/*
 * Feeds a fixed set of eight card background drawables to a grid. Each cell inflates the shared
 * card grid item layout and paints the drawable at its position as the background of the image
 * view inside it. Item ids are simply the positions.
 */
package com.zenlanor.muslim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class CardBackgroundAdapter extends BaseAdapter
{

    final CardEditActivity activity;
    /**
     * The array order fixes each position, so position 0 shows card_text_0. getItem and getView
     * must index this same array.
     */
    private int backgroundIds[];

    CardBackgroundAdapter(CardEditActivity activity)
    {
        backgroundIds = (new int[] {
            R.drawable.card_text_0, R.drawable.card_text_1, R.drawable.card_text_2, R.drawable.card_text_3, R.drawable.card_text_4, R.drawable.card_text_5, R.drawable.card_text_6, R.drawable.card_text_7
        });
        this.activity = activity;
    }

    public int getCount()
    {
        return backgroundIds.length;
    }

    public Object getItem(int position)
    {
        return Integer.valueOf(backgroundIds[position]);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent)
    {
        if (contentView == null)
            contentView = LayoutInflater.from(activity.context).inflate(R.layout.card_grid_item, null);
        View view = contentView.findViewById(R.id.card_iv);
        view.setBackgroundResource(backgroundIds[position]);
        return contentView;
    }
}
