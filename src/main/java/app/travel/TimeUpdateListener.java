/*
 * On each event, refreshes a step card's remaining-time label from its end time and zone; once
 * that text comes back empty, it disposes the card's subscription and hides the time2go view.
 */
package app.travel;

import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public final class TimeUpdateListener implements Consumer<Object> {

  public final StepCardFragment fragment;
  public final View view;

  @Override
  public final void accept(Object event) {
    StepCardFragment step = fragment;
    View fragmentView = view;
    View view1;
    String timeToGo = Traveler.formatRemainingTime(
      step.endTime, step.inTimezone);
    if (timeToGo.isEmpty()) {
      // Disposing stops later events, so the hidden view is not updated again.
      step.subscription.dispose();
      view1 = fragmentView.findViewById(R.id.time2go);
      view1.setVisibility(View.GONE);
    } else {
      TextView timeLabel = fragmentView.findViewById(R.id.t2g);
      timeLabel.setText(timeToGo);
    }
  }

  public TimeUpdateListener(StepCardFragment fragment, View view) {
    this.fragment = fragment;
    this.view = view;
  }
}
