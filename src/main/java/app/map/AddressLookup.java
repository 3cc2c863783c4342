package app.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public final class AddressLookup
{
    public final Context context;

    public AddressLookup(Context context)
    {
        this.context = context;
    }

    /**
     * Emits one LatLng for currentAddress, read at subscription time, or one error: empty address,
     * no geocoder, I/O failure or no match. Each error path returns at once, so no value follows
     * an error.
     */
    public final void a(g.a.i_2 emitter)
    {
        Context     context = this.context;
        String      address = LocationHelper.currentAddress[0];

        if (address.isEmpty()) {
            ((g.a.p.e.d.a_2.a_3) emitter).a(new Throwable("No address"));
            return;
        }

        LatLng      latLng;
        Geocoder    geocoder = null;
        if (Geocoder.isPresent())
            geocoder = new Geocoder(context);

        if (!Geocoder.isPresent()) {
            ((g.a.p.e.d.a_2.a_3) emitter).a(new Throwable("Geocoder not Present"));
            return;
        }

        List<Address> places = null;
        try {
            // At most one match is requested, and only the first is used.
            places = geocoder.getFromLocationName(address, 1);
        } catch (IOException e) {
            ((g.a.p.e.d.a_2.a_3) emitter).a(e);
            return;
        }

        if (places == null || places.isEmpty()) {
            ((g.a.p.e.d.a_2.a_3) emitter).a(new LocationHelper.LocationNotFoundException());
            return;
        }

        Address place = places.get(0);
        latLng = new LatLng(place.getLatitude(), place.getLongitude());

        // deliver the result once, unless already disposed
        g.a.p.e.d.a_2.a_3   single = (g.a.p.e.d.a_2.a_3) emitter;
        if (single.get() != g.a.p.a.b_2.DISPOSED) {
            // getAndSet lets only one caller take the slot. The previous resource is released in
            // finally even if the downstream throws.
            g.a.m.b_2   previous = (g.a.m.b_2) single.getAndSet(g.a.p.a.b_2.DISPOSED);
            if (previous != g.a.p.a.b_2.DISPOSED) {
                try {
                    single.b.d(latLng);
                } finally {
                    if (previous != null)
                        previous.f();
                }
            }
        }

    }
}
