/*
 * Decides whether a failed location lookup is retried. Only LocationNotFoundException leads to a
 * retry, and before it does, the shared attempts counter is advanced and
 * LocationHelper.currentAddress[0] is replaced by owner.formatAddress for that count and policy.
 * Every other error stops the retrying.
 */
package app.map;

import app.travel.RowTable;

import io.reactivex.functions.Predicate;

public final class RetryPredicate implements Predicate {
  public final LocationHelper owner;

  public final int[] attempts;

  public final RowTable policy;

  public RetryPredicate(LocationHelper owner, int[] attempts, RowTable policy) {
    this.owner = owner;
    this.attempts = attempts;
    this.policy = policy;
  }

  @Override
  public final boolean test(Object p1) {
    Throwable error = (Throwable) p1;
    boolean retry = false;
    if (error instanceof LocationHelper.LocationNotFoundException) {
      // The increment comes first, so the address is formatted for the new count; for example, a
      // counter of 0 formats attempt 1.
      LocationHelper.currentAddress[0] = owner.formatAddress(++attempts[0], policy);
      retry = true;
    }
    return retry;
  }
}
