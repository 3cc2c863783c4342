package app.map;

import android.util.Pair;

import app.timeline.Timeline;

public final class PairToItemMapper implements g.a.o.d_2
{
    public static final PairToItemMapper   INSTANCE = new PairToItemMapper();

    @Override
    public final Object c(Object o) {
        Pair pair = (Pair) o;
        // Every pair becomes a result with cached set to true, even when pair.first is null.
        return new LocationHelper
            .ResultItem((d.b.a.b.h.e.h_2) pair.first, true, (Timeline.Item) pair.second);
    }
}
