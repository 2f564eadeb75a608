// Stand-in for Play services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    /** The default marker icon (defaultMarker). */
    public static BitmapDescriptor a() {
        return new BitmapDescriptor(0);
    }
}
