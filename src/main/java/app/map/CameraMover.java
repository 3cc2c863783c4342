package app.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import syveno.com.traveler.gmap.actMaps;

public final class CameraMover implements g.a.o.c_2
{
    public final actMaps  activity;

    public CameraMover(actMaps activity)
    {
        this.activity = activity;
    }

    /**
     * Moves the camera to the geopoint that MarkerResolver stored in the marker options, at zoom
     * 4.7 with tilt 0 and bearing 0. A RemoteException from building or applying the update is
     * rethrown wrapped in d.b.a.b.h.e.l_2.
     */
    @Override
    public final void a(Object o)
    {
        LocationHelper.ResultItem value = (LocationHelper.ResultItem) o;
        d.b.a.b.h.a_2 map = activity.map;
        LatLng target = value.marker.b;
        CameraPosition position = new CameraPosition(
                target,
                4.7f,
                0f,
                0f);
        d.b.a.b.d.a_2 update;
        try {
            d.b.a.b.h.d.a_2 factory = d.b.a.b.a_2.d;
            d.b.a.b.a_2.b(factory, "CameraUpdateFactory is not initialized");
            update = factory.s(position);
            // A null update is rejected before it reaches the map.
            Objects.requireNonNull(update, "null reference");
        } catch (RemoteException e) {
            throw new d.b.a.b.h.e.l_2(e);
        }
        try {
            map.a.e(update);
        } catch (RemoteException e) {
            throw new d.b.a.b.h.e.l_2(e);
        }
    }
}
