package app.map;

public final class SuccessFilter implements g.a.o.e_2
{
    public static final SuccessFilter instance = new SuccessFilter();

    @Override
    public final boolean a(Object o) {
        LocationHelper.ResultItem item = (LocationHelper.ResultItem) o;
        // Passes only results with cached set, and PairToItemMapper always sets it.
        return item.cached;
    }
}
