/*
 * Lets the user set an alarm that fires a chosen lead time before a trip moment. The moment (the
 * TIME argument, kept in targetTime) and its time zone come from the arguments built by
 * newInstance. The alarm time can be edited in two places: a child DateTimeFragment that shows the
 * alarm's date and clock, and day/hour/minute pickers that show the lead time. Each side's
 * listener recomputes the other, keeping alarm.alarmTime plus alarm.period equal to targetTime. An
 * alarm later than the moment is refused, and both views snap back to the moment itself. The
 * record survives recreation through saved state, and onStop saves or deletes it through
 * IAlService and reports the outcome to an AlarmChangeListener.
 */
package app.travel;

import zenvivik.IAlService;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import app.alarm.AlarmRecord;
import app.alarm.AlarmStore;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;

public class AlarmAddFragment extends AppCompatDialogFragment {
    /**
     * Record being edited: restored from saved state or loaded in onCreate, then written back in
     * onStop.
     */
    public AlarmRecord alarm;
    /**
     * Epoch milliseconds of the moment the alarm leads up to, taken from the TIME argument; any
     * alarm time after it is refused.
     */
    public long targetTime;
    public TimeZone timeZone;
    /**
     * Child that shows the alarm moment. It is created, or found again, in onCreateView, which
     * also attaches timeListener to it.
     */
    public DateTimeFragment dateTimeFragment;
    /**
     * Receives the outcome in onStop; if it is still null when onAttach runs, the host context
     * must supply it.
     */
    public AlarmChangeListener listener;

    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        }
    };

    /**
     * Called by the child when a clock time is picked. Returning false tells the child not to
     * apply the pick, because the child has already been reset here. Example: the moment is 18:00
     * and 17:15 is picked, so diff is 45 minutes and the pickers show 0 days, 0 hours and index 11
     * (45).
     */
    public final DateTimeFragment.AlarmTimeListener timeListener = new DateTimeFragment.AlarmTimeListener() {
        @Override
        public boolean onTimeChange(int year, int month, int day, int hour, int minute) {
            // The milliseconds are read only after the zone is set, so the picked fields count in
            // the trip's time zone.
            GregorianCalendar cal = new GregorianCalendar(year, month, day, hour, minute);
            cal.setTimeZone(timeZone);
            long alarmTime = cal.getTimeInMillis();
            long diff = targetTime - alarmTime;
            if (diff >= 0) {
                setPickersFromTime(getView(), diff);
                alarm.period = diff;
                alarm.alarmTime = alarmTime;
                return true;
            } else {
                Toast.makeText(getActivity(), R.string.AlarmAdd_Cannot, Toast.LENGTH_SHORT).show();
                // The refused pick is replaced by the moment itself, with a lead time of zero on
                // both the child and the pickers.
                dateTimeFragment.setTimeMillis(getArguments().getLong(AlarmAddFragment.TIME), timeZone);
                dateTimeFragment.refreshViews();
                setPickersFromTime(getView(), 0L);
                alarm.alarmTime = getArguments().getLong(AlarmAddFragment.TIME);
                alarm.period = 0L;
                return false;
            }
        }
    };

    /**
     * Called when any of the three pickers changes; it shifts the child's current alarm time by
     * the change and keeps the record in step.
     */
    public final NumberPicker.OnValueChangeListener valueListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            int calendarField;
            GregorianCalendar cal = new GregorianCalendar();
            // Setting the zone after the instant keeps the instant and re-expresses its fields in
            // the child's zone, so day and hour additions follow that calendar.
            cal.setTimeInMillis(dateTimeFragment.getVal());
            cal.setTimeZone(dateTimeFragment.timeZone);
            // a longer lead time moves the alarm to an earlier moment
            switch (numberPicker.getId()) {
                case R.id.npDays:
                    calendarField = Calendar.DAY_OF_MONTH;
                    // Example: raising days from 2 to 3 adds -1 day.
                    cal.add(calendarField, oldVal - newVal);
                    break;
                case R.id.npHours:
                    calendarField = Calendar.HOUR;
                    cal.add(calendarField, oldVal - newVal);
                    break;
                case R.id.npMinuts:
                    calendarField = Calendar.MINUTE;
                    // The minute picker's values are indexes, so they are mapped to minutes first;
                    // index 4 to 5 means 10 to 15 minutes, so the alarm moves 5 minutes earlier.
                    oldVal = minuteValues[oldVal];
                    newVal = minuteValues[newVal];
                    cal.add(calendarField, oldVal - newVal);
                    break;
                default:
                    break;

            }

            // A shifted time past the moment is refused the same way as in timeListener:
            // everything resets to the moment with a lead of zero.
            long diff = targetTime - cal.getTimeInMillis();
            if (diff >= 0) {
                dateTimeFragment.setTimeMillis(cal.getTimeInMillis(), cal.getTimeZone());
                dateTimeFragment.refreshViews();
                alarm.alarmTime = cal.getTimeInMillis();
                alarm.period = targetTime - cal.getTimeInMillis();
            } else {
                dateTimeFragment.setTimeMillis(getArguments().getLong(AlarmAddFragment.TIME), timeZone);
                dateTimeFragment.refreshViews();
                setPickersFromTime(getView(), 0L);
                alarm.alarmTime = getArguments().getLong(AlarmAddFragment.TIME);
                alarm.period = 0L;
                Toast.makeText(getActivity(), R.string.AlarmAdd_Cannot, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * minuteValues and minuteLabels are parallel arrays of equal length: picker index i means
     * minuteValues[i] minutes and displays minuteLabels[i].
     */
    public static final int[] minuteValues = new int[]{0, 1, 3, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};
    public static final String[] minuteLabels = new String[]{"0", "1", "3", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

    private static final String TIME = "time";
    /**
     * Bits in alarm.flags tied to the insistent and vibrate checkboxes; new alarms start with both
     * bits set.
     */
    private static final int ALARM_FLAG_INSISTENT = 0x40;
    private static final int ALARM_FLAG_VIBRA = 0x80;
    /**
     * Status given to an alarm saved with the toggle on; the toggle opens as on only for stored
     * alarms whose status is above 0.
     */
    private static final int STATUS_READY = 1;

    /**
     * Shows a lead time given in milliseconds on the three pickers. Minutes snap down to the
     * largest minuteValues entry that is not above them.
     */
    public final void setPickersFromTime(View view, long time) {
        // round to the nearest whole minute
        long remainder = time % (1000*60L);
        // Example: 5,445,000 ms has a remainder of 45,000, which is above 30,000, so it gains
        // 15,000 and becomes 5,460,000, which is 91 minutes. A remainder of exactly 30,000 rounds
        // down.
        if (remainder != 0L){
            long round;
            if (remainder > 30000L) {
                round = 60000L - remainder;
            }else{
                round = -remainder;
            }
            time = time + round;
        }
        // 91 minutes gives 0 days, 1 hour and 31 minutes.
        long days = time / (1000*60*60*24L);
        long hours = time / (1000*60*60L) % 24L;
        long mins = time / (1000*60L) % 60L;
        NumberPicker npDays = view.findViewById(R.id.npDays);
        npDays.setValue((int)days);
        NumberPicker npHours = view.findViewById(R.id.npHours);
        npHours.setValue((int)hours);

        NumberPicker npMins = view.findViewById(R.id.npMinuts);
        int val;
        // 55 minutes and above take the last index. Otherwise the loop finds the bracket
        // containing the minutes: 31 lies in [30, 35), which gives index 8.
        if (mins >= minuteValues[minuteValues.length-1]) {
            val = minuteValues.length - 1;
        }else {
            val = 0;
            for (; val < minuteValues.length-1; val++) {
                if (minuteValues[val] <= mins && mins < minuteValues[val + 1]) break;
            }
        }
        npMins.setValue(val);
    }

    /**
     * The bundle keys are read back by onCreate, onCreateView and onStop. A momentID above 0
     * ("OutID") selects an existing alarm to edit.
     */
    public static AlarmAddFragment newInstance(long travelID, long stepID, String travelTitle, String eventName, String momentDescription, long time, String timezone, long momentID) {
        Bundle bundle = new Bundle();
        bundle.putLong("TravelID", travelID);
        bundle.putLong("StepID", stepID);
        bundle.putString("Title", travelTitle);
        bundle.putString("Event", eventName);
        bundle.putString("OutCap", momentDescription);
        bundle.putLong(TIME, time);
        bundle.putString("TZ", timezone);
        bundle.putLong("OutID", momentID);
        AlarmAddFragment addFragment = new AlarmAddFragment();
        addFragment.setArguments(bundle);
        return addFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an unset listener is taken from the context, and that context must implement
        // AlarmChangeListener.
        if (this.listener == null) {
            try {
                this.listener = (AlarmChangeListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement onAlarmChange.");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // AlarmRecord is stored as a Parcelable so that edits survive recreation; onCreate reads
        // it back under the same key.
        outState.putParcelable("alClOut", this.alarm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmRecord alarm = null;
        this.targetTime = getArguments().getLong(TIME);
        this.timeZone = TimeZone.getTimeZone(TravelerUtils.getTimezone(getArguments().getString("TZ")));
        // On a fresh start the record comes from the store or is built new; after recreation the
        // saved copy is used and the store is not consulted.
        if (savedInstanceState == null) {
            long alarmId = getArguments().getLong("OutID", 0);
            if (alarmId > 0) {
                FragmentActivity activity = getActivity();
                AlarmStore store = AlarmStore.Holder.instance;
                // The store singleton is given the activity as its context before the lookup.
                store.context = activity;
                alarm = store.getAlarm(alarmId);
            }
            // If the id is missing or no record is found, a new record is built around targetTime
            // with a lead of 0 and both flags set.
            if (alarmId <= 0 || alarm == null) {
                alarm = new AlarmRecord(0L, 0L, this.targetTime, null, null);
                alarm.period = 0L;
                alarm.flags = alarm.flags | ALARM_FLAG_INSISTENT | ALARM_FLAG_VIBRA;

            }
        } else {
            alarm = savedInstanceState.getParcelable("alClOut");
        }
        this.alarm = alarm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fd_alarm_add_v2, container, false);
        Bundle bundle = getArguments();
        getDialog().setTitle(R.string.AlarmAdd_Title);
        String eventName = bundle.getString("OutCap");
        ((TextView) view.findViewById(R.id.tvMomentName)).setText(eventName.subSequence(0, eventName.indexOf(" ")));
        NumberPicker pickerD = view.findViewById(R.id.npDays);
        // Days can go up to 999. Wrapping is turned off so the pickers stop at their ends instead
        // of jumping across.
        pickerD.setMaxValue(999);
        pickerD.setWrapSelectorWheel(false);
        pickerD.setOnValueChangedListener(this.valueListener);
        NumberPicker pickerH = view.findViewById(R.id.npHours);
        pickerH.setMaxValue(23);
        pickerH.setWrapSelectorWheel(false);
        pickerH.setOnValueChangedListener(this.valueListener);
        NumberPicker pickerM = view.findViewById(R.id.npMinuts);
        pickerM.setMinValue(0);
        // The minute picker ranges over indexes 0 to 13 and displays the matching labels.
        pickerM.setMaxValue(minuteLabels.length - 1);
        pickerM.setWrapSelectorWheel(false);
        pickerM.setDisplayedValues(minuteLabels);
        pickerM.setOnValueChangedListener(this.valueListener);
        // On first creation the child is added into the trSeat4frDT container. After recreation
        // the fragment manager rebuilds it, so it is looked up by that container id.
        if (savedInstanceState == null) {
            this.dateTimeFragment = new DateTimeFragment();
            int seatId = view.findViewById(R.id.trSeat4frDT).getId();
            FragmentManager mng = getChildFragmentManager();
            FragmentTransaction ta = mng.beginTransaction();
            ta.add(seatId, this.dateTimeFragment);
            ta.commit();
        } else {
            this.dateTimeFragment = (DateTimeFragment) getChildFragmentManager().findFragmentById(R.id.trSeat4frDT);
        }
        // The child's listener field is not restored, so it is attached again every time the view
        // is created.
        this.dateTimeFragment.listener = this.timeListener;
        ToggleButton tbtnSwitch = view.findViewById(R.id.tgbOnOff);
        tbtnSwitch.setChecked(this.alarm.rowId > 0 && this.alarm.status > 0);
        this.dateTimeFragment.setTimeMillis(this.alarm.alarmTime, timeZone);
        // The child shows the alarm moment, and the pickers show the lead time, which is
        // targetTime minus that moment.
        this.setPickersFromTime(view, this.targetTime-this.alarm.alarmTime);
        // The checkboxes are filled from the flags only on first creation; after recreation they
        // keep their restored states.
        if (savedInstanceState == null) {
            ((CheckBox) view.findViewById(R.id.chbInsistent)).setChecked(this.alarm.hasFlag(ALARM_FLAG_INSISTENT));
            ((CheckBox) view.findViewById(R.id.chbVibra)).setChecked(this.alarm.hasFlag(ALARM_FLAG_VIBRA));
        }
        ((ToggleButton) view.findViewById(R.id.tgbOnOff)).setOnCheckedChangeListener(this.checkedListener);
        return view;
    }

    @Override
    public void onStop() {
        // Ret reports the outcome to the listener: 1 when saved, -1 when a stored alarm is
        // deleted, 0 when the toggle is off and nothing was stored.
        int Ret = 0;
        super.onStop();
        ToggleButton tbtnSwitch = getView().findViewById(R.id.tgbOnOff);
        if (tbtnSwitch.isChecked()) {
            Ret = 1;
            this.alarm.status = STATUS_READY;
            this.alarm.travelId = getArguments().getLong("TravelID");
            this.alarm.stepId = getArguments().getLong("StepID");
            this.alarm.title = getArguments().getString("Title");
            // The alarm text is the event name, then ". ", then the moment description.
            this.alarm.text = getArguments().getString("Event") + ". " + getArguments().getString("OutCap");
            CheckBox chbFlag = (CheckBox) getView().findViewById(R.id.chbVibra);
            AlarmRecord alarmRecord = this.alarm;
            // Each checkbox sets or clears its own bit. Example: with flags 0xC0 and vibrate
            // unchecked, 0xC0 & ~0x80 gives 0x40.
            alarmRecord.flags = chbFlag.isChecked() ? alarmRecord.flags | ALARM_FLAG_VIBRA : alarmRecord.flags & ~ALARM_FLAG_VIBRA;
            chbFlag = (CheckBox) getView().findViewById(R.id.chbInsistent);
            alarmRecord = this.alarm;
            alarmRecord.flags = chbFlag.isChecked() ? alarmRecord.flags | ALARM_FLAG_INSISTENT : alarmRecord.flags & ~ALARM_FLAG_INSISTENT;
            IAlService.saveAlarm(getContext(), this.alarm);
        } else {
            if (this.alarm.rowId > 0) {
                IAlService.deleteAlarms(getContext(), new long[]{this.alarm.rowId});
                Ret = -1;
            }
        }

        if (this.listener != null) {
            this.listener.onAlarmChanged(this.alarm.rowId, Ret);
        }
    }

    /**
     * Implemented by the host; it receives the alarm's rowId and the state 1, -1 or 0 set in
     * onStop.
     */
    public interface AlarmChangeListener {
        void onAlarmChanged(long rowId, int state);
    }

}
