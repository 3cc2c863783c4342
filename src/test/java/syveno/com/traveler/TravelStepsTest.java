/*
 * Tests how travels and steps are created, listed, edited and deleted across the main screen, the
 * travel screen and the step editor, plus the duration and time formatting rules. Before each test
 * WorkManager is swapped for a synchronous instance, so work the editor schedules runs inline.
 * After each test the static state is reset. The helpers build on each other. fill opens the
 * editor and sets times and a move id, and addStep saves through OK. travelScreen opens and lays
 * out ActListSteps. addFromScreen and editFromScreen hand the editor's result back to the list
 * screen through receiveResult between pause and resume, as a return from a child activity would.
 * Results are checked with count queries against the steps database.
 */
package syveno.com.traveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentManager;
import app.timeline.TimelineClickListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.robolectric.shadows.ShadowDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.attachment.AttachmentsTest;
import app.timeline.Timeline;
import app.travel.DateTimeFragment;
import app.travel.FormField;
import app.travel.HomeLocation;
import app.travel.LocationSpinner;
import app.travel.PointFragment;
import app.travel.StepCardFragment;
import app.travel.StepTypeDialog;
import app.travel.TravelCardFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** New travel from the main screen, the travel screen, the step editor. */
@RunWith(RobolectricTestRunner.class)
public class TravelStepsTest {
    static final long HOUR = 3600_000L;
    /**
     * Truncates now to whole 24-hour days since the epoch, adds three and scales back. For
     * example, a clock at 10.5 days gives T0 at exactly 13 days, so every test time lies in the
     * future and on the same day boundary.
     */
    static final long T0 = (System.currentTimeMillis() / (24 * HOUR) + 3) * 24 * HOUR;

    @Before
    public void workManager() {
        Timeline.clearCache();
        // Synchronous executors make enqueued work finish before the call that enqueues it
        // returns; setDelegate makes WorkManagerImpl.getInstance return this instance.
        Configuration cfg = new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), cfg,
                new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        // The work database is closed while the delegate is still set. Static action modes,
        // selections, the two-pane flag and the home cities are cleared, so the next test does not
        // start with a stale action mode or layout.
        WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase().close();
        WorkManagerImpl.setDelegate(null);
        TravelerUtils.closeDatabases();
        Timeline.clearCache();
        StepCardFragment.actionMode = null;
        StepCardFragment.selectedView = null;
        TravelCardFragment.actionMode = null;
        ActListSteps.twoPanelMode = false;
        HomeLocation.homeCities.clear();
    }

    /**
     * Reaches the DateTime row inside the named point's form and sets the time in that fragment's
     * own zone; refreshViews makes the shown text match the new value.
     */
    static void setTime(NewStep s, String point, long ms) {
        PointFragment p = (PointFragment) s.formData.rows[s.formData.indexOfField(point)].widget;
        DateTimeFragment df = (DateTimeFragment) p.form.rows[p.form.indexOfField("DateTime")].widget;
        df.setTimeMillis(ms, df.timeZone);
        df.refreshViews();
    }

    /**
     * Idling first lets the form rows load before they are written. The controller is returned
     * still running, so the caller decides between OK and Cancel.
     */
    static ActivityController<NewStep> fill(Intent start, long out, long in, String moveId) {
        ActivityController<NewStep> c = Robolectric.buildActivity(NewStep.class, start).setup();
        NewStep s = c.get();
        ShadowLooper.idleMainLooper();
        setTime(s, "d4Coord_out", out);
        setTime(s, "d4Coord_in", in);
        ((EditText) s.formData.rows[s.formData.indexOfField("move_id")].widget).setText(moveId);
        return c;
    }

    /** Adds a step to an existing travel through the step editor; returns its id. */
    static long addStep(long travelId, long out, long in, String moveId) {
        ActivityController<NewStep> c = fill(new Intent(RuntimeEnvironment.getApplication(), NewStep.class)
                .putExtra("sType", 1).putExtra("sID", -1L).putExtra("travelID", travelId), out, in, moveId);
        // 77 is the result code a saved new step returns throughout these tests, and its result
        // carries the new step id as "sID".
        c.get().findViewById(R.id.btnOk).performClick();
        assertEquals(77, shadowOf(c.get()).getResultCode());
        long id = shadowOf(c.get()).getResultIntent().getLongExtra("sID", -1);
        // Finishing the editor's lifecycle before the next step starts keeps only one editor
        // alive.
        c.pause().stop().destroy();
        return id;
    }

    /**
     * Expects a query that returns one row with a number in its first column; the cursor is closed
     * by try-with-resources.
     */
    static long count(String sql) {
        try (Cursor c = TravelerUtils.getStepsDb().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    static ActivityController<ActListSteps> travelScreen(long travelId) {
        ActivityController<ActListSteps> c = Robolectric.buildActivity(ActListSteps.class,
                new Intent().putExtra("TravelID", travelId)).setup();
        layout(c.get());
        return c;
    }

    /**
     * Idles, measures and lays the window out, then idles again so work posted during layout also
     * runs before the assertions read the views.
     */
    static void layout(ActListSteps a) {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        collect(v, id, out);
        return out;
    }

    /**
     * Depth-first in child order, so the list follows view-tree order, which the tests compare
     * with time order.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v == null) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    @Test
    public void newTravelFromTheMainScreen() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.Add));
        ShadowLooper.idleMainLooper();
        // The newest fragment is the step-type dialog the Add item has just shown.
        StepTypeDialog dlg = (StepTypeDialog) main.getSupportFragmentManager().getFragments().get(
                main.getSupportFragmentManager().getFragments().size() - 1);
        dlg.getView().findViewById(R.id.flight).performClick();
        Intent toStep = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NewStep.class.getName(), toStep.getComponent().getClassName());

        ActivityController<NewStep> sc = fill(toStep, T0, T0 + 2 * HOUR, "LH 123");
        NewStep s = sc.get();
        s.findViewById(R.id.btnOk).performClick();
        // A step saved without a travel asks for a new travel's name; confirming it creates the
        // travel.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.etNewTravelName)).setText("Rome");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(77, shadowOf(s).getResultCode());
        Intent result = shadowOf(s).getResultIntent();
        assertTrue(result.getBooleanExtra("NewTravel", false));
        long travelId = result.getLongExtra("TravelID", -1);
        sc.pause().stop().destroy();

        // The new travel takes its start and end from its only step, and two d4Coord rows were
        // stored, one per point.
        assertEquals("Rome", TravelerUtils.getTravels(travelId)[0].name);
        assertEquals(T0, TravelerUtils.getTravels(travelId)[0].start);
        assertEquals(T0 + 2 * HOUR, TravelerUtils.getTravels(travelId)[0].end);
        assertEquals(1, count("SELECT count(*) FROM steps WHERE move_id='LH 123' AND travel_id=" + travelId));
        assertEquals(2, count("SELECT count(*) FROM d4Coord"));

        // Pausing, delivering the result and resuming mimics the return from the editor; the main
        // screen then opens the new travel's list.
        mc.pause();
        shadowOf(main).receiveResult(toStep, 77, result);
        mc.resume();
        ShadowLooper.idleMainLooper();
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(ActListSteps.class.getName(), toList.getComponent().getClassName());
        assertEquals(travelId, toList.getLongExtra("TravelID", -1));
        assertEquals(List.of("Rome"), MainScreenTest.shownCardNames(main));
    }

    /**
     * The travel first starts and ends at T0. Its steps are added in reverse time order (B2
     * first), so screens that list A1 first must be sorting by time. B2 lies 30 hours later, on
     * another day.
     */
    static long travelWithSteps() {
        long id = TravelerUtils.saveTravel("Trip", T0, "262", T0, "262", -1);
        addStep(id, T0 + 30 * HOUR, T0 + 32 * HOUR, "B2");
        addStep(id, T0, T0 + 2 * HOUR, "A1");
        return id;
    }

    /**
     * Counts direct children whose class is exactly TextView, not a subclass; here these are the
     * timeline's day marks.
     */
    static int dayMarks(View tl) {
        int n = 0;
        for (int i = 0; i < ((ViewGroup) tl).getChildCount(); i++) {
            if (((ViewGroup) tl).getChildAt(i).getClass() == TextView.class) n++;
        }
        return n;
    }

    @Test
    public void travelScreenShowsCardsAndTimelineInTimeOrder() {
        long id = travelWithSteps();
        ActListSteps a = travelScreen(id).get();
        assertEquals("Trip", a.getTitle().toString());
        View root = a.findViewById(R.id.rlRoot);
        assertEquals(List.of("A1", "B2"), texts(root, R.id.tvMoveId));
        // Each step card is found under the id 7273600 plus the step id.
        for (long step : TravelerUtils.getStepIds(id)) assertNotNull(a.findViewById(7273600 + (int) step));
        List<String> tl = texts(a.findViewById(R.id.timeLineBase), R.id.tvTlElemTitle);
        // Four titles for two steps: one event for each step's start and one for its end.
        assertEquals(4, tl.size());
        assertTrue(tl.get(0).endsWith("A1") && tl.get(1).endsWith("A1") && tl.get(2).endsWith("B2") && tl.get(3).endsWith("B2"));
        assertEquals(2, dayMarks(a.findViewById(R.id.timeLineBase)));
        String d = Traveler.formatDuration(2 * HOUR);
        // Both steps last two hours, so both cards show the same duration.
        assertEquals(List.of(d, d), texts(root, R.id.tvDuration));
    }

    /**
     * A card click opens the editor for a result carrying the step and travel ids. 55 is the
     * result code of a saved edit, and it is handed back to the list screen the same way a new
     * step's 77 is.
     */
    static void editFromScreen(ActivityController<ActListSteps> c, long travelId, long step, long out, long in, String moveId) {
        ActListSteps a = c.get();
        a.findViewById(7273600 + (int) step).findViewById(R.id.stepCardLayout).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(step, open.getLongExtra("sID", -1));
        assertEquals(travelId, open.getLongExtra("travelID", -1));
        ActivityController<NewStep> ec = Robolectric.buildActivity(NewStep.class, open).setup();
        ShadowLooper.idleMainLooper();
        ((EditText) ec.get().formData.rows[ec.get().formData.indexOfField("move_id")].widget).setText(moveId);
        setTime(ec.get(), "d4Coord_out", out);
        setTime(ec.get(), "d4Coord_in", in);
        ec.get().findViewById(R.id.btnOk).performClick();
        assertEquals(55, shadowOf(ec.get()).getResultCode());
        Intent edited = shadowOf(ec.get()).getResultIntent();
        ec.pause().stop().destroy();
        c.pause();
        shadowOf(a).receiveResult(open, 55, edited);
        c.resume();
        layout(a);
    }

    @Test
    public void addOpenAndEditStepsThenLeavingRecomputesTheTravel() {
        long id = TravelerUtils.saveTravel("Trip", T0, "262", T0 + HOUR, "262", -1);
        long first = addStep(id, T0, T0 + HOUR, "A1");
        ActivityController<ActListSteps> c = travelScreen(id);
        ActListSteps a = c.get();

        // C3 (5 to 9 hours) is added after A1 (0 to 1 hour), so the list and the four timeline
        // titles show both.
        long added = addFromScreen(c, T0 + 5 * HOUR, T0 + 9 * HOUR, "C3");
        View root = a.findViewById(R.id.rlRoot);
        assertEquals(List.of("A1", "C3"), texts(root, R.id.tvMoveId));
        assertEquals(4, texts(a.findViewById(R.id.timeLineBase), R.id.tvTlElemTitle).size());

        // Moving A1's start three hours earlier keeps it first under its new move id.
        editFromScreen(c, id, first, T0 - 3 * HOUR, T0 + HOUR, "A1x");
        assertEquals(List.of("A1x", "C3"), texts(a.findViewById(R.id.rlRoot), R.id.tvMoveId));
        List<String> tl = texts(a.findViewById(R.id.timeLineBase), R.id.tvTlElemTitle);
        assertTrue(tl.get(0).endsWith("A1x"));

        // Timeline events carry their step id as a Long tag; clicking one opens that step in the
        // editor.
        View event = collectTagged(a.findViewById(R.id.timeLineBase), added);
        event.performClick();
        assertEquals(added, shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("sID", -1));

        a.onOptionsItemSelected(new RoboMenuItem(R.id.act_list_rename));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.etNewTravelName)).setText("Trip 2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Trip 2", a.getTitle().toString());
        // Old broadcasts are cleared so the list below holds only what leaving the screen sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        c.pause().stop();
        assertEquals("Trip 2", TravelerUtils.getTravels(id)[0].name);
        // On leaving, the travel is recomputed from its steps: the start of the edited A1x (T0−3h)
        // and the end of C3 (T0+9h). The change broadcast carries the same values with Flag 55.
        assertEquals(T0 - 3 * HOUR, TravelerUtils.getTravels(id)[0].start);
        assertEquals(T0 + 9 * HOUR, TravelerUtils.getTravels(id)[0].end);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent change = sent.stream().filter(i -> "com.syveno.traveler.change".equals(i.getAction())).findFirst().get();
        assertEquals(55, change.getIntExtra("Flag", 0));
        assertEquals(id, change.getLongExtra("TravelID", -1));
        assertEquals(T0 - 3 * HOUR, change.getLongExtra("Start", 0));
        assertEquals(T0 + 9 * HOUR, change.getLongExtra("End", 0));
        assertEquals("Trip 2", change.getStringExtra("Name"));
        assertTrue(sent.stream().anyMatch(i -> "traveler.syveno.action.APDATE_ALL_WIDGET".equals(i.getAction())));
    }

    /**
     * Depth-first, returning the first match. The tag is compared as a boxed Long, so an Integer
     * tag with the same value would not match.
     */
    static View collectTagged(View v, long tag) {
        if (Long.valueOf(tag).equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = collectTagged(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void editorRefusesStartAfterEndAndCancelDeletesOnlyWhatItMade() {
        // Departure two hours after arrival; with no travel id, OK first raises a dialog, which is
        // confirmed here.
        ActivityController<NewStep> c = fill(new Intent(RuntimeEnvironment.getApplication(), NewStep.class)
                .putExtra("sType", 1).putExtra("sID", -1L), T0 + 2 * HOUR, T0, "X");
        NewStep s = c.get();
        s.findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The editor refuses with a toast, stays open and writes neither a travel nor a step.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.newStep_start_after_end), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals(0, count("SELECT (SELECT count(*) FROM travels)+(SELECT count(*) FROM steps)"));

        setTime(s, "d4Coord_in", T0 + 3 * HOUR);
        // Setting an alarm saves the step before OK, so one step row exists already.
        s.onOptionsItemSelected(new RoboMenuItem(R.id.AddAlarm));
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("SELECT count(*) FROM steps"));
        // Cancelling after that save needs a confirmation and then removes the travel, step and
        // point rows the editor made, leaving all three tables empty.
        s.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();
        assertEquals(0, count("SELECT (SELECT count(*) FROM travels)+(SELECT count(*) FROM steps)+(SELECT count(*) FROM d4Coord)"));

        long id = TravelerUtils.saveTravel("Trip", T0, "262", T0 + HOUR, "262", -1);
        long kept = addStep(id, T0, T0 + HOUR, "K");
        // Opening an already saved step and cancelling needs no dialog and keeps that step.
        ActivityController<NewStep> e = Robolectric.buildActivity(NewStep.class, new Intent(RuntimeEnvironment.getApplication(), NewStep.class)
                .putExtra("travelID", id).putExtra("sID", kept)).setup();
        e.get().findViewById(R.id.btnCancel).performClick();
        assertTrue(e.get().isFinishing());
        e.pause().stop().destroy();
        assertEquals(1, count("SELECT count(*) FROM steps WHERE move_id='K' AND travel_id=" + id));
    }

    static void deleteStep(ActListSteps a, long step) {
        // A long click starts the card's action mode. The card fragment is then found among the
        // child fragments of the activity's fragments by its step id, and the delete action is
        // sent to it through the static action mode before confirming.
        a.findViewById(7273600 + (int) step).findViewById(R.id.stepCardLayout).performLongClick();
        StepCardFragment card = (StepCardFragment) a.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof StepCardFragment && ((StepCardFragment) f).stepId == step).findFirst().get();
        card.actionModeCallback.onActionItemClicked(StepCardFragment.actionMode, new RoboMenuItem(R.id.stepDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static ActivityController<ActListSteps> openFromMain(MainActivity main, long id) {
        // Travel cards on the main screen are tagged with the travel id as a string.
        main.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)).getView().findViewById(R.id.sCardRL).performClick();
        ActivityController<ActListSteps> c = Robolectric.buildActivity(ActListSteps.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        layout(c.get());
        return c;
    }

    @Test
    public void deletingStepsMovesTheTravelAndTheLastOneOffersToDeleteIt() {
        long id = travelWithSteps();
        long[] steps = TravelerUtils.getStepIds(id);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ActivityController<ActListSteps> c = openFromMain(mc.get(), id);
        // Deleting A1 leaves B2, so after leaving, the travel starts at B2's start, T0+30h.
        deleteStep(c.get(), steps[0]);
        layout(c.get());
        assertEquals(List.of("B2"), texts(c.get().findViewById(R.id.rlRoot), R.id.tvMoveId));
        c.pause().stop().destroy();
        assertEquals(1, count("SELECT count(*) FROM steps WHERE travel_id=" + id));
        assertEquals(T0 + 30 * HOUR, TravelerUtils.getTravels(id)[0].start);

        c = openFromMain(mc.get(), id);
        ActListSteps a = c.get();
        long added = addFromScreen(c, T0 + 40 * HOUR, T0 + 41 * HOUR, "C3");
        // Deleting every remaining step ends with the offer to delete the travel itself. Accepting
        // it finishes the screen with -111, which the main screen receives and answers by dropping
        // the card; all three tables end empty.
        deleteStep(a, steps[1]);
        deleteStep(a, added);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.alertDelTravelMess), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(-111, shadowOf(a).getResultCode());
        c.pause();
        mc.pause();
        shadowOf(mc.get()).receiveResult(a.getIntent(), -111, shadowOf(a).getResultIntent());
        mc.resume();
        c.stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT (SELECT count(*) FROM travels)+(SELECT count(*) FROM steps)+(SELECT count(*) FROM d4Coord)"));
        assertEquals(List.of(), MainScreenTest.shownCardNames(mc.get()));
    }

    static long addFromScreen(ActivityController<ActListSteps> c, long out, long in, String moveId) {
        ActListSteps a = c.get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.Add));
        ShadowLooper.idleMainLooper();
        ((StepTypeDialog) a.getSupportFragmentManager().getFragments().get(a.getSupportFragmentManager().getFragments().size() - 1))
                .getView().findViewById(R.id.flight).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<NewStep> sc = fill(add, out, in, moveId);
        sc.get().findViewById(R.id.btnOk).performClick();
        assertEquals(77, shadowOf(sc.get()).getResultCode());
        Intent added = shadowOf(sc.get()).getResultIntent();
        sc.pause().stop().destroy();
        c.pause();
        shadowOf(a).receiveResult(add, 77, added);
        c.resume();
        layout(a);
        return added.getLongExtra("sID", -1);
    }

    @Test
    public void aTravelLeftWithoutStepsTakesNewOnesAndStillOffersDeletion() {
        long id = TravelerUtils.saveTravel("Trip", T0, "262", T0 + HOUR, "262", -1);
        long only = addStep(id, T0, T0 + HOUR, "A1");
        ActivityController<ActListSteps> c = travelScreen(id);
        deleteStep(c.get(), only);
        // The offer to delete the travel is declined, so the travel stays without steps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        c.pause().stop().destroy();
        assertEquals(0, count("SELECT count(*) FROM steps"));
        // A travel without steps is expected to hold this fixed start.
        assertEquals(978307200000L, TravelerUtils.getTravels(id)[0].start);

        c = travelScreen(id);
        // Reopening the empty travel shows the empty-travel toast. A new step can still be added,
        // and deleting it offers deletion of the travel again.
        assertEquals(c.get().getString(R.string.textEmptyTravel), ShadowToast.getTextOfLatestToast());
        long added = addFromScreen(c, T0, T0 + HOUR, "N1");
        assertEquals(List.of("N1"), texts(c.get().findViewById(R.id.rlRoot), R.id.tvMoveId));
        deleteStep(c.get(), added);
        assertEquals(c.get().getString(R.string.alertDelTravelMess),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void editorKeepsWhatItSavedOverARotation() {
        ActivityController<NewStep> c = fill(new Intent(RuntimeEnvironment.getApplication(), NewStep.class)
                .putExtra("sType", 1).putExtra("sID", -1L), T0, T0 + HOUR, "R1");
        // The alarm item saves the step at once, giving the editor a step id before the rotation.
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.AddAlarm));
        ShadowLooper.idleMainLooper();
        long step = c.get().stepId;
        c.recreate();
        ShadowLooper.idleMainLooper();
        NewStep s = c.get();
        // The recreated editor keeps that id, so OK updates the same row. The product of the
        // travel and step counts is 1 only with exactly one of each.
        assertEquals(step, s.stepId);
        s.findViewById(R.id.btnOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(77, shadowOf(s).getResultCode());
        assertEquals(1, count("SELECT (SELECT count(*) FROM travels)*(SELECT count(*) FROM steps)"));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land")
    public void twoPanesSideBySideRefreshAfterAnEditAndADelete() {
        long id = travelWithSteps();
        ActivityController<ActListSteps> c = travelScreen(id);
        ActListSteps a = c.get();
        assertTrue(ActListSteps.twoPanelMode);
        assertEquals(List.of("A1", "B2"), texts(a.findViewById(R.id.leftSlot), R.id.tvMoveId));
        assertEquals(4, texts(a.findViewById(R.id.rightSlot), R.id.tvTlElemTitle).size());
        // getStepIds lists steps in time order here: before the edit its first id is A1's, after
        // it B2's. Moving A1 forty hours ahead as Z9 puts it last in both panes; deleting B2
        // leaves Z9 with two timeline events.
        editFromScreen(c, id, TravelerUtils.getStepIds(id)[0], T0 + 40 * HOUR, T0 + 41 * HOUR, "Z9");
        assertEquals(List.of("B2", "Z9"), texts(a.findViewById(R.id.leftSlot), R.id.tvMoveId));
        assertTrue(texts(a.findViewById(R.id.rightSlot), R.id.tvTlElemTitle).get(3).endsWith("Z9"));
        deleteStep(a, TravelerUtils.getStepIds(id)[0]);
        layout(a);
        assertEquals(List.of("Z9"), texts(a.findViewById(R.id.leftSlot), R.id.tvMoveId));
        assertEquals(2, texts(a.findViewById(R.id.rightSlot), R.id.tvTlElemTitle).size());
    }

    static DateTimeFragment clock(NewStep s, String point) {
        PointFragment p = (PointFragment) s.formData.rows[s.formData.indexOfField(point)].widget;
        return (DateTimeFragment) p.form.rows[p.form.indexOfField("DateTime")].widget;
    }

    /** A late departure moves the arrival to the next day; captions and events follow their own screen; odd timeline and map inputs. */
    @Test
    public void editorAndTravelScreenEdgeCases() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewStep.class).putExtra("sType", 1).putExtra("sID", -1L);
        ActivityController<NewStep> c = Robolectric.buildActivity(NewStep.class, start).setup();
        ShadowLooper.idleMainLooper();
        DateTimeFragment out = clock(c.get(), "d4Coord_out"), in = clock(c.get(), "d4Coord_in");
        out.getView().findViewById(R.id.tvTime).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A departure at 23:30 pushes the arrival to midnight of the next day.
        d.updateTime(23, 30);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // GregorianCalendar normalises day+1, so a departure on a month's last day expects the
        // first of the next month.
        GregorianCalendar next = new GregorianCalendar(out.year, out.month, out.day + 1);
        assertEquals(List.of(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH), 0),
                List.of(in.year, in.month, in.day, in.hour));
        NewStep second = Robolectric.buildActivity(NewStep.class, start).setup().get();
        // The static theme context wraps the most recently created editor.
        assertSame(second, ((ContextThemeWrapper) Traveler.themeContext).getBaseContext());
        PointFragment point = (PointFragment) c.get().formData.rows[c.get().formData.indexOfField("d4Coord_out")].widget;
        c.pause().stop().destroy();
        // Destroying the first editor disposes its point fragment's subscription.
        assertTrue(point.subscription.isDisposed());

        long[] ts = AttachmentsTest.travelStep();
        long t = ts[0], id = ts[1];
        // Timeline.load results differ for different step id arrays of the same travel.
        assertNotSame(Timeline.load(t, new long[] {1, 2}), Timeline.load(t, new long[] {3}));
        ActListSteps a = travelScreen(t).get();
        // A click from a plain view that is not a timeline event must be handled without failing.
        new TimelineClickListener(FragmentManager.findFragment(a.findViewById(R.id.timeLineBase))).onClick(new View(a));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.app";
        maps.activityInfo.name = "Maps";
        // Resolution matches the whole intent, so the registered geo URI must equal the one
        // launchMapFor builds for this step's departure point; it returns true once an activity
        // resolves it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Rome,,")), maps);
        assertTrue(StepCardFragment.launchMapFor(FragmentManager.findFragment(
                a.findViewById(7273600 + (int) id).findViewById(R.id.stepCardLayout)), "d4Coord_out"));
    }

    /**
     * Always works on the departure point. The value is chosen through the spinner's selectByValue
     * with the row's key field, and idling lets the choice reach the dependent rows.
     */
    static PointFragment choose(NewStep s, String field, String value) {
        PointFragment p = (PointFragment) s.formData.rows[s.formData.indexOfField("d4Coord_out")].widget;
        FormField row = p.form.rows[p.form.indexOfField(field)];
        ((LocationSpinner) row.widget).selectByValue(value, row.keyField);
        ShadowLooper.idleMainLooper();
        return p;
    }

    /** A country's remembered city that was deleted gives way to the country's first city and its zone. */
    @Test
    public void aDeletedRememberedCityGivesWayToTheCountrysFirstCity() {
        long own = LocationsTest.userCity("FR", "Villefranche");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewStep.class).putExtra("sType", 1).putExtra("sID", -1L)
                .putExtra("travelID", TravelerUtils.saveTravel("Trip", T0, "262", T0 + HOUR, "262", -1));
        NewStep first = fill(start, T0, T0 + HOUR, "F1").get();
        choose(first, "Country", "FR");
        choose(first, "Place", "Villefranche");
        // Choosing the user's own city records it as France's remembered city; its row is then
        // deleted.
        assertEquals("Villefranche", HomeLocation.homeCities.get("FR"));
        TravelerUtils.getLocationsDb().delete("cities", "_id=" + own, null);

        NewStep s = fill(start, T0, T0 + HOUR, "F2").get();
        // Choosing France again falls back to Nice with its region and the time zone TravelerUtils
        // finds for it, and both the place and the zone are saved in the d4Coord row.
        PointFragment p = choose(s, "Country", "FR");
        assertEquals("Nice", p.form.rows[p.form.indexOfField("Place")].value);
        assertEquals("Provence-Alpes-Cote d'Azur", ((EditText) p.form.rows[p.form.indexOfField("Distr")].widget).getText().toString());
        assertEquals(TravelerUtils.findCityTimezone("FR", "Nice"), p.timeZoneId);
        setTime(s, "d4Coord_out", T0);
        s.findViewById(R.id.btnOk).performClick();
        assertEquals(77, shadowOf(s).getResultCode());
        assertEquals(1, count("SELECT count(*) FROM d4Coord WHERE Place='Nice' AND TZ='" + p.timeZoneId + "'"));
    }

    /** A duration shows at most two units in a row; a time shows in the zone its code names. */
    @Test
    public void durationsAndTimesFollowTheFormattingRules() {
        long min = 60_000L, hour = 60 * min, day = 24 * hour, t = 1_893_456_000_000L;
        // At most two adjacent units: 400 days gives one year and one month. A day plus five
        // minutes shows only days because the hour unit next to it is zero. Zero gives an empty
        // string.
        assertEquals("1 y 1 mo", Traveler.formatDuration(400 * day));
        assertEquals("1 d", Traveler.formatDuration(day + 5 * min));
        assertEquals("3 h 5 min", Traveler.formatDuration(3 * hour + 5 * min));
        assertEquals("", Traveler.formatDuration(0));
        String berlin = Traveler.formatDateTime(t, "Europe/Berlin", java.text.DateFormat.SHORT, 2);
        // The zone code "251" must format exactly as Europe/Berlin, while "262" must give a
        // different text for the same instant.
        assertEquals(berlin, Traveler.formatDateTime(t, "251", java.text.DateFormat.SHORT, 2));
        assertNotEquals(berlin, Traveler.formatDateTime(t, "262", java.text.DateFormat.SHORT, 2));
    }
}
