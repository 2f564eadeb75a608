// Stand-in for Play services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    /** The default marker icon. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(0);
    }
}
