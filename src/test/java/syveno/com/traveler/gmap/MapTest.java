/*
 * Robolectric tests open the travel map activity for travels written straight into the steps
 * database, then check marker titles, positions and visibility, segment tags and shapes, the
 * camera target and how many lookups GazetteerGeocoder performed. point() and step() insert
 * d4Coord and steps rows, and europeTrip() combines them into a three-step travel whose first step
 * is already past. Markers and polylines appear asynchronously, so open() and waitFor() poll the
 * map while idling the main looper. tearDown resets the static Timeline cache, PointCache,
 * databases and lookup counter, because tests assert absolute counts and would otherwise see
 * resolved points from earlier runs.
 */
package syveno.com.traveler.gmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.SwitchCompat;
import app.map.PointCache;
import app.timeline.Timeline;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import syveno.com.traveler.TravelerUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import stub.geocoder.GazetteerGeocoder;
import syveno.com.traveler.MainActivity;
import syveno.com.traveler.R;

/** The map of a travel. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    static final long DAY = 86_400_000L;

    @After
    public void tearDown() {
        Timeline.clearCache();
        // Dropping the cached points makes every test geocode from scratch, which the lookup
        // counts rely on.
        PointCache.INSTANCE.cache = null;
        TravelerUtils.closeDatabases();
        GazetteerGeocoder.lookups = 0;
    }

    /**
     * Country and Place are the text the map resolves to coordinates, for example "FR","Paris"
     * becomes 48.85341,2.3488 in the assertions.
     */
    static long point(String country, String place, long time) {
        ContentValues v = new ContentValues();
        v.put("Country", country);
        v.put("Place", place);
        v.put("DateTime", time);
        v.put("TZ", "251");
        v.put("alarm", 0);
        return TravelerUtils.getStepsDb().insert("d4Coord", null, v);
    }

    /**
     * The returned step id is the prefix of segment tags such as "<id>:1-<id>:2".
     */
    static long step(long travel, int type, long out, long in) {
        ContentValues v = new ContentValues();
        v.put("travel_id", travel);
        v.put("typ", type);
        v.put("d4Coord_out", out);
        v.put("d4Coord_in", in);
        return TravelerUtils.getStepsDb().insert("steps", null, v);
    }

    /** Paris -> Berlin flight (past), Berlin -> Munich train, Munich -> Nice bus. */
    static long[] europeTrip() {
        long now = System.currentTimeMillis();
        // The travel runs from three days back to three days ahead, so the Paris flight three days
        // ago counts as past while the train (tomorrow, 14_400_000 ms = 4 h) and bus (in two days,
        // 36_000_000 ms = 10 h) are upcoming.
        long t = TravelerUtils.saveTravel("Europe trip", now - 3 * DAY, "251", now + 3 * DAY, "251", -1);
        return new long[] {t,
                step(t, 1, point("FR", "Paris", now - 3 * DAY), point("DE", "Berlin", now - 3 * DAY + 7_200_000)),
                step(t, 2, point("DE", "Berlin", now + DAY), point("DE", "Munich", now + DAY + 14_400_000)),
                step(t, 3, point("DE", "Munich", now + 2 * DAY), point("FR", "Nice", now + 2 * DAY + 36_000_000))};
    }

    static ActivityController<actMaps> open(long travel, int markers) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), actMaps.class).putExtra("TravelID", travel).putExtra("TrvName", "Europe trip");
        ActivityController<actMaps> c = Robolectric.buildActivity(actMaps.class, i).setup();
        waitFor(c.get(), markers);
        return c;
    }

    static void waitFor(actMaps a, int markers) throws Exception {
        // Polylines are expected at half the marker count by integer division: 6 markers need 3
        // segments, 4 need 2 and 2 need 1.
        BooleanSupplier done = () -> a.map != null && a.map.getMarkers().size() >= markers && a.map.getPolylines().size() >= markers / 2;
        // Polling stops after 500 rounds of 20 ms, about 10 s, without failing; a map that never
        // fills is reported by the later assertions instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle flushes tasks posted after the last successful check.
        ShadowLooper.idleMainLooper();
    }

    static List<String> describe(List<Marker> markers) {
        List<String> out = new ArrayList<>();
        // Each marker becomes "title lat,lng", with " hidden" appended when it is not visible, so
        // one list comparison checks order, position and visibility.
        for (Marker m : markers) out.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude + (m.isVisible() ? "" : " hidden"));
        return out;
    }

    /**
     * Depth-first search of the view tree that returns the first SwitchCompat found, or null if
     * there is none.
     */
    static SwitchCompat findSwitch(View v) {
        if (v instanceof SwitchCompat) return (SwitchCompat) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SwitchCompat s = findSwitch(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** The drawer's Maps pick and a card tap open the map with a marker per point and segments between them. */
    @Test
    public void drawerPickOpensTheMapWithMarkersAndSegments() throws Exception {
        long[] trip = europeTrip();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        m.onNavigationItemSelected(new RoboMenuItem(R.id.nav_maps));
        m.findViewById(R.id.sCardRL).performClick();
        // Robolectric only records the intent started by the card tap, so the test builds the map
        // activity from that intent itself.
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(actMaps.class.getName(), next.getComponent().getClassName());
        actMaps a = Robolectric.buildActivity(actMaps.class, next).setup().get();
        waitFor(a, 6);

        assertEquals("Europe trip", a.getTitle().toString());
        // Berlin appears as both the flight arrival and the train departure with the same
        // coordinates.
        assertEquals(List.of("Flight.Departure 48.85341,2.3488", "Flight.Arrival 52.52437,13.41053",
                "Train.Departure 52.52437,13.41053", "Train.Arrival 48.13743,11.57549",
                "Bus.Departure 48.13743,11.57549", "Bus.Arrival 43.70313,7.26608"), describe(a.map.getMarkers()));
        List<String> tags = new ArrayList<>();
        for (Polyline p : a.map.getPolylines()) tags.add(p.getTag() + " " + p.getPoints().size());
        // Each step yields one straight two-point segment tagged from its departure point (:1) to
        // its arrival point (:2).
        assertEquals(List.of(trip[1] + ":1-" + trip[1] + ":2 2", trip[2] + ":1-" + trip[2] + ":2 2", trip[3] + ":1-" + trip[3] + ":2 2"), tags);
        assertTrue(a.map.getPolylines().get(0).isGeodesic());
        assertFalse(a.map.getPolylines().get(1).isGeodesic());
        assertEquals(52.52437, a.map.getCameraPosition().target.latitude, 1e-9);
        // Six markers cost only four lookups, one each for Paris, Berlin, Munich and Nice, so the
        // repeated Berlin is resolved once.
        assertEquals(4, GazetteerGeocoder.lookups);
    }

    /** The switch hides past markers and segments and keeps the choice. */
    @Test
    public void switchHidesPastPointsAndKeepsTheChoice() throws Exception {
        long t = europeTrip()[0];
        actMaps a = open(t, 6).get();
        SwitchCompat sw = findSwitch(a.getWindow().getDecorView());
        // The switch starts checked when nothing has been stored yet.
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertEquals("Active points", sw.getText().toString());
        assertFalse(a.getPreferences(0).getBoolean("ShowExpPointsOnMap", true));
        List<Boolean> shown = new ArrayList<>();
        for (Marker m : a.map.getMarkers()) shown.add(m.isVisible());
        for (Polyline p : a.map.getPolylines()) shown.add(p.isVisible());
        // The first six values are the markers and the last three the segments: only the past
        // flight's two markers and its segment are hidden, while the train departure at the same
        // Berlin spot stays visible.
        assertEquals(List.of(false, false, true, true, true, true, false, true, true), shown);

        // A second opening reads the stored ShowExpPointsOnMap value and restores the unchecked
        // switch.
        actMaps again = open(t, 6).get();
        assertFalse(findSwitch(again.getWindow().getDecorView()).isChecked());
        assertFalse(again.map.getMarkers().get(0).isVisible());
    }

    /** With DeOverleyLines on, a segment over an earlier one is bent aside. */
    @Test
    public void deOverlayBendsARepeatedSegment() throws Exception {
        long now = System.currentTimeMillis();
        long t = TravelerUtils.saveTravel("There and back", now + DAY, "251", now + 3 * DAY, "251", -1);
        step(t, 1, point("FR", "Paris", now + DAY), point("DE", "Berlin", now + DAY + 7_200_000));
        step(t, 2, point("DE", "Berlin", now + 2 * DAY), point("FR", "Paris", now + 2 * DAY + 28_800_000));
        // DeOverleyLines is read from the default preferences, not the activity's own preferences
        // used by the switch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DeOverleyLines", true).commit();
        actMaps a = open(t, 4).get();
        List<Polyline> lines = a.map.getPolylines();
        assertEquals(2, lines.size());
        assertEquals(2, lines.get(0).getPoints().size());
        List<LatLng> bent = lines.get(1).getPoints();
        // The return leg over the same Paris–Berlin route gets a third, middle point, while the
        // first leg stays straight.
        assertEquals(3, bent.size());
        double straightLat = (bent.get(0).latitude + bent.get(2).latitude) / 2;
        assertTrue(Math.abs(bent.get(1).latitude - straightLat) > 0.5);
        // 0.01 degree of latitude is about 0.01 × 111.2 km, roughly 1112 m, accepted within 2 m.
        assertEquals(1112, app.map.LocationHelper.distanceMeters(new LatLng(0, 0), new LatLng(0.01, 0)), 2);
    }

    /** Rotation keeps the resolved points and does not geocode again. */
    @Test
    public void rotationKeepsThePointsWithoutNewLookups() throws Exception {
        ActivityController<actMaps> c = open(europeTrip()[0], 6);
        assertEquals(4, GazetteerGeocoder.lookups);
        // With the cache emptied, the recreated activity can only get its points from its saved
        // instance state, so the lookup count stays at 4.
        PointCache.INSTANCE.cache = null;
        c.recreate();
        actMaps b = c.get();
        waitFor(b, 6);
        assertTrue(b.restored);
        assertEquals(6, b.map.getMarkers().size());
        assertEquals(3, b.map.getPolylines().size());
        assertEquals(4, GazetteerGeocoder.lookups);
        assertEquals(52.52437, b.map.getCameraPosition().target.latitude, 1e-9);
    }

    /** An address the geocoder can't place is retried with broader text, then left off the map and not looked up again. */
    @Test
    public void unknownPlaceIsRetriedThenSkippedWithoutBreakingTheMap() throws Exception {
        long now = System.currentTimeMillis();
        long t = TravelerUtils.saveTravel("Lost", now + DAY, "251", now + 3 * DAY, "251", -1);
        long s1 = step(t, 1, point("FR", "Paris", now + DAY), point("FR", "Atlantis", now + DAY + 7_200_000));
        long s2 = step(t, 2, point("FR", "Atlantis", now + 2 * DAY), point("DE", "Berlin", now + 2 * DAY + 28_800_000));
        actMaps a = open(t, 2).get();
        assertEquals(List.of("Flight.Departure 48.85341,2.3488", "Train.Arrival 52.52437,13.41053"), describe(a.map.getMarkers()));
        assertEquals(1, a.map.getPolylines().size());
        assertEquals(s1 + ":1-" + s2 + ":2", a.map.getPolylines().get(0).getTag());
        // Paris and Berlin cost one lookup each, Atlantis four attempts, and the second Atlantis
        // point adds none.
        assertEquals(1 + 4 + 1, GazetteerGeocoder.lookups);
    }
}
