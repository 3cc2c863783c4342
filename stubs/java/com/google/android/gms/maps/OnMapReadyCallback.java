/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not
 * served to this build. Only the members the app calls are here; nothing is drawn.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
