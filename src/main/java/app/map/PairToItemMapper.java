/*
 * Turns a MarkerResolver Pair into a ResultItem, always marking it cached. The marker options stay
 * null when the address did not resolve.
 */
package app.map;

import android.util.Pair;

import app.timeline.Timeline;

import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.functions.Function;

public final class PairToItemMapper implements Function
{
    public static final PairToItemMapper   INSTANCE = new PairToItemMapper();

    @Override
    public final Object apply(Object o) {
        Pair pair = (Pair) o;
        return new LocationHelper
            .ResultItem((MarkerOptions) pair.first, true, (Timeline.Item) pair.second);
    }
}
