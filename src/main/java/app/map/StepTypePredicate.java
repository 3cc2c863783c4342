/*
 * Drops step results whose route type is 8, so they never enter RoutePairBuilder's pairs of
 * consecutive steps.
 */
package app.map;

import io.reactivex.functions.Predicate;

public final class StepTypePredicate implements Predicate {
  public static final StepTypePredicate INSTANCE = new StepTypePredicate();

  @Override
  public final boolean test(Object p1) {
    return ((LocationHelper.ResultItem) p1).route.type != 8;
  }
}
