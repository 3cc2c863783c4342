/*
 * Robolectric tests save a flight number through the step editor and check that the status watcher
 * worker posts, suppresses or repeats a notification as the served flight status changes. setUp
 * installs a WorkManager running on synchronous executors and points the app at a freshly started
 * FlightServiceStub through the default preferences. Each test builds a travel with one flight
 * step via flight(), seeds the service via serve(), and reruns the worker through runWorker().
 * tearDown undoes that shared state in reverse, so the next test starts with a new service, work
 * database and steps database.
 */
package syveno.com.traveler.flyinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import syveno.com.traveler.TravelerUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stub.flightservice.FlightServiceStub;
import syveno.com.traveler.ActListSteps;
import syveno.com.traveler.NewStep;
import syveno.com.traveler.R;
import syveno.com.traveler.flyinfo.watcher.FlyStatusWatcher;

/** The flight status watcher, enqueued by the step editor, against the flight service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightStatusTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    FlightServiceStub service;

    @Before
    public void setUp() throws Exception {
        // SynchronousExecutor runs each task on the calling thread, so enqueued work has finished
        // by the time enqueue and the looper idle return, and the test can assert without waiting.
        Configuration cfg = new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).build();
        // setDelegate replaces the instance that WorkManager.getInstance returns, so the enqueue
        // done by the app code lands in this synchronous configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        service = FlightServiceStub.start(0);
        // The "<package>_preferences" file is the default shared preferences file; commit writes
        // synchronously, so the worker reads this URL on its first run.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("flight_service_url", service.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        service.stop();
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
        // Clearing the delegate lets the next setUp install a fresh WorkManager over a new work
        // database.
        WorkManagerImpl.setDelegate(null);
        TravelerUtils.closeDatabases();
    }

    /** A travel with one flight step without a flight number; the number is typed in the step editor and saved. */
    long flight(long dep, String number) {
        // Arrival is 7200_000 ms, two hours, after departure, with the same zone code at both
        // ends.
        long travel = TravelerUtils.saveTravel("Rome", dep, "262", dep + 7200_000L, "262", -1);
        ContentValues v = new ContentValues();
        v.put("travel_id", travel);
        // typ 1 matches the sType extra passed to the editor below.
        v.put("typ", 1);
        v.put("d4Coord_out", point(dep));
        v.put("d4Coord_in", point(dep + 7200_000L));
        long step = TravelerUtils.getStepsDb().insert("steps", null, v);
        // The editor opens on the already inserted step, so pressing Ok updates that row with the
        // typed move_id instead of creating a new step.
        NewStep a = Robolectric.buildActivity(NewStep.class, new Intent(app, NewStep.class)
                .putExtra("travelID", travel).putExtra("sID", step).putExtra("sType", 1)).setup().get();
        ((EditText) a.formData.rows[a.formData.indexOfField("move_id")].widget).setText(number);
        a.findViewById(R.id.btnOk).performClick();
        // Idling the main looper runs the work posted by the save, including the watcher enqueue,
        // before the step id is returned.
        ShadowLooper.idleMainLooper();
        return step;
    }

    static long point(long time) {
        ContentValues o = new ContentValues();
        o.put("DateTime", time);
        o.put("TZ", "262");
        o.put("alarm", 0);
        return TravelerUtils.getStepsDb().insert("d4Coord", null, o);
    }

    String serve(long dep, String status) {
        // The departure instant is converted to local time in the zone of code "262", so the
        // flight's date and times follow the travel's zone rather than the JVM default.
        ZonedDateTime local = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dep), ZoneId.of(TravelerUtils.getTimezone("262")));
        String at = local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxxx"));
        // The service holds the number without a space while the editor gets "LH 123"; the
        // notification assertions depend on those two being matched.
        service.put(new FlightServiceStub.Flight("LH123", local.toLocalDate().toString(), status,
                "Berlin", 52.4, 13.5, at, "Rome", 41.8, 12.2, at));
        // The local date is returned because setStatus needs the same number-and-date key to
        // change this flight later.
        return local.toLocalDate().toString();
    }

    void runWorker() {
        // Clearing notifications first means any notification found afterwards was posted by this
        // run alone.
        nm.cancelAll();
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(FlyStatusWatcher.class));
        ShadowLooper.idleMainLooper();
    }

    /** Job: saving a flight enqueues the watch; Delayed notifies once, the same status again is silent, Canceled notifies again. */
    @Test
    public void statusChangeNotifiesOnce() throws Exception {
        // Departure is 30 hours ahead, so the flight is still upcoming when the watcher runs.
        long dep = System.currentTimeMillis() + 30 * 3600_000L;
        String date = serve(dep, "Delayed");
        // Saving already runs the watcher once, so the Delayed notification exists before
        // runWorker is called.
        long step = flight(dep, "LH 123");

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FlyStatusWatcher").get();
        assertEquals(1, work.size());
        assertTrue(app.getSharedPreferences("Traveler.flag.worker", 0).getBoolean("Wrk_flg", false));
        // Notifications are looked up by the step id cast to int.
        Notification n = shadowOf(nm).getNotification((int) step);
        assertEquals("Traveler_Alarms_Channel", n.getChannelId());
        assertEquals(app.getString(R.string.na_title, "LH 123", app.getString(R.string.fs_delayed)),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Rome", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertEquals(ActListSteps.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second run with the status still Delayed must repost nothing, so the notification
        // cleared by runWorker stays absent.
        runWorker();
        assertNull(shadowOf(nm).getNotification((int) step));

        service.setStatus("LH123", date, "Canceled");
        runWorker();
        assertTrue(shadowOf(nm).getNotification((int) step).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().endsWith(app.getString(R.string.fs_canceled)));
    }

    /** Rules: a status below Delayed posts nothing; with no flight left the work is cancelled and the flag cleared. */
    @Test
    public void calmStatusSilentAndNoFlightsStopsTheWatch() throws Exception {
        long dep = System.currentTimeMillis() + 30 * 3600_000L;
        serve(dep, "Boarding");
        long step = flight(dep, "LH 123");
        assertNull(shadowOf(nm).getNotification((int) step));

        // Deleting the only step leaves the watcher no flight to follow.
        TravelerUtils.deleteSteps(travelOf(step), Long.toString(step));
        runWorker();
        // The loop checks every entry under the unique name; an empty list would pass it without
        // any check.
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosForUniqueWork("FlyStatusWatcher").get()) {
            assertEquals(WorkInfo.State.CANCELLED, w.getState());
        }
        // The default is true, so this passes only when the flag is stored and false, not when it
        // is simply absent.
        assertFalse(app.getSharedPreferences("Traveler.flag.worker", 0).getBoolean("Wrk_flg", true));
    }

    static long travelOf(long step) {
        // The cursor is closed by try-with-resources; a step id with no row makes getLong fail on
        // the empty cursor.
        try (android.database.Cursor c = TravelerUtils.getStepsDb().rawQuery("SELECT travel_id FROM steps WHERE _id=?", new String[] {"" + step})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
