/*
 * An RxJava predicate that passes a ResultItem only when its route item's id equals the given key
 * and its direction equals the given direction.
 */
package app.map;

import io.reactivex.functions.Predicate;

public final class RouteMatcher implements Predicate
{
    public final long   key;
    public final int  kind;

    public RouteMatcher(long   key, int    direction)
    {
        this.key = key;
        // The constructor's direction argument is stored as kind.
        this.kind = direction;
    }

    @Override
    public final boolean test(Object o)
    {
        final long      KEY = this.key;
        final int     KIND = this.kind;
        LocationHelper.ResultItem   value = (LocationHelper.ResultItem) o;

        return value.route.id == KEY &&
               value.route.direction == KIND;
    }
}
