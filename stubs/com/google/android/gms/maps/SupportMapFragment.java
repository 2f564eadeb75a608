// Stand-in for Play services' SupportMapFragment: a plain in-memory map shown as a list of its markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one GoogleMap and shows its placeholder view.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map(inflater.getContext()).view;
    }

    /** The map, or null while the fragment is not attached to an activity. */
    public final GoogleMap getMap() {
        return getActivity() == null ? null : map(getActivity());
    }

    private GoogleMap map(android.content.Context context) {
        if (map == null) {
            map = new GoogleMap(context);
        }
        return map;
    }
}
