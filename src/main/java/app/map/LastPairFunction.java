/*
 * Maps a list to its last element as a Pair; an empty list throws IndexOutOfBoundsException.
 */
package app.map;

import android.util.Pair;

import java.util.ArrayList;

import io.reactivex.functions.Function;

public final class LastPairFunction implements Function {
  public static final LastPairFunction INSTANCE = new LastPairFunction();

  @Override
  public final Object apply(Object p1) {
    ArrayList list = (ArrayList) p1;
    return (Pair) list.get(list.size() - 1);
  }
}
