// Stand-in for Play services' BitmapDescriptor: a marker icon, given as a drawable resource (0 = the default marker).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
