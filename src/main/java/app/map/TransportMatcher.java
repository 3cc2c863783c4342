/*
 * A BiPredicate that is true when the first timeline item has type 6 or 7 and both items share the
 * same id.
 */
package app.map;

import app.timeline.Timeline;

import io.reactivex.functions.BiPredicate;

public final class TransportMatcher implements BiPredicate
{
    public static final TransportMatcher    INSTANCE = new TransportMatcher();

    @Override
    public final boolean test(Object o, Object o1) {
        Timeline.Item locator = (Timeline.Item) o;
        Timeline.Item departure = (Timeline.Item) o1;
        return (locator.type == 6 || locator.type == 7) &&
                locator.id == departure.id;
    }
}
