/*
 * An RxJava consumer that writes each received LatLng into slot 0 of a shared array, so a
 * synchronous subscription can hand its result back to its caller.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.functions.Consumer;

public final class LatLngSetter implements Consumer
{
    public final LatLng[]  latLngs;

    public LatLngSetter(LatLng[]  latLngs)
    {
        this.latLngs = latLngs;
    }

    @Override
    public final void accept(Object value)
    {
        // Each call overwrites the previous value, so the slot keeps only the last value
        // delivered.
        latLngs[0] = (LatLng) value;
    }
}
