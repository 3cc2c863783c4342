/*
 * Geocodes the address held in LocationHelper.currentAddress[0] into a LatLng and delivers it to
 * an RxJava Single. Any failure ends the Single with an error: an empty address, a device without
 * a Geocoder, an IOException from the lookup, or no matching place.
 */
package app.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class AddressLookup implements SingleOnSubscribe<LatLng>
{
    public final Context context;

    public AddressLookup(Context context)
    {
        this.context = context;
    }

    public final void subscribe(SingleEmitter<LatLng> emitter)
    {
        Context     context = this.context;
        // The address is read at subscribe time, not at construction, so each fresh subscription
        // sees the slot's current value.
        String      address = LocationHelper.currentAddress[0];

        if (address.isEmpty()) {
            emitter.onError(new Throwable("No address"));
            return;
        }

        LatLng      latLng;
        Geocoder    geocoder = null;
        if (Geocoder.isPresent())
            geocoder = new Geocoder(context);

        if (!Geocoder.isPresent()) {
            emitter.onError(new Throwable("Geocoder not Present"));
            return;
        }

        List<Address> places = null;
        try {
            // At most one result is requested, and only that first match becomes the coordinate.
            places = geocoder.getFromLocationName(address, 1);
        } catch (IOException e) {
            emitter.onError(e);
            return;
        }

        // A null or empty result list is reported as LocationNotFoundException rather than as an
        // I/O failure.
        if (places == null || places.isEmpty()) {
            emitter.onError(new LocationHelper.LocationNotFoundException());
            return;
        }

        Address place = places.get(0);
        latLng = new LatLng(place.getLatitude(), place.getLongitude());

        // deliver the result once, unless already disposed
        emitter.onSuccess(latLng);

    }
}
