/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not
 * served to this build. Only the members the app calls are here; nothing is drawn.
 */
package com.google.android.gms.maps.model;

/** A polyline end drawn with a bitmap. */
public final class CustomCap extends Cap {
    public final BitmapDescriptor bitmapDescriptor;

    public CustomCap(BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor == null) {
            throw new NullPointerException("bitmapDescriptor must not be null");
        }
        this.bitmapDescriptor = bitmapDescriptor;
    }
}
