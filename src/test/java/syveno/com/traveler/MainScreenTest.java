/*
 * Robolectric tests for app start-up state, the bundled database contents, and the travel cards on
 * the main screen with their filter, broadcast update, rename and delete. Helpers build each
 * travel through TravelerUtils.saveTravel and add one step whose out and in points are d4Coord
 * rows. Visible cards are read by walking the view tree under cardPark. tearDown closes the
 * databases and the alarm store and clears the static action mode, so one test's card selection
 * never reaches the next.
 */
package syveno.com.traveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.di.ComponentRegistry;
import app.travel.RowTable;
import app.travel.TravelCardFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** App start, databases, the main screen's travel cards and their actions. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One hour in milliseconds; travel times are offsets from now in these units.
     */
    static final long HOUR = 3600_000L;

    @After
    public void tearDown() {
        TravelerUtils.closeDatabases();
        app.alarm.AlarmStore.Holder.instance.close();
        // actionMode is static, so a long-click in one test would otherwise outlive it.
        TravelCardFragment.actionMode = null;
    }

    /** A travel with one flight step made through the app's own data layer. */
    static long travel(String name, long start, long end) {
        // Both ends use timezone "262", which the start-up test checks is a known timezone; the
        // returned id links the step row.
        long id = TravelerUtils.saveTravel(name, start, "262", end, "262", -1);
        // Each end gets its own point row, whose id becomes the step's d4Coord_out or d4Coord_in.
        long out = point(start), in = point(end);
        android.content.ContentValues s = new android.content.ContentValues();
        s.put("travel_id", id);
        s.put("typ", 1);
        s.put("d4Coord_out", out);
        s.put("d4Coord_in", in);
        TravelerUtils.getStepsDb().insert("steps", null, s);
        return id;
    }

    public static long point(long time) {
        android.content.ContentValues o = new android.content.ContentValues();
        o.put("DateTime", time);
        o.put("TZ", "262");
        o.put("alarm", 0);
        return TravelerUtils.getStepsDb().insert("d4Coord", null, o);
    }

    /**
     * Names in view-tree order, which matches the order the cards appear on screen.
     */
    static List<String> shownCardNames(MainActivity a) {
        List<String> names = new ArrayList<>();
        collect(a.findViewById(R.id.cardPark), names);
        return names;
    }

    private static void collect(View v, List<String> names) {
        // Hidden subtrees are skipped, so cards removed from view by the filter are not counted.
        if (!v.isShown()) return;
        if (v.getId() == R.id.TravelName) names.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), names);
        }
    }

    @Test
    public void appStartSetsContextComponentsAndAlarmChannel() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertNotNull(TravelerUtils.appContext);
        assertNotNull(Traveler.appModel);
        assertNotNull(ComponentRegistry.getInstance().getComponent().eventStoreProvider.get());
        String[] langs = ctx.getResources().getStringArray(R.array.lang);
        // languageIndex is 1-based against R.array.lang, hence the minus one; the default test
        // locale is expected to resolve to English.
        assertEquals("en", langs[Traveler.languageIndex - 1]);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("Traveler_Alarms_Channel"));
    }

    @Test
    public void databasesHoldTheFormsOfEveryStepType() {
        // Step types 1 through 8 each need a NewStep form whose coordinate fields sit after
        // position 0, while Attachments may be at position 0.
        for (int type = 1; type <= 8; type++) {
            RowTable form = TravelerUtils.loadViewStructure("NewStep", type, -1L);
            assertTrue(form.indexOfField("d4Coord_out") > 0);
            assertTrue(form.indexOfField("d4Coord_in") > 0);
            assertTrue(form.indexOfField("Attachments") >= 0);
            RowTable point = TravelerUtils.loadViewStructure("d4Point", type, -1L);
            for (String f : new String[] {"Country", "Place", "Distr", "Terminal", "DateTime"}) {
                assertTrue(f, point.indexOfField(f) >= 0);
            }
            assertTrue(TravelerUtils.getCaption(type, Traveler.languageIndex).first.length() > 0);
        }
        assertNotNull(TravelerUtils.getTimezone("262"));
        // The alarm-clock database opens through DatabaseHelper at version 1 and starts with an
        // empty alcl table.
        try (Cursor c = new database.DatabaseHelper(RuntimeEnvironment.getApplication(), "alclock.db", 1).openDatabase().rawQuery("SELECT * FROM alcl", null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void cardsShowTravelsAndTheFilterHidesPastOnes() {
        long now = System.currentTimeMillis();
        travel("Past trip", now - 100 * HOUR, now - 90 * HOUR);
        long coming = travel("Coming trip", now + 10 * HOUR, now + 20 * HOUR);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Cards are added asynchronously, so the looper is idled before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Past trip", "Coming trip"), shownCardNames(a));

        // The week filter hides the travel that ended 90 hours ago and keeps the one still ahead.
        a.onNavigationItemSelected(new RoboMenuItem(R.id.nav_week_travels));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Coming trip"), shownCardNames(a));

        // A change broadcast with Flag 55 renames the coming travel and moves its end. The card
        // stays visible under the filter because the new end is still in the future.
        a.sendBroadcast(new Intent("com.syveno.traveler.change").setPackage(a.getPackageName())
                .putExtra("Flag", 55).putExtra("TravelID", coming).putExtra("Name", "Renamed trip")
                .putExtra("Start", now + 10 * HOUR).putExtra("End", now + 30 * HOUR)
                .putExtra("TzS", "262").putExtra("TzE", "262"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Renamed trip"), shownCardNames(a));
    }

    @Test
    public void cardActionsRenameAndDeleteTheTravel() {
        long now = System.currentTimeMillis();
        long id = travel("Old name", now + HOUR, now + 2 * HOUR);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Card fragments are tagged with their travel id.
        TravelCardFragment card = (TravelCardFragment) a.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));

        // A long-click starts the action mode; its static handle is then passed to the callback as
        // the menu would pass it.
        card.getView().findViewById(R.id.sCardRL).performLongClick();
        card.actionModeCallback.onActionItemClicked(TravelCardFragment.actionMode, new RoboMenuItem(R.id.menuRename));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.etNewTravelName)).setText("New name");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("New name", TravelerUtils.getTravels(id)[0].name);
        assertEquals(List.of("New name"), shownCardNames(a));

        card.getView().findViewById(R.id.sCardRL).performLongClick();
        card.actionModeCallback.onActionItemClicked(TravelCardFragment.actionMode, new RoboMenuItem(R.id.menuDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), shownCardNames(a));
        // Adds the travels, steps and d4Coord row counts, so a zero proves the delete removed the
        // travel, its step and both points.
        try (Cursor c = TravelerUtils.getStepsDb().rawQuery("SELECT (SELECT count(*) FROM travels)+(SELECT count(*) FROM steps)+(SELECT count(*) FROM d4Coord)", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
