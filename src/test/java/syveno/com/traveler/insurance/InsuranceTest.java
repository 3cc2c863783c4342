/*
 * Robolectric tests that drive the insurance policy list and the policy form against the real
 * steps database. Rows are seeded with direct inserts into companies and IIP, and results are
 * checked with row counts. The list is built first and the test waits until its adapter has a
 * cursor. The FAB or a row tap records an intent, and the form is built from that intent. Because
 * cursors and snackbars settle only after looper work, the helpers poll or advance the main
 * looper. tearDown clears the database handles and the registry's component fields after every
 * test.
 */
package syveno.com.traveler.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import app.di.ComponentRegistry;
import java.util.function.BooleanSupplier;
import syveno.com.traveler.TravelerUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import syveno.com.traveler.PhoneListFrag.PhoneListFragment;
import syveno.com.traveler.R;

/** Insurance policies (ActInsurList, ActNewInshur) and their phone lists. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to place policy periods relative to now.
     */
    static final long DAY = 86_400_000L;
    /**
     * Material's snackbar text id; looking it up in a window reads the current snackbar message.
     */
    static final int SNACK_TEXT = com.google.android.material.R.id.snackbar_text;

    /**
     * Runs after each test: closes the databases opened through TravelerUtils and nulls both
     * component fields on the registry singleton, which would otherwise carry over to the next
     * test.
     */
    @After
    public void tearDown() {
        TravelerUtils.closeDatabases();
        ComponentRegistry.getInstance().newInshurComponent = null;
        ComponentRegistry.getInstance().insurListComponent = null;
    }

    /**
     * Returns the number of rows a raw query yields on the steps database; callers pass SELECT *
     * with a WHERE clause, so the result is the count of matching rows. The cursor is closed
     * before returning.
     */
    static int count(String sql) {
        Cursor c = TravelerUtils.getStepsDb().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Polls the condition up to 300 times with a 20 ms sleep between tries, so it waits about 6
     * seconds before failing with "timed out".
     */
    static void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            // Runs queued main-thread work before each check, for example a cursor being handed to
            // an adapter.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Inserts a company named "Co <number>" and then an IIP row pointing at it. The period ends at
     * to and starts ten days earlier; for example, to = now + 5 days gives dfrom = now − 5 days.
     * Returns the new IIP row id.
     */
    static long policy(String number, String territory, long to) {
        ContentValues co = new ContentValues();
        co.put("name", "Co " + number);
        ContentValues p = new ContentValues();
        // The insert returns the new company row id, which becomes the policy's iCompany
        // reference.
        p.put("iCompany", TravelerUtils.getStepsDb().insert("companies", null, co));
        p.put("policyN", number);
        p.put("territory", territory);
        p.put("dfrom", to - 10 * DAY);
        p.put("dto", to);
        p.put("travelDays", 10);
        return TravelerUtils.getStepsDb().insert("IIP", null, p);
    }

    /**
     * Builds the list activity through its full lifecycle and returns only after its adapter holds
     * a cursor.
     */
    static ActInsurList list() throws Exception {
        ActInsurList list = Robolectric.buildActivity(ActInsurList.class).setup().get();
        until(() -> list.adapter.getCursor() != null);
        return list;
    }

    /**
     * Robolectric records the started activity instead of launching it, so the form is built from
     * the recorded intent after checking that it targets ActNewInshur.
     */
    static ActNewInshur newForm(ActInsurList list) {
        list.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActNewInshur.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActNewInshur.class, next).setup().get();
    }

    static void set(ActNewInshur form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Advances the main looper clock by five seconds, so delayed work such as a snackbar timeout
     * runs.
     */
    static void idle5s() {
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the date dialog by clicking the field, sets the date, and confirms it. The month is
     * zero-based as in DatePicker, so 0 is January.
     */
    static void pickDate(ActNewInshur form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills every field a save needs. The dates are written straight into the form fields, from
     * yesterday to nine days ahead, which bypasses the picker.
     */
    static void fill(ActNewInshur form, String number) {
        set(form, R.id.etCompanyName, "Allianz");
        set(form, R.id.etPolicyNum, number);
        set(form, R.id.etTravelDays, "10");
        set(form, R.id.etTerritory, "Europe");
        form.dateFrom = System.currentTimeMillis() - DAY;
        form.dateTo = System.currentTimeMillis() + 9 * DAY;
    }

    /**
     * Idles first so a snackbar shown by the last action is attached. Returns null when no
     * snackbar is present.
     */
    static String snackbar(ActNewInshur form) {
        ShadowLooper.idleMainLooper();
        View v = form.findViewById(SNACK_TEXT);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Clicks Save, expects the given refusal in the snackbar, and then lets five seconds pass so
     * its delayed work runs before the next attempt.
     */
    static void refused(ActNewInshur form, String message) {
        shadowOf(form).clickMenuItem(R.id.mSavePol);
        assertEquals(message, snackbar(form));
        idle5s();
    }

    /**
     * Looks up a phone list fragment by tag. In these tests "1" is the insurer's list and "2" is
     * the service company's list.
     */
    static PhoneListFragment phones(ActNewInshur form, String tag) {
        return (PhoneListFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The button (add, or dial while editing) shows the "PhEdit" dialog in the fragment's child
     * manager. The helper fills its description and number and presses OK.
     */
    static void editPhone(PhoneListFragment f, int button, String descr, String num) {
        f.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        View d = ((DialogFragment) f.getChildFragmentManager().findFragmentByTag("PhEdit")).getView();
        ((EditText) d.findViewById(R.id.etDescr)).setText(descr);
        ((EditText) d.findViewById(R.id.etPhone)).setText(num);
        d.findViewById(R.id.btOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The list shows Policy_List rows; the toolbar switch shows all or only active ones and is remembered. */
    @Test
    public void policyList() throws Exception {
        // OLD-1 expired 30 days ago and NEW-2 ends in five days. With old policies shown, both
        // rows appear and NEW-2 is expected at position 1.
        long now = System.currentTimeMillis();
        policy("OLD-1", "Asia", now - 30 * DAY);
        policy("NEW-2", "Europe", now + 5 * DAY);
        ActInsurList list = list();
        ListView lv = list.findViewById(R.id.lvInsurPol);
        until(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Europe", text(row, R.id.tvRegion));
        assertEquals("NEW-2", text(row, R.id.tvNumber));
        assertEquals("Co NEW-2", text(row, R.id.tvCompany));
        assertEquals("10", text(row, R.id.tvDaysTotal));
        // The To column shows dto in the system short date format for this activity.
        assertEquals(android.text.format.DateFormat.getDateFormat(list).format(now + 5 * DAY), text(row, R.id.etTo));
        Toolbar tb = list.findViewById(R.id.toolbar);
        // The switch is the action view of a toolbar menu item.
        SwitchCompat sw = (SwitchCompat) tb.getMenu().findItem(R.id.swShowOld).getActionView();
        // Unchecking hides the expired policy. The label becomes ins_active, and ShowExpPols is
        // stored as false in the activity preferences.
        sw.setChecked(false);
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals(list.getString(R.string.ins_active), sw.getText().toString());
        assertFalse(list.getPreferences(Context.MODE_PRIVATE).getBoolean("ShowExpPols", true));
        // A new list activity reads that preference and shows only the active policy.
        ActInsurList again = list();
        assertEquals(1, again.adapter.getCount());
    }

    /** The FAB opens an empty form with two new companies; Save writes companies and IIP; the list shows it. */
    @Test
    public void newPolicy() throws Exception {
        ActInsurList list = list();
        ActNewInshur form = newForm(list);
        // Opening a new form already creates two company rows with empty names. Mode 1 is the
        // editable mode.
        assertEquals(2, count("SELECT * FROM companies WHERE name=''"));
        assertEquals(1, ActNewInshur.mode);
        set(form, R.id.etCompanyName, "Allianz");
        set(form, R.id.etServComp, "Assist");
        set(form, R.id.etPolicyNum, "P-1");
        set(form, R.id.etTravelDays, "10");
        set(form, R.id.etTerritory, "Europe");
        // 1 January 2030 to 10 January 2030.
        pickDate(form, R.id.etFrom, 2030, 0, 1);
        pickDate(form, R.id.etTo, 2030, 0, 10);
        shadowOf(form).clickMenuItem(R.id.mSavePol);
        assertEquals(0, ActNewInshur.mode);
        // For the nine-day gap picked above, the stored span is expected to be 10 days minus 2
        // seconds: 9 × DAY + DAY − 2000 = 863,998,000 ms.
        assertEquals(1, count("SELECT * FROM IIP i JOIN companies a ON a._id=i.iCompany AND a.name='Allianz' "
                + "JOIN companies s ON s._id=i.serviceComp AND s.name='Assist' WHERE policyN='P-1' AND territory='Europe' "
                + "AND travelDays=10 AND dto-dfrom=" + (9 * DAY + DAY - 2000)));
        // Saving names the two companies created on open and adds no new ones.
        assertEquals(2, count("SELECT * FROM companies"));
        // Mode is 0 after the save, and Back then finishes the form.
        form.onBackPressed();
        assertTrue(form.isFinishing());
        ListView lv = list.findViewById(R.id.lvInsurPol);
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("P-1", text(lv.getAdapter().getView(0, null, lv), R.id.tvNumber));
        assertEquals(1, count("SELECT * FROM IIP"));
    }

    /** A tap opens the policy in view mode with empty fields hidden; Edit, a picked date and Save update the row. */
    @Test
    public void openAndEdit() throws Exception {
        long id = policy("P-7", "Europe", System.currentTimeMillis() + 5 * DAY);
        ActInsurList list = list();
        ListView lv = list.findViewById(R.id.lvInsurPol);
        until(() -> lv.getAdapter().getCount() == 1);
        // Clicks position 0 with its item id; the form is then built from the recorded intent.
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        ActNewInshur form = Robolectric.buildActivity(ActNewInshur.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Mode 0 is view mode: empty fields such as etTypeRisk are hidden and the filled fields
        // are not focusable.
        assertEquals(0, ActNewInshur.mode);
        assertEquals("P-7", text(form, R.id.etPolicyNum));
        assertEquals("Co P-7", text(form, R.id.etCompanyName));
        assertEquals(View.GONE, form.findViewById(R.id.etTypeRisk).getVisibility());
        assertFalse(form.findViewById(R.id.etTerritory).isFocusable());
        // Edit switches to mode 1 and shows the fields that were hidden.
        shadowOf(form).clickMenuItem(R.id.mEditPol);
        assertEquals(1, ActNewInshur.mode);
        assertEquals(View.VISIBLE, form.findViewById(R.id.etTypeRisk).getVisibility());
        set(form, R.id.etTerritory, "World");
        pickDate(form, R.id.etTo, 2031, 5, 30);
        // A picked date updates dateTo, and the field displays it formatted.
        assertEquals(android.text.format.DateFormat.getDateFormat(form).format(form.dateTo), text(form, R.id.etTo));
        shadowOf(form).clickMenuItem(R.id.mSavePol);
        assertEquals(1, count("SELECT * FROM IIP"));
        // The existing row (same _id) is updated rather than a second row inserted.
        assertEquals(1, count("SELECT * FROM IIP WHERE _id=" + id + " AND territory='World' AND dto=" + form.dateTo
                + " AND policyN='P-7'"));
    }

    /** Delete checked policies from the action mode; Cancel on the snackbar keeps them, its timeout deletes. */
    @Test
    public void deletePolicies() throws Exception {
        long now = System.currentTimeMillis();
        policy("A", "Asia", now + DAY);
        long keep = policy("B", "Europe", now + DAY);
        ActInsurList list = list();
        ListView lv = list.findViewById(R.id.lvInsurPol);
        until(() -> lv.getAdapter().getCount() == 2);
        // Checking a row starts the action mode. Its bar shows the total of 2 and the selected
        // count of 1.
        lv.setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        View bar = list.getWindow().getDecorView();
        assertEquals("2", text(bar, R.id.tvSum));
        assertEquals("1", text(bar, R.id.tvSelected));
        // Delete only posts a snackbar with the count. Tapping its action and letting the five
        // seconds pass leaves both rows in place.
        bar.findViewById(R.id.miInsDel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Policies to delete: 1", text(bar, SNACK_TEXT));
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle5s();
        assertEquals(2, count("SELECT * FROM IIP"));
        // Without Cancel, the timeout deletes the checked row A, and B stays.
        bar.findViewById(R.id.miInsDel).performClick();
        idle5s();
        assertEquals(1, count("SELECT * FROM IIP WHERE _id=" + keep));
        assertEquals(1, count("SELECT * FROM IIP"));
        until(() -> lv.getAdapter().getCount() == 1);
    }

    /** Delete takes the rows its prompt counted; a recreated form keeps its mode; an empty phone list takes no room. */
    @Test
    public void deleteAndRecreate() throws Exception {
        policy("A", "Asia", System.currentTimeMillis() + DAY);
        policy("B", "Europe", System.currentTimeMillis() + DAY);
        ActInsurList list = list();
        ListView lv = list.findViewById(R.id.lvInsurPol);
        until(() -> lv.getAdapter().getCount() == 2);
        // Remembers the id of the row checked when Delete is pressed.
        long counted = lv.getAdapter().getItemId(0);
        lv.setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        // After the click the checks move to the other row. The test expects the remembered row to
        // be deleted anyway.
        list.getWindow().getDecorView().findViewById(R.id.miInsDel).performClick();
        lv.setItemChecked(1, true);
        lv.setItemChecked(0, false);
        idle5s();
        assertEquals(0, count("SELECT * FROM IIP WHERE _id=" + counted));
        assertEquals(1, count("SELECT * FROM IIP"));

        // The remaining policy is opened in a fresh list activity.
        ActInsurList again = list();
        ListView left = again.findViewById(R.id.lvInsurPol);
        until(() -> left.getAdapter().getCount() == 1);
        left.performItemClick(null, 0, left.getAdapter().getItemId(0));
        ActivityController<ActNewInshur> c = Robolectric.buildActivity(ActNewInshur.class, shadowOf(again).getNextStartedActivity()).setup();
        PhoneListFragment empty = phones(c.get(), "1");
        until(() -> empty.adapter.getCursor() != null);
        // The insurer's phone list is empty, and its ListView is given a height of 0.
        assertEquals(0, empty.getListView().getLayoutParams().height);
        // A view-mode form that is recreated stays in view mode, with hidden and unfocusable
        // fields.
        c.recreate();
        assertEquals(View.GONE, c.get().findViewById(R.id.etTypeRisk).getVisibility());
        assertFalse(c.get().findViewById(R.id.etTerritory).isFocusable());
        // Switching to edit before recreating still lets a picked date reach dateTo and the To
        // field afterwards.
        shadowOf(c.get()).clickMenuItem(R.id.mEditPol);
        c.recreate();
        pickDate(c.get(), R.id.etTo, 2031, 5, 30);
        assertEquals(android.text.format.DateFormat.getDateFormat(c.get()).format(c.get().dateTo), text(c.get(), R.id.etTo));
    }

    /** Back saves a valid form and reloads the list; an invalid one asks, then leaves unsaved (a new one also drops its companies and phones). */
    @Test
    public void backFromForm() throws Exception {
        ActInsurList list = list();
        ActNewInshur form = newForm(list);
        // Adds a phone to the service company's list of the new form.
        editPhone(phones(form, "2"), R.id.ibAdd, "Help", "+100");
        // The form is not valid, so Back asks through a snackbar (ins_apr_exit_wo_save) instead of
        // leaving.
        form.onBackPressed();
        assertEquals(form.getString(R.string.ins_apr_exit_wo_save), snackbar(form));
        // The snackbar action keeps the form open and keeps its two companies.
        form.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle5s();
        assertFalse(form.isFinishing());
        assertEquals(2, count("SELECT * FROM companies"));
        // A second Back left to time out finishes the form. Because the form was new, its two
        // companies and its phone are deleted and no IIP row exists.
        form.onBackPressed();
        idle5s();
        assertTrue(form.isFinishing());
        assertEquals(0, count("SELECT * FROM companies"));
        assertEquals(0, count("SELECT * FROM tel_num"));
        assertEquals(0, count("SELECT * FROM IIP"));

        // A valid form is saved by Back, and the list reloads to show it.
        ActNewInshur valid = newForm(list);
        fill(valid, "P-5");
        valid.onBackPressed();
        assertTrue(valid.isFinishing());
        assertEquals(1, count("SELECT * FROM IIP WHERE policyN='P-5'"));
        ListView lv = list.findViewById(R.id.lvInsurPol);
        until(() -> lv.getAdapter().getCount() == 1);

        // This policy is inserted after the list loaded, so the test calls onItemClick directly
        // with the new row id.
        long id = policy("P-8", "Asia", System.currentTimeMillis() + DAY);
        list.onItemClick(lv, null, 1, id);
        ActNewInshur edited = Robolectric.buildActivity(ActNewInshur.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(edited).clickMenuItem(R.id.mEditPol);
        set(edited, R.id.etPolicyNum, "");
        edited.onBackPressed();
        idle5s();
        assertTrue(edited.isFinishing());
        assertEquals(1, count("SELECT * FROM IIP WHERE _id=" + id + " AND policyN='P-8'"));
        assertEquals(1, count("SELECT * FROM companies WHERE name='Co P-8'"));
    }

    /** Add, edit, delete phones of both companies in the form (tel_num) and dial one in view mode. */
    @Test
    public void phoneLists() throws Exception {
        ActNewInshur form = newForm(list());
        // Phones are stored in tel_num under these company ids through comp_ref.
        long ins = form.model.insCompanyId, ser = form.model.serCompanyId;
        PhoneListFragment insurer = phones(form, "1"), service = phones(form, "2");
        editPhone(insurer, R.id.ibAdd, "Hotline", "+123");
        editPhone(service, R.id.ibAdd, "Assist", "+456");
        until(() -> insurer.getListView().getCount() == 1 && service.getListView().getCount() == 1);
        // With a row checked, ibDial in edit mode reopens the editor for that phone, which changes
        // Hotline's number to +999.
        insurer.getListView().setItemChecked(0, true);
        editPhone(insurer, R.id.ibDial, "Hotline", "+999");
        editPhone(insurer, R.id.ibAdd, "Claims", "+555");
        assertEquals(1, count("SELECT * FROM tel_num WHERE comp_ref=" + ins + " AND descr='Hotline' AND num='+999'"));
        assertEquals(1, count("SELECT * FROM tel_num WHERE comp_ref=" + ins + " AND descr='Claims' AND num='+555'"));
        assertEquals(1, count("SELECT * FROM tel_num WHERE comp_ref=" + ser + " AND num='+456'"));
        until(() -> insurer.getListView().getCount() == 2);
        // Position 1 holds Claims, so the delete removes +555.
        insurer.getListView().setItemChecked(1, true);
        insurer.getView().findViewById(R.id.ibDel).performClick();
        until(() -> insurer.getListView().getCount() == 1);
        editPhone(insurer, R.id.ibAdd, "Office", "+777");
        // Three numbers remain: Hotline, Office and the service company's Assist.
        assertEquals(3, count("SELECT * FROM tel_num"));
        assertEquals(0, count("SELECT * FROM tel_num WHERE num='+555'"));

        // After a save the form is in view mode: ibAdd is hidden, and ibDial starts ACTION_DIAL
        // for the checked row.
        fill(form, "P-6");
        shadowOf(form).clickMenuItem(R.id.mSavePol);
        until(() -> insurer.getListView().getCount() == 2);
        assertEquals(View.GONE, insurer.getView().findViewById(R.id.ibAdd).getVisibility());
        insurer.getListView().setItemChecked(0, true);
        insurer.getView().findViewById(R.id.ibDial).performClick();
        Intent dial = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Uri.decode reverses percent-encoding so that "+" compares as plain text.
        assertEquals("tel:+999", android.net.Uri.decode(dial.getData().toString()));
    }

    /** Save refuses each bad field with its validation_err_message and writes nothing until the form is valid. */
    @Test
    public void validationRefuses() throws Exception {
        ActNewInshur form = newForm(list());
        String[] msg = form.getResources().getStringArray(R.array.validation_err_message);
        // Each pass sets one more field to "1" and expects the message at the paired index.
        // Nothing set gives 1, policy number gives 2, travel days gives 4, territory gives 3.
        int[] fields = {0, R.id.etPolicyNum, R.id.etTravelDays, R.id.etTerritory};
        int[] codes = {1, 2, 4, 3};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) set(form, fields[i], "1");
            refused(form, msg[codes[i]]);
        }
        // Dates in milliseconds from the epoch, with To before From. The expected message is index
        // 3, the same as after territory.
        form.dateFrom = 2 * DAY;
        form.dateTo = DAY;
        refused(form, msg[3]);
        // With the dates in order, the refusal becomes index 5. It clears only once the company
        // name is set.
        form.dateTo = 3 * DAY;
        refused(form, msg[5]);
        // Every refusal leaves the form in mode 1 and writes no IIP row.
        assertEquals(1, ActNewInshur.mode);
        assertEquals(0, count("SELECT * FROM IIP"));
        set(form, R.id.etCompanyName, "Allianz");
        shadowOf(form).clickMenuItem(R.id.mSavePol);
        assertEquals(1, count("SELECT * FROM IIP"));
    }
}
