/*
 * An RxJava consumer that jumps the activity's map camera straight to a result's marker position,
 * with no animation.
 */
package app.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import io.reactivex.functions.Consumer;

import syveno.com.traveler.gmap.actMaps;

public final class CameraMover implements Consumer
{
    public final actMaps  activity;

    public CameraMover(actMaps activity)
    {
        this.activity = activity;
    }

    /**
     * Moves the camera to the geopoint that MarkerResolver stored in the marker options, at zoom
     * 4.7 with tilt 0 and bearing 0.
     */
    @Override
    public final void accept(Object o)
    {
        // value.marker must not be null here, because MarkerResolver leaves the marker options
        // null when an address did not resolve.
        LocationHelper.ResultItem value = (LocationHelper.ResultItem) o;
        GoogleMap map = activity.map;
        LatLng target = value.marker.getPosition();
        // The CameraPosition arguments are target, zoom, tilt and bearing, in that order.
        CameraPosition position = new CameraPosition(
                target,
                4.7f,
                0f,
                0f);
        CameraUpdate update;
        update = CameraUpdateFactory.newCameraPosition(position);
        Objects.requireNonNull(update, "null reference");
        // moveCamera applies the update at once, rather than animating to it.
        map.moveCamera(update);
    }
}
