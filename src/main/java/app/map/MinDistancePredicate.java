package app.map;

import app.timeline.Timeline;

import syveno.com.traveler.Traveler;

public final class MinDistancePredicate implements g.a.o.e_2
{
    public static final MinDistancePredicate    INSTANCE = new MinDistancePredicate();

    @Override
    public final boolean a(Object o)
    {
        LocationHelper.ResultItem src = (LocationHelper.ResultItem) o;
        Timeline.Item route = src.route;
        // Keeps a result only when getOffsetMillis for the route's time and zone is positive; zero
        // drops it.
        return Traveler.getOffsetMillis(route.time, route.zone) > 0L;
    }
}
