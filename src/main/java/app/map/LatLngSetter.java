package app.map;

import com.google.android.gms.maps.model.LatLng;

public final class LatLngSetter implements g.a.o.c_2
{
    public final LatLng[]  latLngs;

    public LatLngSetter(LatLng[]  latLngs)
    {
        this.latLngs = latLngs;
    }

    @Override
    public final void a(Object value)
    {
        // Writes into slot 0 of the caller's array, and each value overwrites the previous one.
        latLngs[0] = (LatLng) value;
    }
}
