package app.map;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.BiFunction;

/**
 * Accumulator of the de-overlay scan: the list holds every segment drawn so far and the new one is
 * appended last (it is the one to draw now). A segment whose two ends lie within
 * RoutePairBuilder.minDistance of the two ends of segments already drawn (either way round) would
 * cover them, so it is bent aside through an offset midpoint: one step further and to the other
 * side for each such segment.
 */
public final class RouteAccumulator implements BiFunction<ArrayList<Pair<PolylineOptions, String>>,
        Pair<PolylineOptions, String>, ArrayList<Pair<PolylineOptions, String>>> {
    /** Sideways shift of the midpoint per step, as a share of the segment's length. */
    static final double BEND = 0.15;

    public final RoutePairBuilder builder;

    public RouteAccumulator(RoutePairBuilder builder) {
        this.builder = builder;
    }

    @Override
    public ArrayList<Pair<PolylineOptions, String>> apply(ArrayList<Pair<PolylineOptions, String>> drawn,
                                                          Pair<PolylineOptions, String> pair) {
        List<LatLng> points = pair.first.getPoints();
        LatLng start = points.get(0);
        LatLng end = points.get(points.size() - 1);
        int overlaps = 0;
        for (Pair<PolylineOptions, String> earlier : drawn) {
            List<LatLng> p = earlier.first.getPoints();
            LatLng s = p.get(0);
            LatLng e = p.get(p.size() - 1);
            if ((near(s, start) && near(e, end)) || (near(s, end) && near(e, start))) {
                overlaps++;
            }
        }
        Pair<PolylineOptions, String> next = pair;
        if (overlaps > 0) {
            // 1 -> one step left, 2 -> one step right, 3 -> two steps left, ...
            double shift = BEND * ((overlaps + 1) / 2) * (overlaps % 2 == 1 ? 1 : -1);
            LatLng mid = new LatLng(
                    (start.latitude + end.latitude) / 2 - (end.longitude - start.longitude) * shift,
                    (start.longitude + end.longitude) / 2 + (end.latitude - start.latitude) * shift);
            PolylineOptions o = pair.first;
            PolylineOptions bent = new PolylineOptions()
                    .add(start, mid, end)
                    .width(o.getWidth())
                    .color(o.getColor())
                    .geodesic(o.isGeodesic())
                    .pattern(o.getPattern());
            if (o.getEndCap() != null) {
                bent.endCap(o.getEndCap());
            }
            next = new Pair<>(bent, pair.second);
        }
        drawn.add(next);
        return drawn;
    }

    static boolean near(LatLng a, LatLng b) {
        return LocationHelper.distanceMeters(a, b) <= RoutePairBuilder.minDistance;
    }
}
