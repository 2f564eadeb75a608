/*
 * Supplies preview images for the card picker grid from the activity's previewIds array. Each
 * image is stretched to fill its cell, and item ids are positions.
 */
package com.zenlanor.muslim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class CardGridAdapter extends BaseAdapter
{

    final CardActivity activity;

    CardGridAdapter(CardActivity activity)
    {
        this.activity = activity;
    }

    public int getCount()
    {
        return activity.previewIds.length;
    }

    public Object getItem(int position)
    {
        return Integer.valueOf(activity.previewIds[position]);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent)
    {
        if (contentView == null)
            contentView = LayoutInflater.from(activity).inflate(R.layout.card_grid_item, null);
        int resId = activity.previewIds[position];
        // A negative entry gets no view at all; only real resource ids reach the image code below.
        if (resId < 0) {
            contentView = null;
            return contentView;
        } else {
            ImageView imageView = (ImageView)contentView.findViewById(R.id.card_iv);
            // FIT_XY stretches the image to the cell bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(resId);
            return contentView;
        }
    }
}
