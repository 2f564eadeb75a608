// Stand-in for Play services' GoogleMap: keeps markers, map type and camera target in memory and lists the markers in a plain view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Each marker shows as a tappable row (title and snippet, its icon at the left); a tap tells the
 * marker click listener. The background colour tells the map type.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    final LinearLayout view;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget;
    private OnMarkerClickListener markerClickListener;
    private int markerCount;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(16, 16, 16, 16);
        setMapType(MAP_TYPE_NORMAL);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setMapType(int type) {
        mapType = type;
        view.setBackgroundColor(type == MAP_TYPE_HYBRID ? Color.rgb(0x9f, 0xc8, 0x9f)
                : type == MAP_TYPE_TERRAIN ? Color.rgb(0xe8, 0xd4, 0xa8) : Color.rgb(0xe8, 0xe8, 0xe8));
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(view.getContext());
        label.setTextColor(Color.BLACK);
        label.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
        final Marker marker = new Marker("m" + markerCount++, options.getPosition(), label);
        marker.setIcon(options.getIcon());
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(label);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        view.removeAllViews();
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
