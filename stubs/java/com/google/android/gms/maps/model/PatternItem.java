/*
 * Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), which is not
 * served to this build. Only the members the app calls are here; nothing is drawn.
 */
package com.google.android.gms.maps.model;

/** One element of a stroke pattern. */
public class PatternItem {
    PatternItem() {
    }
}
