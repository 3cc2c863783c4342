/*
 * An RxJava error consumer that logs only the throwable's message, with a null message logged as
 * "null".
 */
package app.map;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class ErrorReporter implements Consumer
{
    public static final ErrorReporter  INSTANCE = new ErrorReporter();

    @Override
    public final void accept(Object o)
    {
        Throwable e = (Throwable) o;
        Log.e("Traveler", String.valueOf(e.getMessage()));
    }
}
