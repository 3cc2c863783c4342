/*
 * Drives the settings screens, the About and License screens and both home-screen widget providers
 * under Robolectric, and checks what each one shows. A shared reset runs before and after every
 * test. It closes the databases and clears the static home country and cities, so one test's
 * choices cannot leak into the next. Settings fragments are opened through the activity's
 * show-fragment extra. List choices go through each preference's change listener, as a user's
 * click would. Before each widget refresh, the widget tests rebuild the travel tables into one of
 * five numbered states.
 */
package syveno.com.traveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import app.travel.HomeLocation;
import app.travel.LocationSpinner;
import app.travel.PointFragment;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import syveno.com.traveler.preference.actSettings;
import widget.PicWidgetProvider;
import widget.TxtWidgetProvider;

/** Settings, About, License and the two home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetsTest {
    /**
     * One hour in milliseconds; every trip and step time below is an offset from now in these
     * units.
     */
    static final long HOUR = 3600_000L;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured once per test instance, so the times the widget rows are expected to show match the
     * rows that widgetData writes from the same base.
     */
    final long now = System.currentTimeMillis();

    /**
     * The home country and cities are static and survive from test to test in the same run, so
     * they are cleared on both sides of every test.
     */
    @Before
    @After
    public void reset() {
        TravelerUtils.closeDatabases();
        HomeLocation.homeCountry = null;
        HomeLocation.homeCities.clear();
    }

    /**
     * Opens actSettings on the given fragment alone. Idling the main looper lets the fragment
     * transaction finish before the first fragment in the manager is taken, and that first
     * fragment is assumed to be the requested one.
     */
    PreferenceFragment settings(Class<?> fragment) {
        Intent i = new Intent(app, actSettings.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        PreferenceActivity a = Robolectric.buildActivity(actSettings.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
    }

    /**
     * Acts like a user's pick: the preference's own change listener decides, and only an accepted
     * value is stored, so a refused value leaves the old one. The preference must have a change
     * listener set.
     */
    static void choose(ListPreference p, String value) {
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) p.setValue(value);
    }

    /** The headers, Up to the parent, and Home: a country's cities; a new country resets the city; the step form preselects both. */
    @Test
    public void settingsHomeCountryAndCityArePreselectedInTheStepForm() {
        actSettings s = Robolectric.buildActivity(actSettings.class).setup().get();
        // The settings header list has four entries.
        assertEquals(4, s.getListAdapter().getCount());
        assertTrue((s.getDelegate().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The Up item is consumed, and the declared parent is the main screen.
        assertTrue(s.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(s).getComponent().getClassName());

        PreferenceFragment home = settings(actSettings.pfHome.class);
        ListPreference country = (ListPreference) home.findPreference("home_country");
        ListPreference city = (ListPreference) home.findPreference("home_city");
        assertTrue(Arrays.asList(country.getEntries()).contains("Germany"));
        choose(country, "DE");
        // Choosing Germany fills the city list with that country's cities.
        assertEquals(List.of("Berlin", "Munich"), Arrays.asList(city.getEntryValues()));
        choose(city, "Munich");
        choose(country, "IT");
        // Switching to Italy clears the Munich chosen a moment ago, so no city from the wrong
        // country stays selected.
        assertEquals("", city.getValue());
        // The entries are sorted before comparison because only the set of Italian cities matters
        // here, not their order.
        assertEquals(List.of("Milan", "Rome"), Arrays.asList(city.getEntries()).stream().sorted().map(Object::toString).toList());
        choose(city, "Milan");

        long travel = MainScreenTest.travel("Trip", now + 10 * HOUR, now + 20 * HOUR);
        // sType 1 with sID -1 opens the editor for a new step inside the travel just saved.
        NewStep step = Robolectric.buildActivity(NewStep.class, new Intent(app, NewStep.class)
                .putExtra("sType", 1).putExtra("sID", -1L).putExtra("travelID", travel)).setup().get();
        ShadowLooper.idleMainLooper();
        // The departure point's Country and Place spinners must start on the home values chosen
        // above.
        PointFragment out = (PointFragment) step.formData.rows[step.formData.indexOfField("d4Coord_out")].widget;
        assertEquals("IT", ((LocationSpinner) out.form.rows[out.form.indexOfField("Country")].widget).getCurVal());
        assertEquals("Milan", ((LocationSpinner) out.form.rows[out.form.indexOfField("Place")].widget).getCurVal());
    }

    /** The alarm sound, the view options and the background chosen in settings; the main screen shows that background. */
    @Test
    public void settingsBackgroundShowsOnTheMainScreen() {
        assertNotNull(settings(actSettings.pfNotification.class).findPreference("alarm_sound"));
        ListPreference bg = (ListPreference) settings(actSettings.BackgroundFragment.class).findPreference("pref_background");
        // Entries and entry values are parallel arrays, so their lengths must agree.
        assertEquals(bg.getEntries().length, bg.getEntryValues().length);
        PreferenceFragment view = settings(actSettings.pfVision.class);
        assertTrue(((CheckBoxPreference) view.findPreference("ShowOldTravels")).isChecked());
        assertFalse(((CheckBoxPreference) view.findPreference("DeOverleyLines")).isChecked());
        ListPreference pic = (ListPreference) view.findPreference("pref_background");
        // Picks the entry at index 1, so the summary check can compare it with the label at the
        // same index.
        String value = pic.getEntryValues()[1].toString();
        choose(pic, value);
        assertEquals(pic.getEntries()[1], pic.getSummary());
        // The choice persists in the default shared preferences, which the main screen reads when
        // it is created below.
        assertEquals(value, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_background", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored value is a path; Traveler.getNameFromPath reduces it to a drawable name. The
        // non-zero check keeps the next comparison from passing as 0 against 0 when no drawable is
        // found.
        int expected = app.getResources().getIdentifier(Traveler.getNameFromPath(value), "drawable", app.getPackageName());
        assertTrue(expected != 0);
        assertEquals(expected, shadowOf(main.findViewById(R.id.RL_one).getBackground()).getCreatedFromResId());
    }

    /** Jobs 2 and 3: About shows the version and locale, opens the license and links, or falls back to the toasts and e-mail; License shows its text. */
    @Test
    public void aboutOpensLicenseAndLinksOrFallsBack() {
        actAbout about = Robolectric.buildActivity(actAbout.class).setup().get();
        assertEquals("0.9.36", ((TextView) about.findViewById(R.id.Version_Number)).getText().toString());
        assertEquals("36", ((TextView) about.findViewById(R.id.Version_Code)).getText().toString());
        // A click on the version label replaces its text with the default locale.
        about.findViewById(R.id.tvLabVer).performClick();
        assertEquals(Locale.getDefault().toString(), ((TextView) about.findViewById(R.id.tvLabVer)).getText().toString());

        // No activity resolves the web link yet, so About shows the web error toast instead.
        about.findViewById(R.id.tvHowToUse).performClick();
        assertEquals(app.getString(R.string.err_call_web), ShadowToast.getTextOfLatestToast());
        assertFalse(about.findViewById(R.id.tvMyEmail).isShown());
        // A failed rating shows its own toast and reveals the e-mail line as a fallback; neither
        // failure starts an activity.
        about.findViewById(R.id.btn_rate_pls).performClick();
        assertEquals(app.getString(R.string.err_taking_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(about.findViewById(R.id.tvMyEmail).isShown());
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        // A fake browser registered for exactly the how-to link's intent lets the second click
        // start an activity, whose data must be that link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent page = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(app.getString(R.string.abt_how2_link)));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        about.findViewById(R.id.tvHowToUse).performClick();
        assertEquals(page.getData(), shadowOf(about).getNextStartedActivity().getData());

        about.findViewById(R.id.tvLic).performClick();
        Intent lic = shadowOf(about).getNextStartedActivity();
        assertEquals(actLicense.class.getName(), lic.getComponent().getClassName());
        actLicense license = Robolectric.buildActivity(actLicense.class, lic).setup().get();
        assertEquals(app.getString(R.string.license_text), ((TextView) license.findViewById(R.id.tvLicenseText)).getText().toString());
    }

    /**
     * Inserts a bare step row with its type and two points built from the given times, bypassing
     * the editor so the widget tests control the data exactly.
     */
    static void step(long travel, int type, long begin, long end) {
        TravelerUtils.getStepsDb().execSQL("INSERT INTO steps (travel_id,typ,d4Coord_out,d4Coord_in) VALUES (?,?,?,?)",
                new Object[] {travel, type, MainScreenTest.point(begin), MainScreenTest.point(end)});
    }

    /**
     * Every state first empties the three tables and adds a past travel (100 to 90 hours ago).
     * State 0 adds a running travel whose only step ended 8 hours ago. State 1 adds only a travel
     * starting in 30 hours. States 2 to 4 add a running travel "Rome". In state 2 its type-1 step
     * ended 4 hours ago; in states 3 and 4 that step runs from 1 hour ago to 2 hours ahead. Every
     * state but 4 also adds a type-6 step from 3 to 50 hours ahead.
     */
    void widgetData(int state) {
        for (String t : new String[] {"travels", "steps", "d4Coord"}) TravelerUtils.getStepsDb().delete(t, null, null);
        MainScreenTest.travel("Past", now - 100 * HOUR, now - 90 * HOUR);
        if (state == 0) {
            long done = TravelerUtils.saveTravel("Done", now - 10 * HOUR, "262", now + 10 * HOUR, "262", -1);
            step(done, 1, now - 9 * HOUR, now - 8 * HOUR);
        }
        if (state == 1) MainScreenTest.travel("Coming", now + 30 * HOUR, now + 40 * HOUR);
        if (state < 2) return;
        long rome = TravelerUtils.saveTravel("Rome", now - 10 * HOUR, "262", now + 90 * HOUR, "262", -1);
        if (state == 2) step(rome, 1, now - 5 * HOUR, now - 4 * HOUR);
        else step(rome, 1, now - HOUR, now + 2 * HOUR);
        if (state != 4) step(rome, 6, now + 3 * HOUR, now + 50 * HOUR);
    }

    /**
     * Builds a widget line's prefix: the stage name, ". ", then the first (start) or second (end)
     * caption from the pair TravelerUtils.getCaption returns, then a space before the time.
     */
    static String caption(int type, boolean start) {
        return Traveler.getTravelStage(type) + ". " + (start ? TravelerUtils.getCaption(type, Traveler.languageIndex).first
                : TravelerUtils.getCaption(type, Traveler.languageIndex).second) + " ";
    }

    /**
     * Hidden views give "-", so a hidden line and an empty visible line compare differently.
     */
    static String text(View widget, int id) {
        TextView v = widget.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-";
    }

    /**
     * Hidden images give 0; visible ones give the resource id their drawable was created from.
     */
    static int image(View widget, int id) {
        ImageView v = widget.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    /** The text widget's two lines in each state, refreshed by the change broadcast; a tap opens the app. */
    @Test
    public void textWidgetShowsEachState() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow manager binds a widget with the text layout, so the provider's output can be
        // read back as a real view.
        int id = widgets.createWidget(TxtWidgetProvider.class, R.layout.widget);
        String left = app.getString(R.string.wdg_TimeBef) + ": ", cur = app.getString(R.string.wdg_Current) + ": ", next = app.getString(R.string.wdg_Next) + ": ";
        // In states 2 and 3 the next step is the type-6 step starting 3 hours ahead; in states 3
        // and 4 the current step is the type-1 step ending 2 hours ahead.
        String hotel = next + caption(6, true) + Traveler.formatTime(now + 3 * HOUR);
        String flight = cur + caption(1, false) + Traveler.formatTime(now + 2 * HOUR);
        // First and second line per state. For example, state 3 has a current flight and a next
        // hotel, and state 4, which has no hotel, shows the time-left label in the second line.
        String[][] lines = {{app.getString(R.string.wdg_NoTrv), ""}, {"Coming", left}, {hotel, left}, {flight, hotel}, {flight, left}};
        for (int state = 0; state < 5; state++) {
            widgetData(state);
            // The change broadcast is aimed at the app's own package so the provider refreshes;
            // idling delivers it.
            app.sendBroadcast(new Intent("com.syveno.traveler.change").setPackage(app.getPackageName()));
            ShadowLooper.idleMainLooper();
            View v = widgets.getViewFor(id);
            assertEquals("state " + state, lines[state][0], text(v, R.id.tvCurStep));
            String second = text(v, R.id.tvNextStep);
            // When the expected second line is the time-left label, only that prefix is compared,
            // because the count after it depends on the clock.
            assertEquals("state " + state, lines[state][1], lines[state][1].equals(left) && second.length() > left.length() ? second.substring(0, left.length()) : second);
        }
        widgets.getViewFor(id).findViewById(R.id.backLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The picture widget's icon rows and times in each state, with the time-left icons (flights count in 1.5 h). */
    @Test
    public void pictureWidgetShowsEachState() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each state is rendered by calling onReceive directly with an update intent for this
        // widget id, so no looper idle is needed.
        int id = widgets.createWidget(PicWidgetProvider.class, R.layout.widget_pic);
        for (int state = 0; state < 5; state++) {
            widgetData(state);
            new PicWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
            View v = widgets.getViewFor(id);
            // Each row is flattened to start time, icon id and end time, joined by "|".
            String row1 = text(v, R.id.tv_time_start_S1) + "|" + image(v, R.id.im_type_S1) + "|" + text(v, R.id.tv_time_end_S1);
            String row2 = text(v, R.id.tv_time_start_S2) + "|" + image(v, R.id.im_type_S2) + "|" + text(v, R.id.tv_time_end_S2);
            String hotel = Traveler.formatTime(now + 3 * HOUR) + "|" + R.drawable.ic_hotel_wd + "|-";
            String flightEnd = "-|" + R.drawable.ic_flight_wd + "|" + Traveler.formatTime(now + 2 * HOUR);
            // Two expected rows per state: index 2·state is the first row, 2·state+1 the second.
            // They are matched with startsWith because a time-left text may follow the icon. For
            // example, state 4 expects the flight end in row 1 and the one-hour icon in row 2.
            String[] expected = {
                "-|" + android.R.drawable.ic_dialog_info + "|-", "-|0|-",
                "Coming|0|-", "-|" + R.drawable.ic_left_hours + "|",
                "-|" + R.drawable.ic_left_hours + "|", hotel,
                flightEnd, hotel,
                flightEnd, "-|" + R.drawable.ic_left_one + "|"};
            assertTrue("state " + state + ": " + row1, row1.startsWith(expected[2 * state]));
            assertTrue("state " + state + ": " + row2, row2.startsWith(expected[2 * state + 1]));
        }
    }
}
