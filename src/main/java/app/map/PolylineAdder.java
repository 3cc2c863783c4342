package app.map;

import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.reactivex.functions.Consumer;

import syveno.com.traveler.gmap.actMaps;

/**
 * Adds pair.first's options to the activity's map, passes pair.second to the new polyline and
 * keeps it in activity.polylines.
 */
public final class PolylineAdder implements Consumer {
  public final actMaps map;

  public PolylineAdder(actMaps map) {
    this.map = map;
  }

  @Override
  public final void accept(Object p1) {
    actMaps activity = map;
    Pair pair = (Pair) p1;
    GoogleMap googleMap = activity.map;
    PolylineOptions options = (PolylineOptions) pair.first;
    Polyline polyline;
    polyline = googleMap.addPolyline(options);
    Object tag = pair.second;
    polyline.setTag(tag);
    activity.polylines.add(polyline);
  }
}
