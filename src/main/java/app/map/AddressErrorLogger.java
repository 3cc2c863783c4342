package app.map;

import android.util.Log;

public final class AddressErrorLogger implements g.a.o.c_2
{
    public static final AddressErrorLogger INSTANCE = new AddressErrorLogger();

    @Override
    public final void a(Object o)
    {
        Throwable t = (Throwable) o;
        // Reads the shared address at the moment of the error; the message is logged at debug
        // level.
        Log.e("Traveler", "Can't resolve address _:_ " + LocationHelper.currentAddress[0]);
        Log.d("Traveler", t.getMessage());
    }
}
