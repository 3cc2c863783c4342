/*
 * An RxJava error consumer that logs the address being resolved when the failure arrives, read
 * from the shared LocationHelper.currentAddress slot, then logs the throwable's message.
 */
package app.map;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class AddressErrorLogger implements Consumer
{
    public static final AddressErrorLogger INSTANCE = new AddressErrorLogger();

    @Override
    public final void accept(Object o)
    {
        Throwable t = (Throwable) o;
        Log.e("Traveler", "Can't resolve address _:_ " + LocationHelper.currentAddress[0]);
        // String.valueOf turns a null message into the text "null" so the log call always gets a
        // string.
        Log.d("Traveler", String.valueOf(t.getMessage()));
    }
}
