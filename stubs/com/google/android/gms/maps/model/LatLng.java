// Stand-in for Play services' LatLng: b is the latitude, c_3 the longitude.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double b;
    public final double c_3;

    public LatLng(double latitude, double longitude) {
        this.b = latitude;
        this.c_3 = longitude;
    }
}
