/*
 * Accepts a Pair only when its first component is non-null, whatever its second holds.
 */
package app.map;

import android.util.Pair;

import io.reactivex.functions.Predicate;

public final class NonNullFirstPredicate implements Predicate {
  public static final NonNullFirstPredicate INSTANCE = new NonNullFirstPredicate();

  @Override
  public final boolean test(Object p1) {
    return ((Pair) p1).first != null;
  }
}
