/*
 * Robolectric tests that drive the location screens as real activities: the list, the NewLocation
 * form and the coordinate converter. Each test clicks a control and reads the intent it started,
 * with its request code. It builds the next activity from that intent and hands the child's result
 * back to the parent with receiveResult, since Robolectric does not deliver it on its own. Helpers
 * seed city rows straight into the locations database and read list rows and field texts back.
 * tearDown closes the databases after every test.
 */
package syveno.com.traveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import app.di.ComponentRegistry;
import app.store.TaggedPair;
import app.travel.City;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import syveno.com.actGeoConverter;

/** The user's locations (list, add/edit, delete) and the coordinate converter. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * Converter fields in display order: decimal, degree:minute and degree:minute:second for
     * latitude, then the same three for longitude; every expected list from converterFields
     * follows this order.
     */
    static final int[] FIELDS = {R.id.etDddLat, R.id.etDmmLat, R.id.etDmsLat, R.id.etDddLon, R.id.etDmmLon, R.id.etDmsLon};

    @After
    public void tearDown() {
        // Every helper and activity here reaches the database through TravelerUtils, so closing
        // its handles here ends the test's database use in one place.
        TravelerUtils.closeDatabases();
    }

    /**
     * Seeds a user city without going through the form, always with the same Paris coordinates and
     * reftz "255", and returns the row id from insert. The delete test uses that id to tell which
     * row survived.
     */
    static long userCity(String country, String name) {
        ContentValues v = new ContentValues();
        v.put("asciiname", name);
        v.put("country", country);
        v.put("reftz", "255");
        v.put("latitude", "48.8566");
        v.put("longitude", "2.3522");
        return TravelerUtils.getLocationsDb().insert("cities", null, v);
    }

    /**
     * Reads every adapter item as a string; a row reads "country, name", e.g. "FR, Paris Home".
     */
    static List<String> rows(Activity a) {
        ListView lv = a.findViewById(R.id.lvLocation);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) rows.add((String) lv.getItemAtPosition(i));
        return rows;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> converterFields(Activity g) {
        List<String> texts = new ArrayList<>();
        for (int id : FIELDS) texts.add(text(g, id));
        return texts;
    }

    /**
     * Clicks an options item and returns the activity it started for result, so the caller can
     * build the child from its intent and later pass the same intent to receiveResult.
     */
    static ShadowActivity.IntentForResult menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The drawer's Locations item opens the list of the user's own cities. */
    @Test
    public void drawerOpensTheListOfTheUsersOwnCities() {
        // Seeded before the activity is built, so the list already holds the row when the activity
        // loads.
        userCity("FR", "Paris Home");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.onNavigationItemSelected(new RoboMenuItem(R.id.nav_locations));
        Intent next = shadowOf(m).getNextStartedActivity();
        LocationManangerAct a = Robolectric.buildActivity(LocationManangerAct.class, next).setup().get();
        assertEquals(List.of("FR, Paris Home"), rows(a));
    }

    /** Add and Edit go through the form, which saves the row, shows it and posts tag 21. */
    @Test
    public void addAndEditSaveTheRowShowItAndNotify() {
        LocationManangerAct a = Robolectric.buildActivity(LocationManangerAct.class).setup().get();
        List<TaggedPair> events = new ArrayList<>();
        // Subscribed before saving so the event posted by the add is captured; it is disposed
        // right after the add, so events counts only that save and none from the later edit.
        Disposable d = ComponentRegistry.getInstance().getComponent().eventStoreProvider.get().events.subscribe(events::add);

        ShadowActivity.IntentForResult add = menu(a, R.id.mAdd);
        assertEquals(357, add.requestCode);
        NewLocation f = Robolectric.buildActivity(NewLocation.class, add.intent).setup().get();
        Spinner country = f.findViewById(R.id.spCountry);
        // Picks France by its "Ccode" value in the country adapter, with animation off.
        country.setSelection(Traveler.indexOfAdapterItem("Ccode", "FR", (SimpleAdapter) country.getAdapter()), false);
        // The selection listener runs on the main looper, so the looper is idled before the
        // timezone spinner is checked for Europe/Paris.
        ShadowLooper.idleMainLooper();
        assertEquals("Europe/Paris", ((HashMap) ((Spinner) f.findViewById(R.id.spTZ)).getSelectedItem()).get("timezone"));
        type(f, R.id.etCity, "Paris Home");
        type(f, R.id.etLatitude, "48.8566");
        type(f, R.id.etLongitude, "2.3522");
        f.findViewById(R.id.btSaveLocation).performClick();
        // The form's result is handed back by hand; only then does the list activity show the new
        // row.
        shadowOf(a).receiveResult(add.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        d.dispose();
        assertEquals(List.of("FR, Paris Home"), rows(a));
        // The test expects the single saved city at index 0 of getCities(-1).
        City c = TravelerUtils.getCities(-1)[0];
        assertEquals(List.of("FR", "Paris Home", "255", "48.8566", "2.3522"),
                List.of(c.country, c.asciiName, c.timezone, c.coordinates.latitude, c.coordinates.longitude));
        assertEquals(1, events.size());
        assertEquals(21, events.get(0).tag);
        assertEquals("FR", events.get(0).second);

        ((ListView) a.findViewById(R.id.lvLocation)).setItemChecked(0, true);
        ShadowActivity.IntentForResult edit = menu(a, R.id.mEditLoc);
        NewLocation e = Robolectric.buildActivity(NewLocation.class, edit.intent).setup().get();
        assertEquals("Paris Home", text(e, R.id.etCity));
        type(e, R.id.etCity, "Paris Office");
        e.findViewById(R.id.btSaveLocation).performClick();
        shadowOf(a).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals(List.of("FR, Paris Office"), rows(a));
        City[] saved = TravelerUtils.getCities(-1);
        // Still one row after the edit, so saving from the edit form changed the existing row
        // rather than adding a second one.
        assertEquals(1, saved.length);
        assertEquals(List.of("Paris Office", "255", "48.8566"), List.of(saved[0].asciiName, saved[0].timezone, saved[0].coordinates.latitude));
    }

    /** Delete asks with a snackbar and DELETE removes the checked row. */
    @Test
    public void deleteAsksThenRemovesTheCheckedRow() {
        userCity("FR", "Paris Home");
        long berlin = userCity("DE", "Berlin Home");
        LocationManangerAct a = Robolectric.buildActivity(LocationManangerAct.class).setup().get();
        ((ListView) a.findViewById(R.id.lvLocation)).setItemChecked(0, true);
        // Delete only asks first: both rows are still listed until the snackbar action runs.
        shadowOf(a).clickMenuItem(R.id.mDeleteLoc);
        // The looper is idled so the snackbar is shown and its text can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("Delete this location?", text(a, R.id.snackbar_text));
        assertEquals(List.of("FR, Paris Home", "DE, Berlin Home"), rows(a));
        // Position 0 holds Paris because the list keeps insertion order, so the action must remove
        // Paris and keep Berlin.
        a.findViewById(R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("DE, Berlin Home"), rows(a));
        City[] left = TravelerUtils.getCities(-1);
        assertEquals(1, left.length);
        assertEquals(berlin, left[0].id);
    }

    /** The converter gets the typed coordinates, converts, clears, takes the device fix and returns it. */
    @Test
    public void converterConvertsTakesTheDeviceFixAndReturnsToTheForm() {
        NewLocation f = Robolectric.buildActivity(NewLocation.class).setup().get();
        type(f, R.id.etLatitude, "48.8566");
        type(f, R.id.etLongitude, "2.3522");
        // The form passes the typed coordinates to the converter, which it starts with request
        // code 17771.
        f.findViewById(R.id.btCoordConverter).performClick();
        ShadowActivity.IntentForResult started = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(17771, started.requestCode);
        actGeoConverter g = Robolectric.buildActivity(actGeoConverter.class, started.intent).setup().get();
        g.findViewById(R.id.btConvert).performClick();
        // Worked through: 0.8566 degrees × 60 = 51.396 minutes, 0.396 × 60 = 23.76 seconds; 0.3522
        // × 60 = 21.132 minutes, 0.132 × 60 = 7.92 seconds.
        assertEquals(List.of("48.8566", "48:51.396", "48:51:23.76", "2.3522", "2:21.132", "2:21:7.92"), converterFields(g));

        shadowOf(g).clickMenuItem(R.id.miClearForm);
        assertEquals(List.of("", "", "", "", "", ""), converterFields(g));
        type(g, R.id.etDmsLat, "48:51:24");
        type(g, R.id.etDmmLon, "2:21.132");
        g.findViewById(R.id.btConvert).performClick();
        // Only one field per axis is filled. 48:51:24 gives 48 + 51/60 + 24/3600 = 48.856667,
        // shown as 48.85667, and 51 + 24/60 = 51.4 minutes. The longitude 2:21.132 gives 21.132/60
        // = 0.3522.
        assertEquals(List.of("48.85667", "48:51.4", "48:51:24", "2.3522", "2:21.132", "2:21:7.92"), converterFields(g));

        // The coordinate request can only proceed once location permissions are granted and the
        // GPS provider is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) g.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(g).clickMenuItem(R.id.miGetCoordinate);
        String[] asked = shadowOf(g).getLastRequestedPermission().requestedPermissions;
        // Answers the permission request, with request code 9779, as fully granted: a new int
        // array is all zeros, which is PERMISSION_GRANTED.
        g.onRequestPermissionsResult(9779, asked, new int[asked.length]);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // A device fix fills only the decimal fields; the degree:minute forms stay empty until
        // Convert is pressed.
        assertEquals(List.of("52.52", "", "", "13.405", "", ""), converterFields(g));

        // Back ends the converter with RESULT_OK and the coordinates, which the form copies into
        // its latitude and longitude fields.
        g.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        shadowOf(f).receiveResult(started.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertEquals("52.52", text(f, R.id.etLatitude));
        assertEquals("13.405", text(f, R.id.etLongitude));
    }

    /** Save refuses each invalid input with its toast and keeps the form open. */
    @Test
    public void saveRefusesEachInvalidInputWithItsToast() {
        NewLocation f = Robolectric.buildActivity(NewLocation.class).setup().get();
        // Each case holds name, latitude, longitude and the expected toast, with exactly one input
        // bad: empty name, text where a number belongs, latitude 95 above 90, and longitude -181
        // below -180.
        String[][] cases = {
                {"", "48.8566", "2.3522", "Enter the name of the city"},
                {"Home", "north", "2.3522", "Invalid coordinates. Latitude is not a number"},
                {"Home", "48.8566", "east", "Invalid coordinates. Longitude is not a number"},
                {"Home", "95", "2.3522", "Invalid coordinates. Latitude must be between -90 and 90"},
                {"Home", "48.8566", "-181", "Invalid coordinates. Longitude must be between -180 and 180"},
        };
        // The same form is reused for every case, which works only because each refusal leaves it
        // open.
        for (String[] c : cases) {
            type(f, R.id.etCity, c[0]);
            type(f, R.id.etLatitude, c[1]);
            type(f, R.id.etLongitude, c[2]);
            f.findViewById(R.id.btSaveLocation).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(f.isFinishing());
        }
        // No case saved a row.
        assertEquals(0, TravelerUtils.getCities(-1).length);
    }

    /** The converter refuses a bad or missing coordinate with a toast, and Back then returns nothing. */
    @Test
    public void converterRefusesWhatItCannotConvert() {
        actGeoConverter g = Robolectric.buildActivity(actGeoConverter.class).setup().get();
        // Each case fills decimal latitude, degree:minute latitude and decimal longitude. The
        // first has 75 minutes, the second a non-numeric latitude, and the third no longitude at
        // all.
        String[][] cases = {{"", "48:75", "2.3522"}, {"abc", "48:51.4", "2.3522"}, {"48.8566", "", ""}};
        for (String[] c : cases) {
            type(g, R.id.etDddLat, c[0]);
            type(g, R.id.etDmmLat, c[1]);
            type(g, R.id.etDddLon, c[2]);
            g.findViewById(R.id.btConvert).performClick();
            assertEquals("The coordinates could not be converted", ShadowToast.getTextOfLatestToast());
            // A refused conversion fills no derived field.
            assertEquals("", text(g, R.id.etDmsLat));
        }
        // Exactly one toast per case, so no conversion showed a second message.
        assertEquals(3, ShadowToast.shownToastCount());
        shadowOf(g).clickMenuItem(R.id.miClearForm);
        g.onBackPressed();
        // After the form is cleared, Back returns RESULT_CANCELED, so the caller receives no
        // coordinates.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
    }
}
