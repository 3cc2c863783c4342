/*
 * Robolectric tests for alarms attached to a step's departure or arrival point. Travels and steps
 * are seeded directly. The step editor is built from intent extras, and its alarm dialog is opened
 * from a menu item and found under the tag "TEst". Alarms are read from the alarm store's alcl
 * table and from the RTC_WAKEUP entries recorded by the shadow AlarmManager. Robolectric does not
 * run started services, so runService feeds every started intent to IAlService by hand after each
 * dialog close, ring or delete. Static state is reset both before and after each test.
 */
package zenvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.travel.DateTimeFragment;
import app.travel.PointFragment;
import app.travel.StepCardFragment;
import app.travel.TravelCardFragment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import syveno.com.traveler.ActListSteps;
import syveno.com.traveler.MainActivity;
import syveno.com.traveler.MainScreenTest;
import syveno.com.traveler.Traveler;
import android.widget.ToggleButton;
import app.alarm.AlarmStore;
import app.map.PointCache;
import app.timeline.Timeline;
import app.travel.AlarmAddFragment;
import java.util.List;
import syveno.com.traveler.TravelerUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import syveno.com.traveler.NewStep;
import syveno.com.traveler.R;

/** Alarms set from the step editor, ring, go with their step or travel, survive a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600_000L;
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * The method runs both before and after each test, so state left by any earlier test is
     * cleared before this one starts as well.
     */
    @Before
    @After
    public void closeStores() {
        TravelerUtils.closeDatabases();
        AlarmStore.Holder.instance.close();
        TravelCardFragment.actionMode = null;
        StepCardFragment.actionMode = null;
        Timeline.clearCache();
        PointCache.INSTANCE.cache = null;
    }

    /**
     * Saves a travel and one step of type 3 spanning the same start and end times. Returns the
     * travel id.
     */
    static long travel(String name, long start, long end) {
        long id = TravelerUtils.saveTravel(name, start, "262", end, "262", -1);
        step(id, start, end);
        return id;
    }

    /**
     * Returns the travel's step with the lowest _id.
     */
    static long stepOf(long travel) {
        try (Cursor c = TravelerUtils.getStepsDb().rawQuery("SELECT _id FROM steps WHERE travel_id=? ORDER BY _id", new String[] {"" + travel})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Inserts a type-3 step whose departure and arrival points are built by MainScreenTest.point
     * from the given times. Returns the step id.
     */
    static long step(long travel, long start, long end) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("travel_id", travel);
        v.put("typ", 3);
        v.put("d4Coord_out", MainScreenTest.point(start));
        v.put("d4Coord_in", MainScreenTest.point(end));
        return TravelerUtils.getStepsDb().insert("steps", null, v);
    }

    /**
     * Truncates now to a whole minute and adds whole hours; for example, 10:17:45.300 with hours =
     * 2 gives 12:17:00.000.
     */
    static long future(int hours) {
        return System.currentTimeMillis() / 60000 * 60000 + hours * HOUR;
    }

    /**
     * Joins d4Coord on the given step column (d4Coord_out or d4Coord_in) and returns the alarm
     * stored on the first step's point.
     */
    static long pointAlarm(long travel, String which) {
        try (Cursor c = TravelerUtils.getStepsDb().rawQuery("SELECT alarm FROM d4Coord JOIN steps ON d4Coord._id=" + which + " WHERE steps.travel_id=? ORDER BY steps._id", new String[] {"" + travel})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Depth-first search through each fragment and its child fragments for the card with the given
     * step id. Returns null if none matches.
     */
    static StepCardFragment find(FragmentManager fm, long step) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof StepCardFragment && ((StepCardFragment) f).stepId == step) return (StepCardFragment) f;
            StepCardFragment in = find(f.getChildFragmentManager(), step);
            if (in != null) return in;
        }
        return null;
    }

    /**
     * Finds the PointFragment for the point field, then its DateTime widget, sets the time in the
     * widget's own zone, and refreshes its views.
     */
    static void setTime(NewStep s, String point, long ms) {
        PointFragment p = (PointFragment) s.formData.rows[s.formData.indexOfField(point)].widget;
        DateTimeFragment df = (DateTimeFragment) p.form.rows[p.form.indexOfField("DateTime")].widget;
        df.setTimeMillis(ms, df.timeZone);
        df.refreshViews();
    }

    /**
     * Opens the editor on the travel's first step, as type 3.
     */
    NewStep editor(long travel) {
        return Robolectric.buildActivity(NewStep.class, new Intent(app, NewStep.class)
                .putExtra("travelID", travel).putExtra("sID", stepOf(travel)).putExtra("sType", 3)).setup().get();
    }

    /**
     * Idling lets the dialog's fragment transaction commit, so the dialog can be found by its tag.
     */
    AlarmAddFragment openDialog(NewStep a, int menu) {
        shadowOf(a).clickMenuItem(menu);
        ShadowLooper.idleMainLooper();
        return (AlarmAddFragment) a.getSupportFragmentManager().findFragmentByTag("TEst");
    }

    /**
     * Sets the on/off toggle and dismisses the dialog. The tests expect the alarm to be stored, or
     * removed when the toggle is off, as a result of this close.
     */
    void close(AlarmAddFragment f, boolean on) {
        ((ToggleButton) f.getView().findViewById(R.id.tgbOnOff)).setChecked(on);
        f.dismiss();
        ShadowLooper.idleMainLooper();
        runService();
    }

    /**
     * Fires the scheduled alarm and then runs whatever service intents it started.
     */
    void ring(ShadowAlarmManager.ScheduledAlarm s) {
        shadowOf(am).fireAlarm(s);
        runService();
    }

    /**
     * Handles started intents in order until none are left, including any that are started while
     * handling.
     */
    void runService() {
        IAlService svc = Robolectric.setupService(IAlService.class);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) svc.onHandleIntent(i);
    }

    long[] row(long id) {
        // The store's context is set before getDatabase so the table can be opened outside a
        // running service.
        AlarmStore.Holder.instance.context = app;
        try (Cursor c = AlarmStore.Holder.instance.getDatabase().rawQuery(
                "SELECT alarmMilTime, period, flags, status, travelID, stepID FROM alcl WHERE _id=?", new String[] {"" + id})) {
            // Returns null when the row is absent, which is how the tests see a deleted alarm.
            if (!c.moveToFirst()) return null;
            return new long[] {c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getLong(4), c.getLong(5)};
        }
    }

    /**
     * Keeps only RTC_WAKEUP entries; the tests count and index this list.
     */
    List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf(am).getScheduledAlarms().stream().filter(s -> s.type == AlarmManager.RTC_WAKEUP).toList();
    }

    /**
     * Adds a departure alarm with the dialog defaults, saves the step, and returns the alarm id.
     */
    long setAlarm(long travel) {
        NewStep a = editor(travel);
        close(openDialog(a, R.id.AddAlarm), true);
        a.onCliOk(null);
        return a.outAlarmId;
    }

    /** AddAlarm opens the dialog; its lead time sets the alarm time; closing saves, schedules and keeps the id in the point. */
    @Test
    public void setDepartureAlarmFromTheStepEditor() {
        long dep = future(50);
        long travel = travel("Rome", dep, dep + 3 * HOUR);
        NewStep a = editor(travel);
        AlarmAddFragment f = openDialog(a, R.id.AddAlarm);
        NumberPicker hours = f.getView().findViewById(R.id.npHours);
        hours.setValue(2);
        // NumberPicker.setValue does not notify its listener, so the change is passed on by hand.
        f.valueListener.onValueChange(hours, 0, 2);
        close(f, true);
        a.onCliOk(null);

        long id = a.outAlarmId;
        assertTrue(id > 0);
        long[] r = row(id);
        // With a 2-hour lead, the alarm time is departure minus 2 hours, and the period column
        // holds the lead. The low flag byte is expected to be 0xC0 and the status 1.
        assertEquals(dep - 2 * HOUR, r[0]);
        assertEquals(2 * HOUR, r[1]);
        assertEquals(0xC0, r[2] & 0xFF);
        assertEquals(1, r[3]);
        assertEquals(travel, r[4]);
        assertEquals(stepOf(travel), r[5]);
        ShadowAlarmManager.ScheduledAlarm s = scheduled().get(0);
        assertEquals(dep - 2 * HOUR, s.triggerAtTime);
        // The pending intent carries the launch action and the alarm row id as AlClID.
        Intent fire = shadowOf(s.operation).getSavedIntent();
        assertEquals("zenvivik.action.launch_alarm", fire.getAction());
        assertEquals(id, fire.getLongExtra("AlClID", 0));
        // The departure point stores the alarm id.
        assertEquals(id, pointAlarm(travel, "d4Coord_out"));

        ActListSteps list = Robolectric.buildActivity(ActListSteps.class, new Intent(app, ActListSteps.class).putExtra("TravelID", travel)).setup().get();
        ShadowLooper.idleMainLooper();
        StepCardFragment card = find(list.getSupportFragmentManager(), stepOf(travel));
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.ivOutAlarm).getVisibility());
        // On the travel screen, only the departure alarm icon shows.
        assertEquals(View.INVISIBLE, card.getView().findViewById(R.id.ivInAlarm).getVisibility());
    }

    /** The alarm rings with its notification (title, text, insistent flag), opens the travel and is marked fired. */
    @Test
    public void alarmRingsAndOpensTheTravel() {
        long dep = future(30);
        long travel = travel("Rome", dep, dep + 3 * HOUR);
        long id = setAlarm(travel);
        ring(scheduled().get(0));

        // The notification id is the alarm id cast to int.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
        assertEquals("Traveler_Alarms_Channel", n.getChannelId());
        assertEquals(app.getString(R.string.travel) + " Rome", n.extras.getString(Notification.EXTRA_TITLE));
        // The text starts with the name of travel stage 3.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(Traveler.getTravelStage(3) + ". "));
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActListSteps.class.getName(), open.getComponent().getClassName());
        assertEquals(travel, open.getLongExtra("TravelID", 0));
        // After ringing, the alarm's status is -1.
        assertEquals(-1, row(id)[3]);
    }

    /** A past event is refused; flags off ring plainly; a stored alarm shows on and turning it off deletes it. */
    @Test
    public void pastRefusedFlagsOffAndTurningOffDeletes() {
        long now = System.currentTimeMillis();
        NewStep past = editor(travel("Past", now - 5 * HOUR, now - 4 * HOUR));
        shadowOf(past).clickMenuItem(R.id.AddAlarm);
        // For a travel whose events are all past, AddAlarm shows a toast and opens no dialog.
        assertEquals(app.getString(R.string.newStep_AllEvents_in_Past), ShadowToast.getTextOfLatestToast());
        assertNull(past.getSupportFragmentManager().findFragmentByTag("TEst"));

        long dep = future(20);
        long travel = travel("Rome", dep, dep + 3 * HOUR);
        NewStep a = editor(travel);
        // AddAlarm2 sets the arrival alarm. Its time equals the arrival, and clearing both
        // checkboxes leaves flags 0, so the notification is not insistent.
        AlarmAddFragment f = openDialog(a, R.id.AddAlarm2);
        ((CheckBox) f.getView().findViewById(R.id.chbInsistent)).setChecked(false);
        ((CheckBox) f.getView().findViewById(R.id.chbVibra)).setChecked(false);
        close(f, true);
        long arrival = a.inAlarmId;
        assertEquals(dep + 3 * HOUR, row(arrival)[0]);
        assertEquals(0, row(arrival)[2]);
        ring(scheduled().get(0));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) arrival);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);

        f = openDialog(a, R.id.AddAlarm);
        NumberPicker hours = f.getView().findViewById(R.id.npHours);
        hours.setValue(2);
        f.valueListener.onValueChange(hours, 0, 2);
        // After this second change, from 5 to 2, the stored time is the departure itself, with no
        // lead.
        f.valueListener.onValueChange(hours, 5, 2);
        close(f, true);
        long id = a.outAlarmId;
        assertEquals(dep, row(id)[0]);
        f = openDialog(a, R.id.AddAlarm);
        // Reopening a stored alarm shows its toggle on.
        assertTrue(((ToggleButton) f.getView().findViewById(R.id.tgbOnOff)).isChecked());
        // Closing with the toggle off and saving the step deletes the row and its schedule, and
        // clears the point's alarm to 0.
        close(f, false);
        a.onCliOk(null);
        assertNull(row(id));
        assertEquals(List.of(), scheduled());
        assertEquals(0, pointAlarm(travel, "d4Coord_out"));
    }

    /** Deleting a step on the travel screen, cancelling a new step and deleting a travel on the main screen delete their alarms and schedules. */
    @Test
    public void alarmsGoWithTheirStepAndTravel() {
        long dep = future(40);
        long travel = travel("Rome", dep, dep + 3 * HOUR);
        long kept = stepOf(travel);
        long second = step(travel, dep + 5 * HOUR, dep + 6 * HOUR);
        long keptAlarm = setAlarm(travel);
        NewStep a = Robolectric.buildActivity(NewStep.class, new Intent(app, NewStep.class)
                .putExtra("travelID", travel).putExtra("sID", second).putExtra("sType", 3)).setup().get();
        close(openDialog(a, R.id.AddAlarm), true);
        a.onCliOk(null);
        long gone = a.outAlarmId;

        ActivityController<ActListSteps> c = Robolectric.buildActivity(ActListSteps.class, new Intent(app, ActListSteps.class).putExtra("TravelID", travel)).setup();
        ShadowLooper.idleMainLooper();
        StepCardFragment card = find(c.get().getSupportFragmentManager(), second);
        // A long click starts the card's action mode, whose delete item is then clicked through
        // the static actionMode.
        card.getView().findViewById(R.id.stepCardLayout).performLongClick();
        card.actionModeCallback.onActionItemClicked(StepCardFragment.actionMode, new RoboMenuItem(R.id.stepDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The activity is paused and stopped before the service runs. Only the deleted step's
        // alarm is expected to go.
        c.pause().stop();
        runService();
        assertNull(row(gone));
        assertNotNull(row(keptAlarm));
        assertEquals(1, scheduled().size());

        // A new step with no sID. Its times are set after the existing steps so the dialog accepts
        // an alarm.
        NewStep n = Robolectric.buildActivity(NewStep.class, new Intent(app, NewStep.class).putExtra("travelID", travel).putExtra("sType", 3)).setup().get();
        setTime(n, "d4Coord_out", dep + 8 * HOUR);
        setTime(n, "d4Coord_in", dep + 9 * HOUR);
        close(openDialog(n, R.id.AddAlarm), true);
        long cancelled = n.outAlarmId;
        assertNotNull(row(cancelled));
        // Cancelling the new step and confirming removes the alarm it had already stored.
        n.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        runService();
        assertNull(row(cancelled));
        assertEquals(1, scheduled().size());

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Travel cards are tagged with the travel id.
        TravelCardFragment tc = (TravelCardFragment) m.getSupportFragmentManager().findFragmentByTag(String.valueOf(travel));
        tc.getView().findViewById(R.id.sCardRL).performLongClick();
        tc.actionModeCallback.onActionItemClicked(TravelCardFragment.actionMode, new RoboMenuItem(R.id.menuDelete));
        // Deleting the travel removes its remaining alarm and every schedule.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        runService();
        assertNull(row(keptAlarm));
        assertEquals(List.of(), scheduled());
    }

    /** After a reboot the boot broadcast reaches the service, which schedules the active alarms again. */
    @Test
    public void rebootSchedulesActiveAlarmsAgain() {
        long dep = future(60);
        long travel = travel("Rome", dep, dep + 3 * HOUR);
        NewStep a = editor(travel);
        close(openDialog(a, R.id.AddAlarm), true);
        close(openDialog(a, R.id.AddAlarm2), true);
        // The second scheduled entry is the arrival alarm, which then has status -1.
        ring(scheduled().get(1));
        assertEquals(-1, row(a.inAlarmId)[3]);

        // Cancelling every schedule stands for the schedules lost on reboot.
        for (ShadowAlarmManager.ScheduledAlarm s : scheduled()) am.cancel(s.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The boot broadcast leads to started service work, which is run here.
        runService();
        List<ShadowAlarmManager.ScheduledAlarm> again = scheduled();
        // Only the departure alarm, which has not fired, is scheduled again, at the departure
        // time.
        assertEquals(1, again.size());
        assertEquals(dep, again.get(0).triggerAtTime);
        assertEquals(a.outAlarmId, shadowOf(again.get(0).operation).getSavedIntent().getLongExtra("AlClID", 0));
    }
}
