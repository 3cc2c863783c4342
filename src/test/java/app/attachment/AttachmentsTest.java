/*
 * Robolectric tests that drive the attachment screens end to end. The helpers seed a travel with
 * one step, grant permissions, feed picker and camera results, and register fake handler apps. The
 * tests then check both the visible list and the attachments table. Saving happens on a background
 * thread once a screen stops, so table checks poll through waitRows. Static caches are cleared
 * around every test so each one starts from an empty application.
 */
package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.core.content.FileProvider;
import app.di.ComponentRegistry;
import app.store.EventStore;
import app.store.TaggedPair;
import app.travel.FormField;
import java.lang.reflect.Field;
import java.util.Map;
import syveno.com.traveler.TravelerUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import syveno.com.traveler.ActListSteps;
import syveno.com.traveler.NewStep;
import syveno.com.traveler.R;
import syveno.com.traveler.attachment.ActAttachment2;
import syveno.com.traveler.attachment.ActAttachment3;
import syveno.com.traveler.permission.ActivityPermission;

/** Step attachments (ActAttachment2, opening, new ids, ActAttachment3, ActivityPermission). */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    /**
     * Its last path segment without the extension, "trip", is the name the tests expect in the
     * table.
     */
    static final Uri DOC = Uri.parse("content://com.example.docs/doc/trip.pdf");

    /**
     * Runs both before and after each test. It closes the database handles and clears the static
     * attachment cache and ids. It also empties FileProvider's static per-authority cache through
     * reflection, so path data from one test's application does not carry into the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        TravelerUtils.closeDatabases();
        app.timeline.Timeline.clearCache();
        Attachments.cached = null;
        Attachments.stepId = Attachments.travelId = 0;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Returns {travelId, stepId}. The travel lasts one hour (1_000_003_600_000 - 1_000_000_000_000
     * = 3_600_000 ms). Its single step of typ 1 gets two separate d4Coord rows, both at the start
     * time in Rome.
     */
    public static long[] travelStep() {
        long t = TravelerUtils.saveTravel("Trip", 1_000_000_000_000L, "262", 1_000_003_600_000L, "262", -1);
        ContentValues s = new ContentValues();
        s.put("travel_id", t);
        s.put("typ", 1);
        for (String key : new String[] {"d4Coord_out", "d4Coord_in"}) {
            ContentValues point = new ContentValues();
            point.put("DateTime", 1_000_000_000_000L);
            point.put("TZ", "262");
            point.put("Place", "Rome");
            s.put(key, TravelerUtils.getStepsDb().insert("d4Coord", null, point));
        }
        return new long[] {t, TravelerUtils.getStepsDb().insert("steps", null, s)};
    }

    /**
     * setup() runs create, start and resume, so the screen is ready for clicks.
     */
    static ActivityController<ActAttachment2> editor(long travelId, long stepId) {
        return Robolectric.buildActivity(ActAttachment2.class, new Intent(RuntimeEnvironment.getApplication(),
                ActAttachment2.class).putExtra("TravelID", travelId).putExtra("StepID", stepId)).setup();
    }

    /**
     * The read permission is granted first, because a denied one leads to a permission request
     * instead of the picker (see refusals). A fab of 0 means the miAddFile menu item, and any
     * other value is a view id to click. The started intent must be an open-document request, and
     * result is delivered as the picker's answer.
     */
    static void addDoc(Activity a, int fab, Intent result) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (fab == 0) shadowOf(a).clickMenuItem(R.id.miAddFile);
        else a.findViewById(fab).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
    }

    /**
     * Makes the package manager report an activity from another package for this action, and for
     * this data and type when given, so the screens find an app to start.
     */
    static void handles(String action, Uri data, String type) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "other.app";
        ri.activityInfo.name = "Handler";
        Intent in = new Intent(action);
        if (data != null) in.setDataAndType(data, type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(in, ri);
    }

    /**
     * The where text goes into the SQL unescaped. Rows come in _id order as "name=uri;", and ""
     * means no rows.
     */
    static String rows(String where) {
        Cursor c = TravelerUtils.getStepsDb().rawQuery("SELECT name, uri FROM attachments WHERE " + where + " ORDER BY _id", null);
        String got = "";
        while (c.moveToNext()) got += c.getString(0) + "=" + c.getString(1) + ";";
        c.close();
        return got;
    }

    static void waitRows(String where, String expected) throws Exception {
        // Polls up to 200 times 50 ms (10 s), because rows are written on the save thread after
        // the screen stops. The final assert shows the difference if they never match.
        for (int i = 0; i < 200 && !rows(where).equals(expected); i++) Thread.sleep(50);
        assertEquals(expected, rows(where));
    }

    /**
     * Opens the rename dialog through menuId, types the name and confirms. Idling the main looper
     * lets the posted update run before the test goes on.
     */
    static void rename(Activity a, int menuId, String name) {
        shadowOf(a).clickMenuItem(menuId);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etNewTravelName)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Add a picked document and a photo, rename and delete them; rows in attachments, RESULT_OK. */
    @Test
    public void attachmentScreen() throws Exception {
        long[] ts = travelStep();
        ActivityController<ActAttachment2> c = editor(ts[0], ts[1]);
        ActAttachment2 a = c.get();
        // Adds DOC through the menu item (fab 0).
        addDoc(a, 0, new Intent().setData(DOC));
        // Without a registered camera app, there is no capture activity to start.
        handles(MediaStore.ACTION_IMAGE_CAPTURE, null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.addPhoto).performClick();
        Intent cam = shadowOf(a).getNextStartedActivity();
        // The camera is told to write into a uri from the app's own FileProvider authority.
        Uri photo = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("syveno.com.traveler.provider", photo.getAuthority());
        // A camera that wrote to EXTRA_OUTPUT returns no data intent, so null must still add the
        // photo.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        ListView lv = a.findViewById(R.id.lvAttachments);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Stopping the screen triggers the background save that waitRows then waits for.
        c.pause().stop();
        String where = "travel_id=" + ts[0] + " AND step_id=" + ts[1];
        // The stored name of the photo is the file name of its uri without ".jpg".
        String photoName = photo.getLastPathSegment().replace(".jpg", "");
        waitRows(where, "trip=" + DOC + ";" + photoName + "=" + photo + ";");

        // Restarts the same activity, so lv still refers to the live list.
        c.restart().resume();
        lv.setItemChecked(0, true);
        rename(a, R.id.miRename, "Ticket");
        lv.setItemChecked(1, true);
        shadowOf(a).clickMenuItem(R.id.miDelete);
        // Per the assertions, the rename went to the document and the delete removed only the
        // photo.
        assertEquals(1, lv.getAdapter().getCount());
        c.pause().stop();
        waitRows(where, "Ticket=" + DOC + ";");
        c.destroy();
    }

    /** The step editor lists the added attachment and opens it on a long click; the step card's chips open it and a file through the FileProvider. */
    @Test
    public void openAttachment() throws Exception {
        long[] ts = travelStep();
        // Gives the long-click open of DOC a viewer to resolve to.
        handles(Intent.ACTION_VIEW, DOC, "application/pdf");
        NewStep step = Robolectric.buildActivity(NewStep.class, new Intent().putExtra("sType", 1)
                .putExtra("sID", ts[1]).putExtra("travelID", ts[0])).setup().get();
        FormField field = step.formData.rows[step.formData.indexOfField("Attachments")];
        ListView list = (ListView) field.widget;
        // A click on the step form's attachment list starts ActAttachment2. That intent is reused
        // below, so the editor gets whatever ids NewStep passes.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(step).getNextStartedActivity();
        ActivityController<ActAttachment2> c = Robolectric.buildActivity(ActAttachment2.class, open).setup();
        addDoc(c.get(), R.id.addDoc, new Intent().setData(DOC));
        c.pause().stop();
        waitRows("step_id=" + ts[1], "trip=" + DOC + ";");
        // Hands the editor's result back to NewStep, which must then reload its list from the
        // table.
        shadowOf(step).receiveResult(open, shadowOf(c.get()).getResultCode(), null);
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent view = shadowOf(step).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DOC, view.getData());

        // Stored as a plain file path, not a content uri, like an attachment brought in by an
        // import.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "imp.jpg");
        ContentValues imported = new ContentValues();
        imported.put("uri", file.getPath());
        imported.put("name", "imp");
        imported.put("step_id", ts[1]);
        imported.put("travel_id", ts[0]);
        TravelerUtils.getStepsDb().insert("attachments", null, imported);
        // The FileProvider uri this path is expected to turn into; the external_files segment
        // comes from the provider's path setup.
        Uri provided = Uri.parse("content://syveno.com.traveler.provider/external_files/imp.jpg");
        handles(Intent.ACTION_VIEW, provided, "image/jpeg");
        ActListSteps steps = Robolectric.buildActivity(ActListSteps.class, new Intent().putExtra("TravelID", ts[0])).setup().get();
        View root = steps.getWindow().getDecorView();
        // A measure and layout at 1080x1920 followed by an idle lets the step card build its
        // chips.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        // The chips carry view ids 1 and 2 in row order, so 1 is DOC and 2 is the imported file.
        steps.findViewById(R.id.fbBoxAttach).findViewById(1).performClick();
        view = shadowOf(steps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DOC, view.getData());
        steps.findViewById(R.id.fbBoxAttach).findViewById(2).performClick();
        view = shadowOf(steps).getNextStartedActivity();
        assertEquals(provided, view.getData());
        // The file is served through the FileProvider, so the viewer must get read permission on
        // the uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Attachments added to a new step of a new travel take the ids saved after them. */
    @Test
    public void followsNewIds() throws Exception {
        // The step editor that opens this screen has the database open; else the save thread and the test would both create it.
        TravelerUtils.getStepsDb();
        // Ids of -1 stand for a travel and a step that are not saved yet.
        ActivityController<ActAttachment2> c = editor(-1, -1);
        addDoc(c.get(), 0, new Intent().setData(DOC));
        c.pause().stop();
        waitRows("travel_id=-1 AND step_id=-1", "trip=" + DOC + ";");
        // The save events come from the app's EventStore, as they would when NewStep saves.
        EventStore store = ComponentRegistry.getInstance().getComponent().eventStoreProvider.get();
        store.events.onNext(EventStore.of(-1, 11));
        // The TaggedPair maps step -1 to 22. The asserts follow at once without polling, so the
        // rows must be rewritten during onNext.
        store.events.onNext(new TaggedPair<>(12, -1L, 22L));
        assertEquals("trip=" + DOC + ";", rows("travel_id=11 AND step_id=22"));
        assertEquals(DOC, Attachments.loadForStep(11, 22).attachments.get(0).uri);
    }

    /** ActAttachment3 adds several picked documents, renames and deletes them on the same table. */
    @Test
    public void kotlinScreen() throws Exception {
        // Travel 8 and step 4 exist in no table; the screen writes attachments for them anyway.
        ActivityController<ActAttachment3> c = Robolectric.buildActivity(ActAttachment3.class, new Intent()
                .putExtra("TravelID", 8L).putExtra("StepID", 4L)).setup();
        ActAttachment3 a = c.get();
        // Two uris in one ClipData stand for a multiple pick, and each becomes its own row.
        ClipData clip = ClipData.newRawUri("", DOC);
        Uri second = Uri.parse("content://com.example.docs/doc/map.png");
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        addDoc(a, R.id.fab_add_file, picked);
        ListView lv = a.findViewById(R.id.listView_att);
        assertEquals(2, lv.getAdapter().getCount());
        c.pause().stop();
        // The rows are in insert order, and each name is taken from the uri's file name without
        // the extension.
        waitRows("travel_id=8 AND step_id=4", "trip=" + DOC + ";map=" + second + ";");
        c.restart().resume();
        lv.setItemChecked(1, true);
        rename(a, R.id.action_menu_rename, "Map");
        lv.setItemChecked(0, true);
        shadowOf(a).clickMenuItem(R.id.action_menu_delete);
        assertEquals(1, lv.getAdapter().getCount());
        c.pause().stop();
        waitRows("travel_id=8 AND step_id=4", "Map=" + second + ";");
    }

    /** A first load for (0, 0) gives a list; a picked text item and a file without extension in a dotted folder add one row; a bare screen stops. */
    @Test
    public void oddPicks() throws Exception {
        // Even with nothing stored for (0, 0), the load returns a list object rather than null.
        assertNotNull(Attachments.loadForStep(0, 0));
        ActAttachment2 a = editor(6, 2).get();
        // The plain-text item carries no uri, so only the second item may produce a row.
        ClipData clip = ClipData.newPlainText("", "note");
        clip.addItem(new ClipData.Item(Uri.parse("content://com.example.docs/my.docs/readme")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        addDoc(a, 0, picked);
        ListView lv = a.findViewById(R.id.lvAttachments);
        assertEquals(1, lv.getAdapter().getCount());
        // The name is cut neither at the dot in "my.docs" nor anywhere else, because the file
        // itself has no extension.
        assertEquals("readme", a.attachmentManager.store.attachments.get(0).getDisplayName());
        // An ActAttachment3 with no extras must still get through setup, pause and stop.
        Robolectric.buildActivity(ActAttachment3.class).setup().pause().stop();
    }

    /** ActivityPermission returns Edific on a grant and RESULT_CANCELED on a refusal. */
    @Test
    public void permissionScreen() {
        Intent in = new Intent().putExtra("Perm", Manifest.permission.CAMERA).putExtra("Edific", 5);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityPermission refused = Robolectric.buildActivity(ActivityPermission.class, in).setup().get();
        // Answers with the request code the activity itself used, taken from the shadow.
        refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityPermission granted = Robolectric.buildActivity(ActivityPermission.class, in).setup().get();
        // When already granted, setup alone finishes the screen and returns the Edific value as
        // the result code.
        assertEquals(5, shadowOf(granted).getResultCode());
        assertEquals(true, granted.isFinishing());
    }

    /** Refusals: rename with nothing checked, a denied storage permission and a cancelled camera add nothing. */
    @Test
    public void refusals() throws Exception {
        ActivityController<ActAttachment2> c = editor(7, 3);
        ActAttachment2 a = c.get();
        // With no row checked, rename opens no dialog and shows a toast instead.
        shadowOf(a).clickMenuItem(R.id.miRename);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(a.getString(R.string.nnf_select_something_first), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.addDoc).performClick();
        // Robolectric records a runtime permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // The denial is sent with the same request code the screen gave its request.
        a.onRequestPermissionsResult(9001, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.mess_no_perm_grant), ShadowToast.getTextOfLatestToast());
        handles(MediaStore.ACTION_IMAGE_CAPTURE, null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.addPhoto).performClick();
        // A cancelled capture must clear the pending photo uri and add no row.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(a.attachmentManager.photoUri);
        assertEquals(0, ((ListView) a.findViewById(R.id.lvAttachments)).getAdapter().getCount());
        c.pause().stop();
        // There is nothing to poll when a row must not appear, so the test waits a fixed 300 ms
        // for any stray save.
        Thread.sleep(300);
        assertEquals("", rows("travel_id=7"));
    }
}
