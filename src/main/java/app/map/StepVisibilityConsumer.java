/*
 * Shows or hides the map marker that belongs to one step result. The marker is visible when
 * showExpPoints is set, and otherwise only when Traveler.getOffsetMillis for the step's time and
 * zone is positive. The marker is found by parsing each tag into an id and a direction and
 * comparing them with the step's route.
 */
package app.map;

import com.google.android.gms.maps.model.Marker;

import io.reactivex.functions.Consumer;

import app.timeline.Timeline;
import syveno.com.traveler.Traveler;
import syveno.com.traveler.gmap.actMaps;

public final class StepVisibilityConsumer implements Consumer {
  public final actMaps map;

  public StepVisibilityConsumer(actMaps map) {
    this.map = map;
  }

  @Override
  public final void accept(Object p1) {
    actMaps activity = map;
    LocationHelper.ResultItem result = (LocationHelper.ResultItem) p1;
    boolean visible;
    // Before the map is ready there are no markers to change.
    if (activity.markers == null) {
      return;
    }
    if (!activity.showExpPoints) {
      Timeline.Item route = result.route;
      visible = Traveler.getOffsetMillis(route.time, route.zone) > 0L;
    } else {
      visible = true;
    }
    // Markers with a null tag are skipped. The loop stops at the first match, so any later marker
    // with the same key keeps its visibility.
    for (Marker marker : activity.markers) {
      Object tag;
      tag = marker.getTag();
      if (tag == null) {
        continue;
      }
      Object currentTag;
      currentTag = marker.getTag();
      String key = currentTag.toString();
      Timeline.Item route = result.route;
      if (LocationHelper.ResultItem.parseId(key) != route.id
              || LocationHelper.ResultItem.parseDirection(key) != route.direction) {
        continue;
      }
      marker.setVisible(visible);
      break;
    }
  }
}
