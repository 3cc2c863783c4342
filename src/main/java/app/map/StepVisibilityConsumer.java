package app.map;

import android.os.RemoteException;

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
    if (!activity.showPast) {
      Timeline.Item route = result.route;
      visible = Traveler.timeUntil(route.time, route.zone) > 0L;
    } else {
      visible = true;
    }
    for (d.b.a.b.h.e.g_2 marker : activity.markers) {
      Object tag;
      try {
        tag = d.b.a.b.d.m.H(marker.a.a());
      } catch (RemoteException e) {
        throw new d.b.a.b.h.e.l_2(e);
      }
      // Markers with no tag are skipped.
      if (tag == null) {
        continue;
      }
      Object currentTag;
      try {
        currentTag = d.b.a.b.d.m.H(marker.a.a());
      } catch (RemoteException e) {
        throw new d.b.a.b.h.e.l_2(e);
      }
      String key = currentTag.toString();
      Timeline.Item route = result.route;
      // Only the first marker whose tag matches both the route id and the direction is changed.
      if (LocationHelper.ResultItem.idFromTag(key) != route.id
              || LocationHelper.ResultItem.directionFromTag(key) != route.direction) {
        continue;
      }
      try {
        marker.a.setVisible(visible);
      } catch (RemoteException e) {
        throw new d.b.a.b.h.e.l_2(e);
      }
      break;
    }
  }
}
