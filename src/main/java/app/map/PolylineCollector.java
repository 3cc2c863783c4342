package app.map;

import android.os.RemoteException;
import android.util.Pair;

import io.reactivex.functions.Consumer;

import syveno.com.traveler.gmap.actMaps;

/**
 * Adds pair.first's options to the activity's map, hands pair.second to the created polyline and
 * stores it in activity.polylines. RemoteException is rethrown wrapped.
 */
public final class PolylineCollector implements Consumer {
  public final actMaps map;

  public PolylineCollector(actMaps map) {
    this.map = map;
  }

  @Override
  public final void accept(Object p1) {
    actMaps activity = map;
    Pair pair = (Pair) p1;
    d.b.a.b.h.a_2 googleMap = activity.googleMap;
    d.b.a.b.h.e.k_2 options = (d.b.a.b.h.e.k_2) pair.first;
    d.b.a.b.h.e.j_2 polyline;
    try {
      polyline = new d.b.a.b.h.e.j_2(googleMap.a.m(options));
    } catch (RemoteException e) {
      throw new d.b.a.b.h.e.l_2(e);
    }
    Object tag = pair.second;
    try {
      polyline.a.c(new d.b.a.b.d.m<>(tag));
    } catch (RemoteException e) {
      throw new d.b.a.b.h.e.l_2(e);
    }
    activity.polylines.add(polyline);
  }
}
