/*
 * Keeps a window only when it holds exactly two step results whose marker positions, measured by
 * LocationHelper.distanceMeters, lie farther apart than RoutePairBuilder.maxDistance. This drops
 * the trailing single-item window that buffer(2, 1) emits.
 */
package app.map;

import java.util.List;

import io.reactivex.functions.Predicate;

public final class DistantStepsPredicate implements Predicate {
  public static final DistantStepsPredicate INSTANCE = new DistantStepsPredicate();

  @Override
  public final boolean test(Object p1) {
    List list = (List) p1;
    return list.size() == 2
            && LocationHelper.distanceMeters(((LocationHelper.ResultItem) list.get(0)).marker.getPosition(),
                    ((LocationHelper.ResultItem) list.get(1)).marker.getPosition()) > RoutePairBuilder.maxDistance;
  }
}
