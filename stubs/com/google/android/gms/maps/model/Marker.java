// Stand-in for Play services' Marker: its row in the map view shows its icon.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final TextView label;

    public Marker(String id, LatLng position, TextView label) {
        this.id = id;
        this.position = position;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        int resId = descriptor == null ? 0 : descriptor.resId;
        label.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
