/*
 * Passes Timeline.Item values whose type is non-zero and drops those whose type is 0.
 */
package app.map;

import app.timeline.Timeline;

import io.reactivex.functions.Predicate;

public final class NonZeroFlagPredicate implements Predicate {
  public static final NonZeroFlagPredicate INSTANCE = new NonZeroFlagPredicate();

  @Override
  public final boolean test(Object p1) {
    return ((Timeline.Item) p1).type != 0;
  }
}
