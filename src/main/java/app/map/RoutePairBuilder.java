package app.map;

import android.util.Pair;

import com.google.android.gms.maps.model.PolylineOptions;

import io.reactivex.Observable;

public class RoutePairBuilder {
    public static int minDistance = 50;
    public static int maxDistance = 100;
    // Pairs consecutive steps into route segments and builds the polyline options
    // together with the segment tag for each of them.
    public Observable<Pair<PolylineOptions, String>> buildPairs(Observable<LocationHelper.ResultItem> distances) {
        // Type-8 steps are removed before pairing, so a segment can join the steps on either side
        // of one. The cache replays the built pairs to later subscribers without recomputing them.
        return distances
                .filter(StepTypePredicate.INSTANCE)
                .buffer(2, 1)
                .filter(DistantStepsPredicate.INSTANCE)
                .cacheWithInitialCapacity(16)
                .map(PolylineOptionsFunction.INSTANCE);

    }
}
