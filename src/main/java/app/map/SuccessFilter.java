/*
 * Passes only ResultItems whose cached flag is true; PairToItemMapper always sets that flag to
 * true.
 */
package app.map;

import io.reactivex.functions.Predicate;

public final class SuccessFilter implements Predicate
{
    public static final SuccessFilter instance = new SuccessFilter();

    @Override
    public final boolean test(Object o) {
        LocationHelper.ResultItem item = (LocationHelper.ResultItem) o;
        return item.cached;
    }
}
