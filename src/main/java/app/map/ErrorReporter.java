package app.map;

import android.util.Log;

public final class ErrorReporter implements g.a.o.c_2
{
    public static final ErrorReporter  INSTANCE = new ErrorReporter();

    @Override
    public final void a(Object o)
    {
        Throwable e = (Throwable) o;
        // Logs only the message text, without the stack trace.
        Log.e("Traveler", e.getMessage());
    }
}
