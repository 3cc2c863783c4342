package syveno.com.traveler.gmap;

import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Menu;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import c.b.c.l_2;

import com.google.android.gms.maps.SupportMapFragment;

import d.b.a.b.d.m;
import d.b.a.b.h.c_2;
import d.b.a.b.h.e.g_2;
import d.b.a.b.h.e.j_2;
import d.d.a.k_2;

import g.a.d_2;
import g.a.e_2;
import g.a.p.d.f_2;
import g.a.p.e.c.i_2;
import g.a.p.e.c.p;
import g.a.p.e.c.r;

import app.map.ActivityGuard;
import app.map.CameraMover;
import app.map.CheckChangeListener;
import app.map.ErrorReporter;
import app.map.FlagSetter;
import app.map.ItemKeyPredicate;
import app.map.LastPairFunction;
import app.map.LocationHelper;
import app.map.MapErrorLogger;
import app.map.MarkerAdder;
import app.map.MarkerResolver;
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
import app.map.StepVisibilityConsumer;
import app.map.SuccessFilter;
import app.map.TransportMatcher;
import app.map.VisibilityPredicate;
import app.timeline.Timeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import syveno.com.traveler.R;

/**
 * Map screen for one travel. The resolved point stream lives in source and is kept across
 * recreation through SavedState, so the points are not loaded again.
 */
public class actMaps extends l_2 implements c_2 {
    public static final int      DEFAULT_ID = 0;
    public ArrayList<g_2>        polylines;
    public g.a.q.a_2<LocationHelper.ResultItem> source;
    public ArrayList<j_2>        markers;
    public d.b.a.b.h.a_2         map;
    public g.a.m.a_2             subscriptions;
    public boolean               restored;
    public boolean               showExpPoints;
    public boolean               deOverlayLines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) O()
            .a(R.id.map);
        // After recreation the stored source is reused and restored is set, which later skips the
        // first camera move so the restored view is not reset.
        if (savedInstanceState != null) {
            this.source = ((SavedState) K()).source;
            restored = true;
        }
        showExpPoints =
            this.getPreferences(MODE_PRIVATE).getBoolean("ShowExpPointsOnMap", true);
        // The key is read exactly as spelled, and the default is false. Another spelling would
        // read a different entry.
        deOverlayLines = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DeOverleyLines", false);
        subscriptions = new g.a.m.a_2();
        if (this.source == null) {
            Bundle l = getIntent()
                .getExtras();
            // With no extras or a TravelID of zero or less, source stays null. Returning here also
            // skips registering the map callback and setting the title.
            if (l == null || l.getLong("TravelID") <= 0) {
                return;
            }
            long travelID = l
                .getLong("TravelID");
            Timeline rec = Timeline.load(travelID, null);
            LocationHelper helper = new LocationHelper(rec);
            LinkedList items = rec.items;
            Objects.requireNonNull(items, "source is null");
            // Only items passing NonZeroFlagPredicate go on. Each is resolved through the helper,
            // pairs with a null first element are dropped, and the rest are mapped back to items.
            d_2 flagged = new g.a.p.e.c.k_2<>(items).f(NonZeroFlagPredicate.INSTANCE);
            d_2 resolved = new g.a.p.e.c.f_2<>(flagged, g.a.p.b.a_2.a, TransportMatcher.INSTANCE)
                .g(new MarkerResolver(helper))
                .f(NonNullFirstPredicate.INSTANCE)
                .g(PairToItemMapper.INSTANCE)
                .h(g.a.l.a.a_2.a())
                .k(g.a.t.a_2.b);
            // Replay the resolved points to every later subscriber and connect at once
            p.a_2 bufferFactory = p.b;
            AtomicReference current = new AtomicReference<>();
            p.e_2 replaySource = new p.e_2<>(current, bufferFactory);
            p replay = new p<>(replaySource, resolved, current, bufferFactory);
            // source is assigned before connecting. Marker, camera and route subscriptions in E
            // all attach to this one replaying stream, each gets the full history, and the
            // resolving runs only once.
            source = replay;
            replay.l(new g.a.p.i.d_2());
        }
        // The callback below may only be registered on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        SupportMapFragment.b_2 fragmentHelper = mapFragment.X;
        d.b.a.b.d.b_2 delegate = fragmentHelper.a;
        // If the map delegate exists, the callback is handed to it now. A RemoteException is
        // rethrown unchecked.
        if (delegate != null) {
            SupportMapFragment.a_2 mapDelegate = (SupportMapFragment.a_2) delegate;
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                mapDelegate.b.i(new d.b.a.b.h.g_2(this));
            } catch (RemoteException e) {
                throw new d.b.a.b.h.e.l_2(e);
            }
        } else {
            // The map is not created yet: remember the callback
            fragmentHelper.h.add(this);
        }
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
    public Object L() {
        // Only source survives in SavedState. Polylines and markers are passed but not kept, so E
        // builds them again once the map is ready.
        return new SavedState(this.source, this.polylines, this.markers);
    }

    @Override
    public void E(d.b.a.b.h.a_2 gMap) {
        // With no source, nothing is drawn on the map.
        this.map = gMap;
        d_2 source = this.source;
        if (source != null) {
            // One-element array so MarkerAdder and ActivityGuard share and update the same
            // counter.
            final int[] i = new int[] {0};
            polylines = new ArrayList<g_2>();
            subscriptions
                .c(source.i(
                    new MarkerAdder(this, i),
                    ErrorReporter.INSTANCE,
                    new ActivityGuard(this, i), g.a.p.b.a_2.d));
            // The camera is moved only on first creation, never after restore.
            if (!restored) {
                // First point passing the distance filter, else the first point at all
                e_2[] sources = {source.f(MinDistancePredicate.INSTANCE), source};
                d_2 concat = new g.a.p.e.c.d_2<>(new i_2<>(sources), g.a.p.b.a_2.a, g.a.a_2.a, 2);
                g.a.p.e.b.a_2 observer = new g.a.p.e.b.a_2<>(new CameraMover(this), g.a.p.b.a_2.e, g.a.p.b.a_2.c);
                try {
                    concat.e(new g.a.p.e.c.g_2<>(observer, 0L));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    k_2.d(e);
                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                    npe.initCause(e);
                    throw npe;
                }
                // Added to subscriptions so onDestroy disposes it.
                subscriptions.c(observer);
            }
            markers = new ArrayList<j_2>();
            RoutePairBuilder h = new RoutePairBuilder();
            // These are static, so they apply to every RoutePairBuilder. They must be set before
            // buildPairs runs.
            RoutePairBuilder.maxDistance = 200;
            RoutePairBuilder.minDistance = 25;
            // With de-overlay on, pairs are accumulated into the seed list. Empty lists are
            // skipped and only the last pair is drawn. Otherwise every pair goes straight to
            // PolylineCollector.
            if (deOverlayLines) {
                d_2<Pair<d.b.a.b.h.e.k_2, String>> pairs = h.buildPairs(this.source);
                g.a.g_2 scheduler = g.a.t.a_2.b;
                d_2 observed = pairs.h(scheduler);
                ArrayList seed = new ArrayList<>();
                d_2 routes = new r<>(observed, new g.a.p.b.a_2.e_2<>(seed), new RouteAccumulator(h))
                    .f(NonEmptyListPredicate.INSTANCE)
                    .g(LastPairFunction.INSTANCE)
                    .h(g.a.l.a.a_2.a())
                    .k(scheduler);
                subscriptions
                    .c(routes.i(new PolylineAdder(this),
                        MapErrorLogger.INSTANCE,
                        () -> { }, g.a.p.b.a_2.d));
            } else {
                subscriptions
                    .c(h.buildPairs(this.source)
                    .i(new PolylineCollector(this),
                        RouteErrorLogger.INSTANCE,
                        () -> { },
                        g.a.p.b.a_2.d));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every map subscription together so no callback reaches the activity after it is
        // destroyed.
        if (subscriptions != null) {
            subscriptions.f();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.act_gmaps_menu, menu);
        int swShowAllPointsId = R.id.swShowAllPoint;
        SwitchCompat swShowAllPoints =
            (SwitchCompat) menu.findItem(swShowAllPointsId).getActionView();
        updateShowAllPoints(swShowAllPoints, this.showExpPoints);
        swShowAllPoints.setOnCheckedChangeListener(new CheckChangeListener(this));
        swShowAllPoints.setChecked(this.showExpPoints);
        return true;
    }

    public final void updateShowAllPoints(CompoundButton swShowAllPoints, boolean showAll) {
        // Writes the preference only when the value actually changes.
        if (showExpPoints != showAll) {
            getPreferences(MODE_PRIVATE).edit().putBoolean("ShowExpPointsOnMap", showAll).apply();
            showExpPoints = showAll;
        }
        swShowAllPoints
            .setText(showAll ?
                R.string.map_sw_sh_all :
                R.string.map_sw_sh_active);
        if (source != null) {
            g.a.p.a.b_2.c((f_2) source.f(SuccessFilter.INSTANCE).i(
                new StepVisibilityConsumer(this),
                g.a.p.b.a_2.e,
                g.a.p.b.a_2.c,
                g.a.p.b.a_2.d));
        }
        if (markers != null) {
            boolean shall = showExpPoints;
            Iterator<j_2> iterator = markers.iterator();
            // Show all: every marker is made visible. Otherwise each marker's visibility comes
            // from the item its tag points to.
            if (shall) {
                while (iterator.hasNext()) {
                    j_2 marker = iterator.next();
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        marker.a.setVisible(true);
                    } catch (RemoteException e) {
                        throw new d.b.a.b.h.e.l_2(e);
                    }
                }
            } else {
                while (iterator.hasNext()) {
                    j_2 marker = iterator.next();
                    Object tag;
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        tag = m.H(marker.a.a());
                    } catch (RemoteException e) {
                        throw new d.b.a.b.h.e.l_2(e);
                    }
                    // key stays empty when the tag is null or has no '-'. With tag "m-abc", key is
                    // "abc".
                    String key = "";
                    String tagText;
                    if (tag != null) {
                        Object currentTag;
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            currentTag = m.H(marker.a.a());
                        } catch (RemoteException e) {
                            throw new d.b.a.b.h.e.l_2(e);
                        }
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
                    int itemIndex = LocationHelper.ResultItem.parseIndex(key);
                    // Starts as visible. It changes only if FlagSetter receives a matching item.
                    boolean[] visible = {true};
                    d_2<LocationHelper.ResultItem> matching = source.f(new ItemKeyPredicate(itemId, itemIndex));
                    VisibilityPredicate predicate = VisibilityPredicate.INSTANCE;
                    FlagSetter flagSetter = new FlagSetter(visible);
                    g.a.p.e.b.a_2 observer = new g.a.p.e.b.a_2<>(flagSetter, g.a.p.b.a_2.e, g.a.p.b.a_2.c);
                    try {
                        g.a.p.e.b.b_2 filterObserver = new g.a.p.e.b.b_2<>(observer, predicate);
                        try {
                            matching.e(new g.a.p.e.c.g_2<>(filterObserver, 0L));
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            k_2.d(e);
                            NullPointerException npe = new NullPointerException("subscribeActual failed");
                            npe.initCause(e);
                            throw npe;
                        }
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        k_2.d(e);
                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                        npe.initCause(e);
                        throw npe;
                    }
                    g.a.p.a.b_2.c(observer);
                    // Read right after subscribing, so only values delivered before this point
                    // count.
                    boolean isVisible = visible[0];
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        marker.a.setVisible(isVisible);
                    } catch (RemoteException e) {
                        throw new d.b.a.b.h.e.l_2(e);
                    }
                }
            }
        }
    }

    public static class SavedState {
        public g.a.q.a_2<LocationHelper.ResultItem> source;

        /**
         * polylines and markers are accepted but not stored.
         */
        public SavedState(g.a.q.a_2 source, ArrayList polylines, ArrayList markers) {
            this.source = source;
        }
    }
}
