package com.zenlanor.muslim.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.dashboard.DashboardFeature;

import java.util.ArrayList;

/**
 * Adapter of the home DragGrid. It works on the caller's list itself, so a move made by a drag is
 * the order the caller saves. While a drag runs, the cell of the dragged tile stays hidden.
 */
public class DragAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<DashboardFeature> features;
	private boolean dropItemVisible = true;
	private int dropPosition = -1;

	public DragAdapter(Context context, ArrayList<DashboardFeature> features) {
		this.context = context;
		this.features = features;
	}

	@Override
	public int getCount() {
		return features.size();
	}

	@Override
	public DashboardFeature getItem(int position) {
		return features.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.main_feature_item, parent, false);
		DashboardFeature feature = features.get(position);
		view.setBackgroundResource(feature.iconRes);
		((TextView) view.findViewById(R.id.feature_item_tv)).setText(feature.title);
		if (!dropItemVisible && position == dropPosition) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/** Shows or hides the cell of the dragged tile. */
	public final void setDropItemVisible(boolean visible) {
		dropItemVisible = visible;
	}

	/** Moves the tile at from to to, shifting the tiles between, and redraws the grid. */
	public final void moveItem(int from, int to) {
		DashboardFeature feature = features.remove(from);
		features.add(to, feature);
		dropPosition = to;
		notifyDataSetChanged();
	}
}
