/*
 * Adds a resolved result's marker to the activity's map and keeps the Marker in activity.markers.
 * When the result is flagged cached, it also increments counter[0].
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import io.reactivex.functions.Consumer;

import syveno.com.traveler.gmap.actMaps;

public final class MarkerAdder implements Consumer
{
    public final actMaps  activity;
    public final int[]                       counter;

    public MarkerAdder(actMaps activity, int[] counter)
    {
        this.activity = activity;
        this.counter = counter;
    }

    @Override
    public final void accept(Object o)
    {
        LocationHelper.ResultItem    value = (LocationHelper.ResultItem) o;
        GoogleMap map = activity.map;
        Marker marker;
        marker = map.addMarker(value.marker);
        // For example, id 42 with direction 2 gives the tag "42:2", which ResultItem.parseId and
        // parseDirection split back apart.
        String  tag = value.route.id + ":" + value.route.direction;
        marker.setTag(tag);
        activity.markers.add(marker);
        if (value.cached)
            counter[0]++;
    }
}
