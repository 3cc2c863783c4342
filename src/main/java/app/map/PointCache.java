/*
 * Shared instance holding an Integer-keyed LruCache of LatLng points and INVALID_POINT, a fixed
 * value built from -181 for both coordinates.
 */
package app.map;

import android.util.LruCache;

import com.google.android.gms.maps.model.LatLng;

public class PointCache {
    public static final PointCache INSTANCE = new PointCache();
    public static final LatLng INVALID_POINT = new LatLng(-181, -181);
    public LruCache<Integer, LatLng> cache;
}
