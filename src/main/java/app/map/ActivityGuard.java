/*
 * An RxJava Action that, when run, throws a NullPointerException if the held actMaps reference is
 * null and otherwise does nothing.
 */
package app.map;

import java.util.Objects;

import io.reactivex.functions.Action;

import syveno.com.traveler.gmap.actMaps;

public final class ActivityGuard implements Action
{
    public final actMaps activity;
    public final int[]   counter;

    public ActivityGuard(    actMaps activity, int[] counter)
    {
        this.activity = activity;
        this.counter = counter;
    }

    @Override
    public final void run()
    {
        Objects.requireNonNull(activity);
    }
}
