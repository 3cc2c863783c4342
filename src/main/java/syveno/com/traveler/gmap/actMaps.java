/*
 * Shows a saved trip on a map. onCreate loads the timeline named by the TravelID extra and turns
 * its items into one replaying stream of resolved points, then asks for the map. onMapReady
 * subscribes to that single stream three times: once for markers, once to pick an initial camera
 * target, and once to build route segments. The stream survives configuration changes through
 * SavedState, so a recreated activity reuses it and skips the camera step. Every subscription goes
 * into one CompositeDisposable that onDestroy disposes. The options-menu switch saves a preference
 * and reapplies visibility over the replayed points and the drawn segments.
 */
package syveno.com.traveler.gmap;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Menu;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import app.map.ActivityGuard;
import app.map.CameraMover;
import app.map.CheckChangeListener;
import app.map.ErrorReporter;
import app.map.FlagSetter;
import app.map.LastPairFunction;
import app.map.LocationHelper;
import app.map.MapErrorLogger;
import app.map.MarkerAdder;
import app.map.MarkerResolver;
import app.map.MinDistanceMapper;
import app.map.MinDistancePredicate;
import app.map.NonEmptyListPredicate;
import app.map.NonNullFirstPredicate;
import app.map.NonZeroFlagPredicate;
import app.map.PairToItemMapper;
import app.map.PolylineAdder;
import app.map.PolylineCollector;
import app.map.RouteAccumulator;
import app.map.RoutePairBuilder;
import app.map.RouteErrorLogger;
import app.map.RouteMatcher;
import app.map.StepVisibilityConsumer;
import app.map.SuccessFilter;
import app.map.TransportMatcher;
import app.timeline.Timeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

import syveno.com.traveler.R;

public class actMaps extends AppCompatActivity implements OnMapReadyCallback {
    public static final int      DEFAULT_ID = 0;
    public ArrayList<Marker>     markers;
    /**
     * Replaying stream of resolved points. It stays null when no positive TravelID was given, and
     * then onMapReady adds nothing.
     */
    public ConnectableObservable<LocationHelper.ResultItem> source;
    /**
     * Null until onMapReady runs; updateShowAllPoints skips segment visibility while it is null.
     */
    public ArrayList<Polyline>   polylines;
    public GoogleMap             map;
    public CompositeDisposable   subscriptions;
    /**
     * True when source came from the retained instance, which makes onMapReady skip the camera
     * move.
     */
    public boolean               restored;
    /**
     * Mirrors the activity-private preference ShowExpPointsOnMap, which defaults to true.
     */
    public boolean               showExpPoints;
    /**
     * Read from the default shared preferences under the key DeOverleyLines (default false); it
     * chooses which route pipeline onMapReady builds.
     */
    public boolean               deOverlayLines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
            .findFragmentById(R.id.map);
        // Both a saved bundle and a retained object are required, so a first launch, or a restore
        // that lacks either one, builds the pipeline below.
        if (savedInstanceState != null && getLastCustomNonConfigurationInstance() != null) {
            this.source = ((SavedState) getLastCustomNonConfigurationInstance()).source;
            restored = true;
        }
        showExpPoints =
            this.getPreferences(MODE_PRIVATE).getBoolean("ShowExpPointsOnMap", true);
        deOverlayLines = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DeOverleyLines", false);
        subscriptions = new CompositeDisposable();
        if (this.source == null) {
            Bundle l = getIntent()
                .getExtras();
            // Without a positive TravelID the method returns before getMapAsync and the title
            // step, so no map callback arrives and source stays null.
            if (l == null || l.getLong("TravelID") <= 0) {
                return;
            }
            long travelID = l
                .getLong("TravelID");
            Timeline rec = Timeline.load(travelID, null);
            LocationHelper helper = new LocationHelper(rec);
            LinkedList items = rec.items;
            Objects.requireNonNull(items, "source is null");
            Observable flagged = Observable.fromIterable(items).filter(NonZeroFlagPredicate.INSTANCE);
            // Consecutive items that TransportMatcher judges equal collapse to the first of the
            // run; each remaining item is resolved against helper, filtered and unwrapped.
            // subscribeOn moves this work to the io scheduler, and results are delivered on the
            // main thread.
            Observable resolved = flagged.distinctUntilChanged(TransportMatcher.INSTANCE)
                .map(new MarkerResolver(helper))
                .filter(NonNullFirstPredicate.INSTANCE)
                .map(PairToItemMapper.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
            // Replay the resolved points to every later subscriber and connect at once
            ConnectableObservable replay = resolved.replay();
            // source is assigned before connecting. Marker, camera and route subscriptions in onMapReady
            // all attach to this one replaying stream, each gets the full history, and the
            // resolving runs only once.
            source = replay;
            replay.connect();
        }
        // The map comes to onMapReady once the fragment has created it (main thread only).
        mapFragment.getMapAsync(this);
        // The title comes from the TrvName extra when it is present; otherwise the activity keeps
        // its default title.
        Bundle b = this.getIntent()
            .getExtras();
        if (b != null) {
            String trvName = b.getString("TrvName");
            if (trvName != null) {
                setTitle(trvName);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only source survives in SavedState. Polylines and markers are passed but not kept, so onMapReady
        // builds them again once the map is ready.
        return new SavedState(this.source, this.polylines, this.markers);
    }

    /**
     * The counter i is a one-element array so the item consumer and the completion action, which
     * are separate objects, share and change the same int.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        this.map = gMap;
        Observable source = this.source;
        if (source != null) {
            final int[] i = new int[] {0};
            markers = new ArrayList<Marker>();
            subscriptions
                .add(source.subscribe(
                    new MarkerAdder(this, i),
                    ErrorReporter.INSTANCE,
                    new ActivityGuard(this, i)));
            // Because source replays its buffer and then completes, the filtered half finishes
            // only after every point has been checked; only then does concat fall back to the
            // unfiltered stream.
            if (!restored) {
                // First point passing the distance filter, else the first point at all
                ObservableSource[] sources = {source.filter(MinDistancePredicate.INSTANCE), source};
                Observable concat = Observable.concatArray(sources);
                // firstElement takes at most one point and then disposes the rest of the concat.
                Disposable observer = concat.firstElement().subscribe(new CameraMover(this), ErrorReporter.INSTANCE);
                subscriptions.add(observer);
            }
            polylines = new ArrayList<Polyline>();
            RoutePairBuilder h = new RoutePairBuilder();
            // These limits are static, so they apply to every RoutePairBuilder; both buildPairs
            // calls below run with 200 and 25.
            RoutePairBuilder.maxDistance = 200;
            RoutePairBuilder.minDistance = 25;
            if (deOverlayLines) {
                Observable<Pair<PolylineOptions, String>> pairs = h.buildPairs(this.source);
                Scheduler scheduler = Schedulers.io();
                Observable observed = pairs.observeOn(scheduler);
                // scan emits its seed first; the seed is empty, so the non-empty filter drops it
                // before anything is drawn.
                ArrayList seed = new ArrayList<>();
                // Pairs are folded on the io scheduler by RouteAccumulator. Each non-empty
                // accumulated list is mapped by LastPairFunction and handed to PolylineAdder on
                // the main thread.
                Observable routes = observed.scan(seed, new RouteAccumulator(h))
                    .filter(NonEmptyListPredicate.INSTANCE)
                    .map(LastPairFunction.INSTANCE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(scheduler);
                subscriptions
                    .add(routes.subscribe(new PolylineAdder(this),
                        MapErrorLogger.INSTANCE,
                        () -> { }));
            } else {
                // Without de-overlaying, pairs go straight to PolylineCollector with no scheduler
                // change in this chain.
                subscriptions
                    .add(h.buildPairs(this.source)
                    .subscribe(new PolylineCollector(this),
                        RouteErrorLogger.INSTANCE,
                        () -> { }));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            // The replay's connection was never added to subscriptions, so disposing them here
            // leaves a retained source and its buffered points for the next instance.
            subscriptions.dispose();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.act_gmaps_menu, menu);
        int swShowAllPointsId = R.id.swShowAllPoint;
        SwitchCompat swShowAllPoints =
            (SwitchCompat) menu.findItem(swShowAllPointsId).getActionView();
        // The direct call sets the label and visibility once. The listener is attached before
        // setChecked, so setChecked calls it again only when the checked state differs from the
        // inflated one.
        updateShowAllPoints(swShowAllPoints, this.showExpPoints);
        swShowAllPoints.setOnCheckedChangeListener(new CheckChangeListener(this));
        swShowAllPoints.setChecked(this.showExpPoints);
        return true;
    }

    /**
     * Writes the preference only when the value changes, but always relabels the switch and
     * reapplies point and segment visibility.
     */
    public final void updateShowAllPoints(CompoundButton swShowAllPoints, boolean showAll) {
        if (showExpPoints != showAll) {
            getPreferences(MODE_PRIVATE).edit().putBoolean("ShowExpPointsOnMap", showAll).apply();
            showExpPoints = showAll;
        }
        swShowAllPoints
            .setText(showAll ?
                R.string.map_sw_sh_all :
                R.string.map_sw_sh_active);
        if (source != null) {
            // Subscribing to the replay delivers the points already buffered during the subscribe
            // call. Disposing at once ends the subscription, so only those points reach
            // StepVisibilityConsumer.
            source.filter(SuccessFilter.instance).subscribe(
                new StepVisibilityConsumer(this)).dispose();
        }
        if (polylines != null) {
            boolean shall = showExpPoints;
            Iterator<Polyline> iterator = polylines.iterator();
            // Show all: every segment is made visible. Otherwise each segment's visibility comes
            // from the item its tag points to.
            if (shall) {
                while (iterator.hasNext()) {
                    Polyline polyline = iterator.next();
                    polyline.setVisible(true);
                }
            } else {
                while (iterator.hasNext()) {
                    Polyline polyline = iterator.next();
                    Object tag;
                    tag = polyline.getTag();
                    // Examples: a tag "a-b" gives the key "b"; a null tag, or a tag with no '-',
                    // leaves the key empty.
                    String key = "";
                    String tagText;
                    if (tag != null) {
                        Object currentTag;
                        currentTag = polyline.getTag();
                        tagText = currentTag.toString();
                    } else {
                        tagText = "";
                    }
                    // The part of the tag after '-' identifies the point
                    int indexOf = tagText.indexOf("-");
                    if (indexOf >= 0) {
                        indexOf++;
                        key = tagText.substring(indexOf);
                    }
                    long itemId = LocationHelper.ResultItem.parseId(key);
                    int itemIndex = LocationHelper.ResultItem.parseDirection(key);
                    // FlagSetter writes its result through this array. Starting at true keeps the
                    // segment visible when no replayed point matches RouteMatcher.
                    boolean[] visible = {true};
                    Observable<LocationHelper.ResultItem> matching = source.filter(new RouteMatcher(itemId, itemIndex));
                    MinDistanceMapper predicate = MinDistanceMapper.INSTANCE;
                    FlagSetter flagSetter = new FlagSetter(visible);
                    // Runs synchronously against the replay buffer, so visible is already set when
                    // it is read below.
                    Disposable observer = matching.firstElement().map(predicate).subscribe(flagSetter);
                    observer.dispose();
                    boolean isVisible = visible[0];
                    polyline.setVisible(isVisible);
                }
            }
        }
    }

    /**
     * Holder returned across configuration changes; the constructor accepts segments and markers
     * but stores only the stream.
     */
    public static class SavedState {
        public ConnectableObservable<LocationHelper.ResultItem> source;

        public SavedState(ConnectableObservable source, ArrayList polylines, ArrayList markers) {
            this.source = source;
        }
    }
}
