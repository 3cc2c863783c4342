/*
 * Writes each received Boolean into slot 0 of the shared array, where the caller can read the
 * latest value.
 */
package app.map;

import io.reactivex.functions.Consumer;

public final class FlagSetter implements Consumer {
  public final boolean[] flags;

  public FlagSetter(boolean[] flags) {
    this.flags = flags;
  }

  @Override
  public final void accept(Object p1) {
    Boolean value = (Boolean) p1;
    flags[0] = value;
  }
}
