/*
 * Robolectric tests for the export screen (actExport) and import screen (actImport). They seed
 * travels, steps, points, alarms, user cities and attachment files. Export writes a zip, and the
 * test opens its database entry read-only to check what went in. Import tests first wipe the local
 * tables, then read such a zip back and compare rows, alarm links, scheduled alarm services and
 * file contents. All times are offsets from one now taken per test. Background work is awaited by
 * polling for a toast or fragment while idling the main looper.
 */
package syveno.com.traveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.alarm.AlarmStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Export and import of travels, the file, id and zip entry rules. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * Both are in milliseconds.
     */
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    final Application app = RuntimeEnvironment.getApplication();
    final long now = System.currentTimeMillis();

    /**
     * AlarmStore is a static holder. Its database is closed and its context dropped so the next
     * test opens against its own application.
     */
    @After
    public void tearDown() {
        TravelerUtils.closeDatabases();
        AlarmStore.Holder.instance.close();
        AlarmStore.Holder.instance.context = null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times 20 ms (10 s). Each round idles the main looper, so results that
        // background threads post to it are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static SQLiteDatabase alarms() {
        // The holder needs a context before it can open its database.
        AlarmStore.Holder.instance.context = RuntimeEnvironment.getApplication();
        return AlarmStore.Holder.instance.getDatabase();
    }

    /**
     * Each row becomes its columns joined with '|' plus a trailing '|', and a null column reads as
     * "null". Sorting makes comparisons ignore row order.
     */
    static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append('|');
                out.add(b.toString());
            }
        }
        Collections.sort(out);
        return out;
    }

    /**
     * Inserts an alcl row whose stepID is also set to the travel id. It then links the d4Coord row
     * with _id point to it through the alarm column, and returns the new alarm id.
     */
    long alarm(long travel, long point, long time, String title) {
        ContentValues v = new ContentValues();
        v.put("alarmMilTime", time);
        v.put("travelID", travel);
        v.put("stepID", travel);
        v.put("flags", (byte) 0xC0);
        v.put("period", 0);
        v.put("title", title);
        v.put("status", 1);
        long id = alarms().insert("alcl", null, v);
        TravelerUtils.getStepsDb().execSQL("UPDATE d4Coord SET alarm=? WHERE _id=?", new Object[] {id, point});
        return id;
    }

    File file(String name, String text) throws Exception {
        File f = new File(app.getFilesDir(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * The uri column gets a plain absolute path. step_id is set to the travel id.
     */
    void attach(long travel, String name, File f) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("uri", f.getAbsolutePath());
        v.put("step_id", travel);
        v.put("travel_id", travel);
        TravelerUtils.getStepsDb().insert("attachments", null, v);
    }

    /**
     * Builds Rome and Paris plus a hotel step (typ 6) on Rome that has an out point only. The
     * export test expects 3 steps and 5 points, so the two travels add 2 steps and 4 points
     * besides the hotel. The user city has a NULL geonameid, which is how wipe and the checks tell
     * user cities from loaded ones.
     */
    void fillTravels() throws Exception {
        long rome = MainScreenTest.travel("Rome", now + 5 * DAY, now + 6 * DAY);
        MainScreenTest.travel("Paris", now + 8 * DAY, now + 9 * DAY);
        long hotelPoint = MainScreenTest.point(now + 5 * DAY + 4 * HOUR);
        TravelerUtils.getStepsDb().execSQL("INSERT INTO steps (travel_id,typ,d4Coord_out,d4Coord_in,note) VALUES (?,6,?,NULL,'hotel')",
                new Object[] {rome, hotelPoint});
        alarm(rome, 1, now + 5 * DAY - HOUR, "Flight Rome");
        attach(rome, "Ticket", file("docs/ticket.pdf", "PDF ticket"));
        TravelerUtils.getLocationsDb().execSQL("INSERT INTO cities (geonameid,asciiname,latitude,longitude,country,reftz) VALUES (NULL,'MyPlace',1.25,2.5,'IT','262')");
    }

    /**
     * picks are the rows to tick in the travel-list dialog. With no picks, the dialog is never
     * opened.
     */
    File exportThroughScreen(boolean locations, boolean attachments, int... picks) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        actExport ex = Robolectric.buildActivity(actExport.class).setup().get();
        if (picks.length > 0) {
            ex.findViewById(R.id.btGetTravelList).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView lv = d.getListView();
            // Each click on a row view from the adapter toggles that row in the dialog's
            // multi-choice list.
            for (int i : picks) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        ((CheckBox) ex.findViewById(R.id.chbULockation)).setChecked(locations);
        ((CheckBox) ex.findViewById(R.id.chbIncAttachments)).setChecked(attachments);
        return createDocument(ex);
    }

    File createDocument(actExport ex) throws Exception {
        // The picker stays disabled until travels are chosen by list or by date.
        assertTrue(ex.findViewById(R.id.ibFilePicker).isEnabled());
        ex.findViewById(R.id.ibFilePicker).performClick();
        Intent req = shadowOf(ex).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, req.getAction());
        // nanoTime keeps output names apart when one test exports more than once.
        File out = new File(app.getFilesDir(), "out" + System.nanoTime() + ".trv");
        // Clearing the toast first makes sure only a toast from this export can end the wait.
        ShadowToast.reset();
        shadowOf(ex).receiveResult(req, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.export_complit), ShadowToast.getTextOfLatestToast());
        return out;
    }

    /**
     * Records every entry name in zip order. The database entry is copied next to the zip with a
     * ".db" suffix and opened read-only. Files.copy reads only the current entry from the stream.
     * If the entry is absent, opening the database fails.
     */
    static SQLiteDatabase entryDb(File zip, List<String> names) throws Exception {
        File db = new File(zip.getPath() + ".db");
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                names.add(e.getName());
                if (e.getName().equals("mp7x5j9q.hht")) Files.copy(z, db.toPath());
            }
        }
        return SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    actImport openImport(File f) throws Exception {
        actImport im = Robolectric.buildActivity(actImport.class,
                new Intent(app, actImport.class).setData(Uri.fromFile(f))).setup().get();
        // Ends on either outcome: an error toast, or the fragment listing the file's travels.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                || im.getSupportFragmentManager().findFragmentById(R.id.flListPlace) != null);
        ShadowLooper.idleMainLooper();
        return im;
    }

    void importChecked(actImport im, boolean locations, boolean attachments) throws Exception {
        ((CheckBox) im.findViewById(R.id.cbLocations)).setChecked(locations);
        ((CheckBox) im.findViewById(R.id.cbAttachments)).setChecked(attachments);
        ShadowToast.reset();
        im.findViewById(R.id.btImport).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.import_complit), ShadowToast.getTextOfLatestToast());
        assertTrue(im.isFinishing());
        // The last broadcast must be the change action AppWidgetProviderBase listens for, with
        // Flag 999.
        Intent change = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.syveno.traveler.change", change.getAction());
        assertEquals(999, change.getIntExtra("Flag", 0));
    }

    void wipe() {
        // Also empties sqlite_sequence in the alarm database, so new local alarms can reuse ids
        // the file holds. Only user cities are removed.
        for (String t : new String[] {"travels", "steps", "d4Coord", "attachments"}) TravelerUtils.getStepsDb().delete(t, null, null);
        alarms().delete("alcl", null, null);
        alarms().delete("sqlite_sequence", null, null);
        TravelerUtils.getLocationsDb().delete("cities", "geonameid IS NULL", null);
    }

    /** The chosen travels with their steps, points, alarms, user cities and attachment files go into the zip. */
    @Test
    public void exportWritesChosenTravelsWithAlarmsCitiesAndAttachments() throws Exception {
        fillTravels();
        // Ticks both rows, Rome and Paris, with cities and files included.
        File out = exportThroughScreen(true, true, 0, 1);
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = entryDb(out, names);
        // A file goes in under its base name, next to the database entry.
        assertEquals(List.of("mp7x5j9q.hht", "ticket.pdf"), names);
        assertEquals(List.of("Paris|", "Rome|"), rows(db, "SELECT name FROM travels"));
        assertEquals(3, rows(db, "SELECT * FROM steps").size());
        assertEquals(5, rows(db, "SELECT * FROM d4Coord").size());
        assertEquals(List.of("Flight Rome|"), rows(db, "SELECT title FROM alcl"));
        assertEquals(List.of("MyPlace|"), rows(db, "SELECT asciiname FROM cities"));
        assertEquals(List.of("Ticket|"), rows(db, "SELECT name FROM attachments"));
        db.close();
    }

    /** The travel list grows between two openings; a renamed shared file takes its new name in every row. */
    @Test
    public void exportRenamesASharedFileForAllItsRows() throws Exception {
        long rome = MainScreenTest.travel("Rome", now + 5 * DAY, now + 6 * DAY);
        File shared = file("b/ticket.pdf", "B");
        attach(rome, "First", file("a/ticket.pdf", "A"));
        attach(rome, "Second", shared);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        actExport ex = Robolectric.buildActivity(actExport.class).setup().get();
        // The first list is dismissed unused. Paris is added afterwards, so the second opening
        // must read the travels again to show two rows.
        ex.findViewById(R.id.btGetTravelList).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        attach(MainScreenTest.travel("Paris", now + 8 * DAY, now + 9 * DAY), "Third", shared);
        ex.findViewById(R.id.btGetTravelList).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        for (int i = 0; i < 2; i++) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((CheckBox) ex.findViewById(R.id.chbIncAttachments)).setChecked(true);
        SQLiteDatabase db = entryDb(createDocument(ex), new ArrayList<>());
        // a/ticket.pdf keeps the plain name. The other file with the same name becomes
        // ticket-1.pdf, in both rows that point to it.
        assertEquals(List.of("ticket-1.pdf|", "ticket-1.pdf|"), rows(db, "SELECT uri FROM attachments WHERE name<>'First'"));
        db.close();
    }

    /** A date takes the travels running at or after that day; unchecked boxes leave cities and files out. */
    @Test
    public void exportByDateAndWithoutLocationsOrAttachments() throws Exception {
        fillTravels();
        MainScreenTest.travel("Old", now - 20 * DAY, now - 19 * DAY);
        MainScreenTest.travel("Running", now - DAY, now + DAY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        actExport ex = Robolectric.buildActivity(actExport.class).setup().get();
        // Nothing is chosen yet, so the picker is disabled.
        assertFalse(ex.findViewById(R.id.ibFilePicker).isEnabled());
        ex.findViewById(R.id.btCallDfDp).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        GregorianCalendar today = new GregorianCalendar();
        dp.updateDate(today.get(GregorianCalendar.YEAR), today.get(GregorianCalendar.MONTH), today.get(GregorianCalendar.DAY_OF_MONTH));
        dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing a date replaces any list choice, shown as "- - -".
        assertEquals("- - -", ((TextView) ex.findViewById(R.id.btGetTravelList)).getText().toString());
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = entryDb(createDocument(ex), names);
        assertEquals(List.of("mp7x5j9q.hht"), names);
        // Old ended 19 days ago and is left out. Running started yesterday and ends tomorrow, so
        // it is included.
        assertEquals(List.of("Paris|", "Rome|", "Running|"), rows(db, "SELECT name FROM travels"));
        assertEquals(List.of(), rows(db, "SELECT * FROM cities"));
        // The boxes were never ticked here, so by default cities and files stay out.
        assertEquals(List.of(), rows(db, "SELECT * FROM attachments"));
        db.close();
    }

    /** The file picked is read and its travels listed; one similar to a local travel is warned about and left unchecked; all can be checked. */
    @Test
    public void openFileListsTravelsAndLeavesSimilarNamesUnchecked() throws Exception {
        fillTravels();
        File out = exportThroughScreen(false, false, 0, 1);
        wipe();
        MainScreenTest.travel("Summer in Paris", now, now + DAY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Started without data, the screen asks for a file with an open-document request.
        actImport im = Robolectric.buildActivity(actImport.class).setup().get();
        Intent pick = shadowOf(im).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(im).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        waitFor(() -> im.getSupportFragmentManager().findFragmentById(R.id.flListPlace) != null);
        ShadowLooper.idleMainLooper();
        assertEquals(out.getName(), ((TextView) im.findViewById(R.id.tvFileNm)).getText().toString());
        ListView list = im.findViewById(R.id.lvTravels);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.tvTravelName)).getText() + "|"
                    + ((CheckBox) row.findViewById(R.id.cbTravel)).isChecked() + "|"
                    + ((TextView) row.findViewById(R.id.tvTravelDetail)).getText());
            assertTrue(((TextView) row.findViewById(R.id.tvTravelDates)).getText().toString().contains(" - "));
        }
        Collections.sort(shown);
        // Paris is unchecked and its detail names the similar local travel. Rome has no warning
        // and starts checked.
        assertEquals(List.of("Paris|false|" + app.getString(R.string.imp_warning_similar) + " Summer in Paris", "Rome|true|"), shown);
        ((CheckBox) im.findViewById(R.id.cbAllTravels)).setChecked(true);
        // Checking all makes selectedIds equal allIds, both holding the 2 file travels.
        assertEquals(im.allIds, im.selectedIds);
        assertEquals(2, im.selectedIds.size());
    }

    /** A file that is no zip, or a zip without the database entry, ends in the error toast and no list. */
    @Test
    public void brokenFilesAreRefused() throws Exception {
        File notZip = file("bad.trv", "hello");
        File noEntry = new File(app.getFilesDir(), "empty.trv");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(noEntry))) {
            z.putNextEntry(new ZipEntry("other.txt"));
            z.write(1);
        }
        for (File f : new File[] {notZip, noEntry}) {
            ShadowToast.reset();
            actImport im = openImport(f);
            // Both files must end in the same error toast and show no list fragment.
            assertEquals(app.getString(R.string.error_import_file), ShadowToast.getTextOfLatestToast());
            assertNull(im.getSupportFragmentManager().findFragmentById(R.id.flListPlace));
        }
    }

    /** The checked travel gets new ids, its points keep their own (remapped) alarms, which are scheduled. */
    @Test
    public void importCopiesCheckedTravelWithNewIdsAndSchedulesItsAlarms() throws Exception {
        long rome = MainScreenTest.travel("Rome", now + 5 * DAY, now + 6 * DAY);
        MainScreenTest.travel("Paris", now + 8 * DAY, now + 9 * DAY);
        // Per the title check below, point 1 lies at now+5 days and point 2 at now+6 days.
        alarm(rome, 1, now + 5 * DAY - 2 * HOUR, "first");
        alarm(rome, 2, now + 6 * DAY - HOUR, "second");
        File out = exportThroughScreen(false, false, 0, 1);
        wipe();
        long old = MainScreenTest.travel("Old", now + DAY, now + 2 * DAY);
        alarm(old, 1, now + DAY - HOUR, "old");
        actImport im = openImport(out);
        ListView list = im.findViewById(R.id.lvTravels);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Unchecking a bound row's box runs the adapter's listener, which removes Paris from
            // the selection.
            if (((TextView) row.findViewById(R.id.tvTravelName)).getText().equals("Paris")) ((CheckBox) row.findViewById(R.id.cbTravel)).setChecked(false);
        }
        // Drains earlier service starts, so only those from the import are counted below.
        while (shadowOf(app).getNextStartedService() != null) { }
        importChecked(im, false, false);
        assertEquals(List.of("Old|", "Rome|"), rows(TravelerUtils.getStepsDb(), "SELECT name FROM travels"));
        assertEquals(List.of("Old|1|", "Rome|1|"), rows(TravelerUtils.getStepsDb(),
                "SELECT t.name, s.typ FROM steps s JOIN travels t ON t._id=s.travel_id JOIN d4Coord o ON o._id=s.d4Coord_out JOIN d4Coord i ON i._id=s.d4Coord_in"));
        List<String> pointAlarms = rows(TravelerUtils.getStepsDb(), "SELECT DateTime, alarm FROM d4Coord WHERE alarm<>0");
        // Three alarmed points: Rome's two and Old's one.
        assertEquals(3, pointAlarms.size());
        for (String p : pointAlarms) {
            String[] f = p.split("\\|");
            long time = Long.parseLong(f[0]);
            // Maps each point's time to the title its alarm must carry. A point linked to the
            // wrong alcl id fails here.
            String title = time == now + 5 * DAY ? "first" : time == now + 6 * DAY ? "second" : "old";
            assertEquals(List.of(title + "|"), rows(alarms(), "SELECT title FROM alcl WHERE _id=" + f[1]));
        }
        int scheduled = 0;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if ("zenvivik.action.alClock.add".equals(s.getAction())) scheduled++;
        }
        // Only the two imported alarms are scheduled; Old's was scheduled before the drain.
        assertEquals(2, scheduled);
        // Locations were not checked, so no user city is added.
        assertEquals(List.of(), rows(TravelerUtils.getLocationsDb(), "SELECT * FROM cities WHERE geonameid IS NULL"));
    }

    /** An exported file imports back into a fresh app with all it held; same-named files stay apart. */
    @Test
    public void exportedFileImportsBackTheSameTravels() throws Exception {
        fillTravels();
        // Index 1 of the travel list is taken as Paris.
        long paris = TravelerUtils.getTravels(0)[1].rowId;
        attach(paris, "Plan", file("other/TICKET.pdf", "PDF plan"));
        // Compares alarms by o.alarm<>0 rather than by id, because import gives new ids.
        String stepsSql = "SELECT t.name, t.start, t.tzS, t.end, t.tzE, s.typ, s.note, o.DateTime, o.TZ, o.alarm<>0, i.DateTime"
                + " FROM steps s JOIN travels t ON t._id=s.travel_id JOIN d4Coord o ON o._id=s.d4Coord_out LEFT JOIN d4Coord i ON i._id=s.d4Coord_in";
        String citySql = "SELECT asciiname, latitude, longitude, country, reftz FROM cities WHERE geonameid IS NULL";
        List<String> steps = rows(TravelerUtils.getStepsDb(), stepsSql), cities = rows(TravelerUtils.getLocationsDb(), citySql);
        List<String> alarmRows = rows(alarms(), "SELECT alarmMilTime, title, flags FROM alcl");
        File out = exportThroughScreen(true, true, 0, 1);
        List<String> names = new ArrayList<>();
        entryDb(out, names).close();
        // TICKET.pdf gets the -1 suffix even though it differs from ticket.pdf in case, so the
        // name clash is found regardless of case.
        assertEquals(List.of("mp7x5j9q.hht", "ticket.pdf", "TICKET-1.pdf"), names);
        wipe();
        importChecked(openImport(out), true, true);
        assertEquals(steps, rows(TravelerUtils.getStepsDb(), stepsSql));
        assertEquals(cities, rows(TravelerUtils.getLocationsDb(), citySql));
        assertEquals(alarmRows, rows(alarms(), "SELECT alarmMilTime, title, flags FROM alcl"));
        List<String> files = new ArrayList<>();
        try (Cursor c = TravelerUtils.getStepsDb().rawQuery("SELECT a.name, t.name, a.uri FROM attachments a JOIN travels t ON t._id=a.travel_id", null)) {
            while (c.moveToNext()) {
                // Reads each imported file through its stored uri, to show the two files stayed
                // apart and kept their contents.
                files.add(c.getString(0) + "|" + c.getString(1) + "|" + new String(Files.readAllBytes(new File(Uri.parse(c.getString(2)).getPath()).toPath())));
            }
        }
        Collections.sort(files);
        assertEquals(List.of("Plan|Paris|PDF plan", "Ticket|Rome|PDF ticket"), files);
    }
}
