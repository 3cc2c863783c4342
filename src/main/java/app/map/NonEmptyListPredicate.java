/*
 * Accepts an ArrayList only when it holds at least one element; any other type throws
 * ClassCastException.
 */
package app.map;

import java.util.ArrayList;

import io.reactivex.functions.Predicate;

public final class NonEmptyListPredicate implements Predicate {
  public static final NonEmptyListPredicate INSTANCE = new NonEmptyListPredicate();

  @Override
  public final boolean test(Object p1) {
    return !((ArrayList) p1).isEmpty();
  }
}
