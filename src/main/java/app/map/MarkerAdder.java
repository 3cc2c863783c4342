package app.map;

import android.os.RemoteException;

import syveno.com.traveler.gmap.actMaps;

public final class MarkerAdder implements g.a.o.c_2
{
    public final actMaps  activity;
    public final int[]                       counter;

    public MarkerAdder(actMaps activity, int[] counter)
    {
        this.activity = activity;
        this.counter = counter;
    }

    /**
     * Adds the result's marker to the map, tags it with its route, and records it in
     * activity.markers; counter goes up only for cached results.
     */
    @Override
    public final void a(Object o)
    {
        LocationHelper.ResultItem    value = (LocationHelper.ResultItem) o;
        d.b.a.b.h.a_2 map = activity.map;
        d.b.a.b.h.e.g_2 marker;
        try {
            d.b.a.b.h.e.m.e_2 delegate = map.a.z(value.marker);
            if (delegate != null) {
                marker = new d.b.a.b.h.e.g_2(delegate);
            } else {
                marker = null;
            }
        } catch (RemoteException e) {
            throw new d.b.a.b.h.e.l_2(e);
        }
        // This "id:direction" format must stay in step with ResultItem.parseId and parseDirection.
        String  tag = value.route.id + ":" + value.route.direction;
        try {
            marker.a.c(new d.b.a.b.d.m<>(tag));
        } catch (RemoteException e) {
            throw new d.b.a.b.h.e.l_2(e);
        }
        activity.markers.add(marker);
        if (value.cached)
            counter[0]++;
    }
}
