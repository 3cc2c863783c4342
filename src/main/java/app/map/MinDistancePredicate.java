/*
 * An RxJava predicate that passes a ResultItem only when Traveler.getOffsetMillis, given its route
 * item's time and zone, returns a positive value.
 */
package app.map;

import app.timeline.Timeline;

import io.reactivex.functions.Predicate;

import syveno.com.traveler.Traveler;

public final class MinDistancePredicate implements Predicate
{
    public static final MinDistancePredicate    INSTANCE = new MinDistancePredicate();

    @Override
    public final boolean test(Object o)
    {
        LocationHelper.ResultItem src = (LocationHelper.ResultItem) o;
        Timeline.Item route = src.route;
        return Traveler.getOffsetMillis(route.time, route.zone) > 0L;
    }
}
