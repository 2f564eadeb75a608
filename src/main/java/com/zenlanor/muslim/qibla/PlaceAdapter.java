/*
 * Supplies the rows of LocationPickerDialog's search-result list, one per LocationBean, each
 * showing country and province separated by two spaces.
 */
package com.zenlanor.muslim.qibla;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.pray.LocationBean;

import java.util.List;

final class PlaceAdapter extends BaseAdapter {
    private List<LocationBean> places;
    final LocationPickerDialog dialog;
    
	/**
	 * The list is stored as given and is untyped here; an element that is not a LocationBean makes
	 * getView fail with a ClassCastException.
	 */
	public PlaceAdapter(LocationPickerDialog dialog, List list) {
		this.dialog = dialog;
		places = list;
	}

    @Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is passed, otherwise inflates the item layout with the
		// dialog's context.
		if (convertView == null) {
			convertView = LayoutInflater.from(dialog.context).inflate(R.layout.dlg_location_search_listview_item, null);
		}
		// Only a null or empty list leads to a null row being returned.
		if(places != null && places.size() != 0){
			final LocationBean bean = places.get(position);
			TextView txt = (TextView) convertView.findViewById(R.id.tv_settings_pray_item);
			txt.setText(bean.getCountry() + "  " + bean.getProvince());
			
		}else
			convertView = null;
		return convertView;
	}

}
