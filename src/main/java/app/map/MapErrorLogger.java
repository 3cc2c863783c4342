/*
 * Logs the received Throwable's message as an error under the "Traveler" tag; a null message is
 * logged as "null".
 */
package app.map;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class MapErrorLogger implements Consumer {
  public static final MapErrorLogger INSTANCE = new MapErrorLogger();

  @Override
  public final void accept(Object p1) {
    Throwable error = (Throwable) p1;
    Log.e("Traveler", String.valueOf(error.getMessage()));
  }
}
