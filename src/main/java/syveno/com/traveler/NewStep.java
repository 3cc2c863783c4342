package syveno.com.traveler;

import zenvivik.IAlService;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.di.ComponentRegistry;
import app.main.common.ConfirmDialogFragment;
import app.travel.AlarmAddFragment;
import app.travel.AttachmentLongClickListener;
import app.travel.Coordinate;
import app.travel.GeoNameRecord;
import app.travel.PointFragment;
import app.travel.TravelSummary;
import app.travel.FormField;
import app.travel.RowTable;
import app.attachment.Attachments;
import app.store.EventStore;
import app.store.StoreComponent;
import app.store.TaggedPair;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import syveno.com.traveler.attachment.ActAttachment2;

/**
 * Activity to create or edit a step of a travel.
 */
public class NewStep extends AppCompatActivity implements AlarmAddFragment.AlarmChangeListener, ConfirmDialogFragment.Listener, AdapterView.OnItemClickListener {

    /** Travel id */
    public long    travelId;
    /** STEP id */
    public long    stepId;

    /**Name for a new travel in which this step saved*/
    public String  travelName;

    /**
     * -1 until resolved from the intent or the form size.
     */
    public int      stepType;
    public RowTable formData;

    /**
     * cancelRequested and deleteRequested are both set from the confirm answer.
     */
    public boolean  cancelRequested;
    public boolean  deleteRequested;
    /**
     * Set only by cancel; it blocks the save in onStop.
     */
    public boolean  finished;
    public boolean  isNewStep;
    /** Travel did not exist when the activity was started. */
    public boolean  isNewTravel;

    /**
      * Saving new travel authorized. In this case name of new travel provided by user.
      * It can set explicitly by rename dialog, in any other case will be generated automatically,
      * by default {@code "Travel" + LongDate}
      */
    public boolean  isNewTravelName;
    /**
     * Alarm ids are positive only when an alarm exists; cancel deletes only positive ones.
     */
    public long     outAlarmId;
    public long	 inAlarmId;
    /**
     * States are set only through onAlarmChanged and the instance bundle.
     */
    public int      outAlarmState;
    public int      inAlarmState;

    /** 
     * Used in Fragment Result Listener (see Alarm Add Interface) to know which OUT or IN Alarm 
     * call AlarmAddFragment. */
    public int      alarmSetChoice = 0;
    public EventStore eventBus;
    
    /**
     * OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ComponentRegistry.init();
        ComponentRegistry.getInstance().getComponent()
                    .stepInjector.injectMembers(this);
        setContentView(R.layout.activity_new_step);
        Intent intent = getIntent();
        // -1 marks a missing extra. For the ids it makes isNewTravel and isNewStep true below.
        stepType = intent.getIntExtra("sType", -1);
        stepId = intent.getLongExtra("sID", -1);
        travelId = intent.getLongExtra("travelID", -1);

        // Form data retained over configuration change
        if (savedInstanceState != null)
        {
            formData = (RowTable) getLastCustomNonConfigurationInstance();
        } else
        {
            formData = TravelerUtils.loadViewStructure("NewStep", stepType, stepId);
            Coordinate coord_out = new Coordinate();
            int index = formData.indexOfField("d4Coord_out");
            // The row value is the d4Coord record id as decimal text, and null means nothing is
            // stored. The row still gets an empty Coordinate so later code can read it.
            if (formData.rows[index].value != null)
            {
                // Read stored Coordinate
                long id_out = Long.parseLong(formData.rows[index].value);
                TravelerUtils.loadCoordinate(new RowTable(0), id_out, coord_out);
            }
            formData.rows[index].coordinate = coord_out;
            // Coordinate
            Coordinate coord_in = new Coordinate();
            index = formData.indexOfField("d4Coord_in");
            if (formData.rows[index].value != null)
            {
                // Read stored Coordinate
                long id_in = Long.parseLong(formData.rows[index].value);
                TravelerUtils.loadCoordinate(new RowTable(0), id_in, coord_in);
            }
            formData.rows[index].coordinate = coord_in;
        }
        isNewTravel = travelId <= 0;
        isNewStep = stepId <= 0;
        // Read stored ALARM id
        outAlarmId = formData.getStoredAlarmId(1);
        inAlarmId = formData.getStoredAlarmId(2);
        if (stepType == -1)
        {
            // Step type not passed, take it from the form
            int size = formData.stepType;
            if (size > 0)
            {
                stepType = size;
            }
        }

        // Changing activity title regarding event type
        setTitle(Traveler.getTravelStage(stepType));
        // Build table layout dynamically
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        for (int i = 0; i < formData.rows.length; i++)
        {
            // The boolean passed is false only for "ref4d" rows rebuilt after a configuration
            // change.
            table.addView(Traveler.createTableRow(formData.rows[i], stepType, stepId, this,
                    savedInstanceState == null || !formData.rows[i].type.equals("ref4d"),
                    formData.rows[i].name));
            // Field type 10 is the attachment list
            if (ViewComponent.Typs.FieldType.of(formData.rows[i].type).code == 10)
            {
                // Set LongClickListener after list will be added
                ListView list = (ListView) formData.rows[i].widget;
                // Item clicks open the attachment editor. The height is fitted to the current item
                // count.
                list.setOnItemClickListener(this);
                fitListHeight(list);
                list.setOnItemLongClickListener(new AttachmentLongClickListener(this));
            }
        }
        TravelerUtils.closeDatabases();
    }
    
    
    //+++++++++++++++++++ LifeCycle ++++++++++++++++++
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ComponentRegistry.init();
    }
    

    //+++++++++++++++++++ ACTIONS ++++++++++++++++++

    /**
     * Click on OK button.
     * Save the step and close the activity.
     * @param v - the view
     */
    public void onCliOk(View v)
	{
		// If travel name have to be added, let's create dialog to type name in
		if (isNewTravel && !isNewTravelName)
		{
			// For an unnamed new travel, the first pass only asks for a name. The OK handler sets
			// isNewTravelName and re-enters, and that pass takes the save branch. Cancel leaves
			// everything unsaved and the activity open.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View dialogView = getLayoutInflater().inflate(R.layout.dialog_rename_travel, null);
			builder.setView(dialogView);
			builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						travelName = ((EditText) dialogView.findViewById(R.id.etNewTravelName)).getText().toString();
						isNewTravelName = true;
						onCliOk(null); // Call recursively !!!
					}
				}
			);
			builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
			);
			builder.show();
		} else
		{
			// Save alarms ids to store forms
			formData.setStoredAlarms(outAlarmId, outAlarmState, inAlarmId, inAlarmState);
			// A non-positive result leaves the activity open. For a bad time order, saveStep has
			// already shown a toast.
			if (saveStep() <= 0)
			{
				return;
			}
			if (stepId <= 0)
			{
				return;
			}
			if (stepType == 1) syveno.com.traveler.flyinfo.watcher.FlyStatusWatcher.enqueue(this);
			// Travel named by user: store it with the new name
			if (isNewTravelName)
			{
				// The travel is saved again under the typed name. Clearing the flag keeps onStop
				// from saving it once more.
				long oldId = travelId;
				travelId = saveTravel(travelId);
				isNewTravelName = false;

                if(oldId != travelId) {
                    eventBus.events.onNext(EventStore.of(oldId, travelId));
                }
			}
			TravelerUtils.closeDatabases();
			Intent intent = new Intent();
			intent.putExtra("NewTravel", isNewTravel);
			intent.putExtra("TravelID", travelId);
			// 77 reports a new step, 55 an edited one.
			int result = isNewStep ? 77 : 55;
			intent.putExtra("sID", stepId);
			setResult(result, intent);
			finish();
		}
	}
    
    /** CANCEL SAVING */
    public void onClicCancel(View v)
    {
        // Cancelling a new travel or step asks first, and onDeleteAnswer re-enters here with both
        // flags set. An existing step in an existing travel closes at once with nothing deleted.
        if (!cancelRequested && (isNewTravel || isNewStep))
        {
            // Pression on BACK button and have something to delete?
            String dialogTitle = getResources().getText(android.R.string.dialog_alert_title).toString();
            String dialogBody = getResources().getString(R.string.dialog_alert_all_delet);
            int options = ConfirmDialogFragment.flags;
            Bundle queryFrg = new Bundle();
            if (dialogTitle != null)
                queryFrg.putString("Title", dialogTitle);
            if (dialogBody != null)
                queryFrg.putString("Mesage", dialogBody);
            ConfirmDialogFragment df = new ConfirmDialogFragment();
            df.setArguments(queryFrg);
            df.listener = this;
            df.show(getFragmentManager(), "DialogYesNo");
        } else
        {
            // Deletion confirmed: remove alarms and unsaved data
            if (deleteRequested)
            {
                // toDel first counts the positive alarm ids, then serves as the write index. With
                // out=5 and in=0 the array is {5}; with both set it is {out, in}.
                int toDel = outAlarmId > 0 ? 1 : 0;
                toDel += inAlarmId > 0 ? 1 : 0;
                if (toDel > 0)
                {
                    // Delete STEP alarms subscriptions
                    long[] alarmIds = new long[toDel];
                    toDel = 0;
                    if (outAlarmId > 0)
                    {
                        alarmIds[toDel++] = outAlarmId;
                    }
                    if (inAlarmId > 0)
                    {
                        alarmIds[toDel] = inAlarmId;
                    }
                    IAlService.deleteAlarms(this, alarmIds);
                }
                // Only data created in this activity is touched. The branch depends on whether the
                // travel or only the step was new.
                if (isNewTravel)
                {
                    TravelerUtils.deleteTravel(travelId);
                } else
                {
                    if (isNewStep)
                    {
                        TravelerUtils.deleteSteps(travelId, Long.toString(stepId));
                    }

                }
            }
            // finished keeps onStop from storing alarms and the travel name after this point.
            finished = true;
            finish();
        }
    }

    /**
     * onDeleteAnswer Implements {@code ConfirmDialogFragment.Listener} callback
     * @param res - dialog answer
     */
    @Override
    public void onDeleteAnswer(Boolean res)
    {
        // A "no" leaves cancelRequested false, so the next cancel asks again.
        cancelRequested = res;
        deleteRequested = cancelRequested;
        if (deleteRequested)
        {
            onClicCancel(null);
        }
    }
    
    
    //+++++++++++++++++ DATA OPERATIONS +++++++++++++++++

    /**
     * Build event from data
     * @return event 
     */
    public final TravelSummary buildEventInfo() {
        // Step have to be saved to calculate full info about travel
        if (travelId > 0 && stepId > 0) {
            // Update Step info
            formData.resolveProvider(formData.indexOfField("d4Coord_out"));
            formData.resolveProvider(formData.indexOfField("d4Coord_in"));
        } else {
            // Unsaved data is written first. Null means the save failed, for example start after
            // end, so no event can be built.
            saveStep(); // Save forms
            if (travelId <= 0 || stepId <= 0)
                return null; // Unable create and save new travel or step
        }
        int outId = formData.indexOfField("d4Coord_out");
        int inId = formData.indexOfField("d4Coord_in");
        TravelSummary note = new TravelSummary();
        // Put event info
        PointFragment frm_out = (PointFragment) formData.rows[outId].widget;
        RowTable rt_out = (RowTable) (frm_out).getVal();
        if (outId >= 0)
        {
            note.begin = Long.valueOf(rt_out.rows[rt_out.indexOfField("DateTime")].value);
            note.beginTimezone = frm_out.timeZoneId;
        }
        // With no arrival row, end copies start, so an arrival alarm uses the departure
        // time and zone.
        if (inId >= 0) {
            PointFragment frm_in = (PointFragment) formData.rows[inId].widget;
            RowTable rt_in = (RowTable) (frm_in).getVal();
            note.end = Long.valueOf(rt_in.rows[rt_in.indexOfField("DateTime")].value);
            note.endTimezone = frm_in.timeZoneId;
        } else {
            note.end = note.begin;
            note.endTimezone = note.beginTimezone;
        }
        return note;
    }

    /** Read and save STEP data as a record in STEPS table. */
    public final long saveStep()
    {
        // Every widget value is copied into its row before anything is checked or written. Point
        // rows are refreshed through resolveProvider instead.
        for (int i = 0; i < formData.rows.length; i++)
        {
            // Field type 7 is a point (location) field
            if (ViewComponent.Typs.FieldType.of(formData.rows[i].type).code == 7)
            {
                formData.resolveProvider(i);
            }
            else
            { 
                // Update  from internal storage to form value
                formData.rows[i].value = formData.rows[i].widget.getVal().toString();
            }
        }
        
        // Time Zone Controller: arrival point takes the departure time zone,
        // arrival time is shifted by the zone difference.
        int size = formData.stepType;
        // Only forms of size 6 or 7 are adjusted. Both coordinate indexes are used without a
        // check, so such forms must contain both d4Coord_out and d4Coord_in.
        if (size == 6 || size == 7)
        {
            int i_in = formData.indexOfField("d4Coord_in");
            int i_out = formData.indexOfField("d4Coord_out");
            // tz_in is read before the arrival coordinate takes the departure zone two lines
            // below, because the shift still needs the old zone name.
            String tz_in = formData.rows[i_in].coordinate.timezone;
            if (!tz_in.equals(formData.rows[i_out].coordinate.timezone))
            {
                formData.rows[i_in].coordinate.timezone = formData.rows[i_out].coordinate.timezone;
                try {
                    // Shift time for new TZ
                    long dt_in = Long.valueOf(formData.rows[i_in].table.rows[formData.rows[i_in].table.indexOfField("DateTime")].value);
                    String tz_new = formData.rows[i_out].coordinate.timezone;
                    int lang = Traveler.languageIndex;
                    // Next lines compensate TZ difference
                    TimeZone first = TimeZone.getTimeZone(TravelerUtils.getTimezone(tz_in));
                    // Both zone offsets are taken at the instant dt_in, so daylight saving at that
                    // moment counts. If the new zone is 2 h ahead of the old one at dt_in, the
                    // stored arrival time drops by 7,200,000 ms.
                    long shifted = dt_in
                            - (TimeZone.getTimeZone(TravelerUtils.getTimezone(tz_new))
                            .getOffset(dt_in) - first.getOffset(dt_in));
                    // Put recalced time to component
                    formData.rows[i_in].table.rows[formData.rows[i_in].table.indexOfField("DateTime")].value = String
                            .valueOf(shifted);
                } catch (NullPointerException e) {// NO Problem
                } // If DATETIME row empty
            }
        }
        // Check START TIME <= END TIME 
        TravelSummary timeInfo = formData.buildResult();
        // A failed check returns -1 before anything is written, either travel or step.
        if (!(timeInfo.begin <= timeInfo.end)) {
            Toast.makeText(this, R.string.newStep_start_after_end, Toast.LENGTH_LONG).show();
            return -1;
        }
        if (isNewTravel && !isNewTravelName)
        {
            // A user who never confirmed a name gets "Travel" followed by the current
            // Date.toString() text.
            travelName = "Travel" + new GregorianCalendar().getTime().toString();
        }
        // Travel has to exist before the step refers to it
        if (travelId <= 0)
        { // Step from new travel
            // travel_id below needs a real id, so the travel is inserted first, and listeners are
            // told about the id change.
            long oldId = travelId;
            travelId = saveTravel(0);
            if(oldId != travelId) {
                eventBus.events.onNext(EventStore.of(oldId, travelId));
            }
        }
        // These local copies are taken after the travel save, so travel_id uses the new id.
        long row_id = stepId;
        RowTable step = formData;
        int stepType = this.stepType;
        long travelId = this.travelId;
        ContentValues stepValues = new ContentValues();
        stepValues.put("travel_id", travelId);
        for (int fld_id = 0; fld_id < step.rows.length; fld_id++)
        {
            if (ViewComponent.Typs.FieldType.of(step.rows[fld_id].type).code == 7)
            {
                // Point fields are stored as separate records in d4Coord table.
                Coordinate coord = step.rows[fld_id].coordinate;
                // Latitude and longitude both 0 count as unset. The first city matching country
                // and ascii name fills them in. With no match they stay 0 and are stored that way.
                if (coord.latitude == 0 && coord.longitude == 0)
                {
                    // No coordinate selected: take it from cities table by country and place
                    String countryCode = ((PointFragment) step.rows[fld_id].widget).countryCode;
                    String cityLoc = ((PointFragment) step.rows[fld_id].widget).place;
                    int lang = Traveler.languageIndex;
                    GeoNameRecord geonPlace = null;
                    Cursor cursor = TravelerUtils.getLocationsDb().rawQuery(
                            "SELECT * FROM cities WHERE country=? AND asciiname=?",
                            new String[] { String.valueOf(countryCode), String.valueOf(cityLoc) });
                    if (cursor.moveToFirst())
                    {
                        geonPlace = new GeoNameRecord(cursor);
                    }
                    cursor.close();
                    if (geonPlace != null)
                    {
                        coord.latitude = Float.parseFloat(geonPlace.latitude);
                        coord.longitude = Float.parseFloat(geonPlace.longitude);
                    }

                }
                RowTable pointTable = step.rows[fld_id].table;
                FormField row = step.rows[fld_id];
                long coordRowId = Long.valueOf(step.rows[fld_id].value);
                coord = step.rows[fld_id].coordinate;
                ContentValues coordValues = new ContentValues();
                // Null sub-field values are left out of coordValues rather than written.
                for (int i = 0; i < pointTable.rows.length; i++)
                {
                    if (pointTable.rows[i].value != null)
                    {
                        coordValues.put(pointTable.rows[i].name, pointTable.rows[i].value);
                    }
                }
                if (coord != null)
                {
                    coordValues.put("TZ", coord.timezone);
                    coordValues.put("alarm", coord.alarm);
                    coordValues.put("latitude", coord.latitude);
                    coordValues.put("longitude", coord.longitude);
                }
                TravelerUtils.getStepsDb();
                // A positive id means the d4Coord record already exists.
                if (coordRowId > 0)
                {
                    TravelerUtils.stepsDb.update("d4Coord", coordValues, "_id=" + Long.toString(coordRowId), null);
                } else
                {
                    coordRowId = TravelerUtils.stepsDb.insert("d4Coord", null, coordValues);
                }
                // The row keeps the d4Coord record id as text. This runs before the row is copied
                // into stepValues, so the step column gets the new id. The next save then updates
                // that record instead of inserting another.
                row.value = Long.toString(coordRowId);
            }
            // Attachment rows have no column in steps.
            if (ViewComponent.Typs.FieldType.of(step.rows[fld_id].type).code == 10)
            {
                // Skip field for attachment list. It have to be connected with Steps 
                // table in other way.
                continue;
            }
            // To be able store NULL to DB
            stepValues.put(step.rows[fld_id].name, step.rows[fld_id].value);
        }
        // SAVE or UPDATE STEP
        long stepId_in = row_id;
        // Existing steps are updated without "typ", so a step's type is written only once, at
        // insert.
        if (stepId_in > 0)
        { // Update
            row_id = TravelerUtils.stepsDb.update("steps", stepValues, "_id=" + Long.toString(stepId_in), null);
        } else
        {
            // Store step type only when saved new
            stepValues.put("typ", stepType);
            TravelerUtils.getStepsDb();
            row_id = TravelerUtils.stepsDb.insert("steps", null, stepValues);
        }
        long oldStepId = stepId;
        // Only the first successful insert posts tag 12 with the old and new id. stepId then holds
        // the new id, so later saves update this record.
        if (oldStepId <= 0 && row_id > 0)
        { // Notify about the new step id and keep it
            eventBus.events.onNext(new TaggedPair<>(12, oldStepId, row_id));
            stepId = row_id;
        }
        return row_id;
    }

    /**
     * Save new TRAVEL with its timing data. Return id of saved travel.
     * 
     * @param thisId
     *            - database id. Put param 0 if new travel will be saved.
     * @return database id
     */
    public final long saveTravel(long thisId) {

        TravelSummary evInfo = formData.buildResult();
        long travelId = TravelerUtils.saveTravel(travelName, evInfo.begin, evInfo.beginTimezone, evInfo.end, evInfo.endTimezone, thisId);
        // When called with 0 (insert), the travel is marked new, so a later confirmed cancel takes
        // the new-travel branch.
        if (thisId <= 0)
        {
            isNewTravel = true;
        }
        return travelId;
    }
    
    
    //+++++++++++++++++++++++ VIEW LIST +++++++++++++++++++++
    
    /**
     * Resize list view
     * @param lst 
     * @return result list view height
     */
    public final int fitListHeight(ListView lst) {
        ListAdapter adapter = lst.getAdapter();
        int count = adapter.getCount();
        // scaledDensity is cut to an int before scaling, so 2.625 gives 2. Height is 27 units per
        // item up to 7 items, then fixed at 189 = 7 × 27. With density 3, 3 items give 243 px and
        // 8 or more give 567 px. An empty adapter gives 0.
        int viewHeight = (int) getResources().getDisplayMetrics().scaledDensity;
        if (count < 8) {
            viewHeight *= 27 * count;
        } else {
            viewHeight *= 189;
        }
        ViewGroup.LayoutParams params = lst.getLayoutParams();
        // Only the height changes; the old width is carried over into new TableRow params.
        params = new TableRow.LayoutParams(params.width, viewHeight);
        lst.setLayoutParams(params);

        return viewHeight;
    }
    
    // ================ MENU ================
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_step, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        DialogFragment newFragm;
        switch (id) {
        case R.id.AddAlarm:
        {
            // This may save the step first. Null means it could not be saved, and the menu then
            // does nothing.
            TravelSummary evInfo = buildEventInfo();
            if (evInfo == null)
            {
                return true;
            }
            // A start time of 0 skips the past check. Otherwise, an event earlier than now (in ms
            // since the epoch) gets no alarm.
            if (evInfo.begin != 0) {
                long unixTime = new GregorianCalendar().getTimeInMillis();
                if (evInfo.begin < unixTime)
                { // Event before TODAY -> too old.
            		Toast.makeText(this, R.string.newStep_AllEvents_in_Past, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            evInfo.stepId = stepId;
            // The travel name is filled only when empty, so a typed name wins.
            if (travelName == null || travelName.isEmpty())
            {
                travelName = TravelerUtils.getTravels(travelId)[0].name;
            }
            String date = Traveler.formatDateTime(evInfo.begin, evInfo.beginTimezone, 3, 0) + ". "
                    + getResources().getString(R.string.wdg_TimeBef) + ": "
                    + Traveler.formatDuration(Traveler.getOffsetMillis(evInfo.begin, evInfo.beginTimezone));
            newFragm = AlarmAddFragment.newInstance(travelId, stepId,
                    getResources().getText(R.string.travel) + " " + this.travelName,
                    Traveler.getTravelStage(formData.stepType),
                    formData.rows[formData.indexOfField("d4Coord_out")].label + " " + date,
                    evInfo.begin, evInfo.beginTimezone, outAlarmId);
            // This tells onAlarmChanged to store the result as the departure alarm. It is kept in
            // the bundle, so it survives recreation while the fragment is shown.
            alarmSetChoice = 1;
            break;
        }
        case R.id.AddAlarm2:
        {
            TravelSummary evInfo = buildEventInfo();
            if (evInfo == null)
            {
                return true;
            }
            if (evInfo.end != 0) {
                long unixTime = new GregorianCalendar().getTimeInMillis();
                if (evInfo.end < unixTime)
                { // Event before TODAY -> too old.
            		Toast.makeText(this, R.string.newStep_AllEvents_in_Past, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            evInfo.stepId = stepId;
            if (travelName == null || travelName.isEmpty())
            {
                travelName = TravelerUtils.getTravels(travelId)[0].name;
            }
            String date = Traveler.formatDateTime(evInfo.end, evInfo.endTimezone, 3, 0) + ". "
                    + getResources().getString(R.string.wdg_TimeBef) + ": "
                    + Traveler.formatDuration(Traveler.getOffsetMillis(evInfo.end, evInfo.endTimezone));
            newFragm = AlarmAddFragment.newInstance(travelId, stepId,
                    getResources().getText(R.string.travel) + " " + this.travelName,
                    Traveler.getTravelStage(formData.stepType),
                    formData.rows[formData.indexOfField("d4Coord_in")].label + " " + date,
                    evInfo.end, evInfo.endTimezone, inAlarmId);
            // This tells onAlarmChanged to store the result as the arrival alarm.
            alarmSetChoice = 2;
            break;
        }
        case R.id.AddUserLocation:
            Intent intent = new Intent(this, NewLocation.class);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
        newFragm.show(getSupportFragmentManager(), "TEst");
        return true;
    }

    
    //+++++++++++ Bundle Data +++++++++++
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save non table Data
        savedInstanceState.putInt("outAD", outAlarmState);
        savedInstanceState.putInt("inAD", inAlarmState);
        savedInstanceState.putBoolean("tNew", isNewTravel);
        savedInstanceState.putBoolean("isNewTrvName", isNewTravelName);
        savedInstanceState.putBoolean("isStNew", isNewStep);
        savedInstanceState.putInt("alSet4SF", alarmSetChoice);
        savedInstanceState.putLong("sID", stepId);
        savedInstanceState.putLong("travelID", travelId);
    }
    
    @Override 
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);  
        // Restore ex data
        outAlarmState = savedInstanceState.getInt("outAD");
        inAlarmState = savedInstanceState.getInt("inAD");
        isNewTravel = savedInstanceState.getBoolean("tNew");
        isNewTravelName = savedInstanceState.getBoolean("isNewTrvName");
        isNewStep = savedInstanceState.getBoolean("isStNew");
        alarmSetChoice = savedInstanceState.getInt("alSet4SF");
        stepId = savedInstanceState.getLong("sID", stepId);
        travelId = savedInstanceState.getLong("travelID", travelId);
    }
    
    // Form data retained over configuration change
    @Override
    public Object onRetainCustomNonConfigurationInstance() {     
        return formData;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }
    
    // Alarm change
    @Override
    public void onAlarmChanged(long alarmId, int state) {

			// Any other alarmSetChoice, including the initial 0, drops the result.
			if(alarmSetChoice == 1) {
				outAlarmId = alarmId;
				outAlarmState = state;
			}
			
			if(alarmSetChoice == 2) {
				inAlarmId = alarmId;
				inAlarmState = state;
			}
    }
    
    //++++ Tab click ++++
    
    /** 
     * List row click listener 
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int tappedItem, long id)
    {
        // Start full attachments editor activity
        long stId = stepId;
        long trId = travelId;
        // Every row opens the same editor for this step; the tapped position is not used. 9837 is
        // matched in onActivityResult.
        Intent newActivity = new Intent(getApplicationContext(), ActAttachment2.class);
        // Specifies steps attach to show
        newActivity.putExtra("StepID", stId).putExtra("TravelID", trId);
        startActivityForResult(newActivity, 9837);
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the attachment editor reloads the list and refits its height.
        if (resultCode == RESULT_OK && requestCode == 9837)
        {
            // Reload attachments into the list
            ListView lst = (ListView) formData.rows[formData.indexOfField("Attachments")].widget;
            lst.setAdapter(buildAttachmentAdapter(Attachments.loadForStep(travelId, stepId), this));
            fitListHeight(lst);
        }
    }
    
    /**
     * Build adapter over attachment data
     * @param attachments - input data
     * @param context - where to expect UI
     * @return adapter
     */
    public static SimpleAdapter buildAttachmentAdapter(Attachments attachments,
            AppCompatActivity context) {

        ArrayList<Attachments.Attachment> source = attachments.attachments;
        
        ArrayList<Map<String, Object>> attachmentRows = new ArrayList<Map<String, Object>>();
        
        for (Attachments.Attachment attach : source)
        {
            // Attachments of type -1 are not listed.
            if (attach.type == -1)
            {
                continue; // Use filter
            }
            Map<String, Object> m = new HashMap<String, Object>(2);
            m.put("name", attach.getDisplayName());
            m.put("icon", attach.getIconRes());
            // Need for LongClick Listener to properly create activities on RMC
            m.put("uri", attach.uri);
            attachmentRows.add(m);
        }
        // When nothing is left, one placeholder entry without "uri" is added, so lists built here
        // always hold at least one item.
        if (attachmentRows.size() < 1)
        { // Add "Add menu" menu
            Map<String, Object> m = new HashMap<String, Object>(2);
            m.put("name", Traveler.appContext.getString(R.string.attachments_add));
            m.put("icon", 2131230864); // drawable resource id
            attachmentRows.add(m);
        }

        // Only icon and name are bound to views; uri stays in the row map.
        String[] fromKeys = { "icon", "name" };
        int[] toViewIds = { R.id.ivIcon, R.id.tvName };
        SimpleAdapter adapter = new SimpleAdapter(context, attachmentRows, R.layout.item_attachment, fromKeys,
                toViewIds);

        return adapter;
    }

    //++++++++ Activity LifeCycle ++++++++

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }
    
    /**
     * Store alarm data and renamed travel unless the activity was finished by cancel.
     */
    @Override
    public void onStop() {
        super.onStop();
        // This runs on every stop except after cancel. Unlike onCliOk, it leaves isNewTravelName
        // set, so each later stop saves the travel again.
        if (!finished) {
            // Save alarms ids to store forms
            formData.setStoredAlarms(outAlarmId, outAlarmState, inAlarmId, inAlarmState);
            if (isNewTravelName) {
                long oldId = travelId;
                travelId = saveTravel(travelId);
                
                if(oldId != travelId) {
                    eventBus.events.onNext(EventStore.of(oldId, travelId));
                }

            }
        }
        TravelerUtils.closeDatabases();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
