/*
 * A Callable that builds a new AddressLookup Single on each call. Used with Single.defer, every
 * retry therefore starts a fresh geocoding attempt.
 */
package app.map;

import android.content.Context;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class LookupCallable implements
        Callable
{
    public final Context context;

    public LookupCallable(Context context)
    {
        this.context = context;
    }

    @Override
    public final Object call()
    {
        AddressLookup   lookup = new AddressLookup(this.context);
        return Single.create(lookup);
    }
}
