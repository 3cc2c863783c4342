/*
 * Maps a ResultItem to a Boolean: true when Traveler.getOffsetMillis, given the route item's time
 * and zone, returns a positive value.
 */
package app.map;

import app.timeline.Timeline;

import io.reactivex.functions.Function;

import syveno.com.traveler.Traveler;

public final class MinDistanceMapper implements Function
{
    public static final MinDistanceMapper    INSTANCE = new MinDistanceMapper();

    @Override
    public final Object apply(Object o)
    {
        LocationHelper.ResultItem src = (LocationHelper.ResultItem) o;
        Timeline.Item route = src.route;
        return Traveler.getOffsetMillis(route.time, route.zone) > 0L;
    }
}
