/*
 * Holds a date and a time in separate int fields and shows them in two text views that open the
 * platform date and time picker dialogs. The "RootName" argument sets the fragment's role.
 * "d4Coord_out" registers it as the shared AppState's primaryListener, and "d4Coord_in" registers
 * it as secondaryListener. pushValues uses that role to copy an out time into the in fragment one
 * hour later, and to store in times as the controller's settings. getVal turns the fields into
 * epoch milliseconds in timeZone, setTimeMillis goes the other way, and refreshViews redraws the
 * text from the fields. The controller must be injected at the start of onCreate, before anything
 * else reads it.
 */
package app.travel;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.inject.Inject;

import java.util.Objects;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class DateTimeFragment extends Fragment implements ValueProvider, AppState.Listener {
    /**
     * Date format for the default locale; its zone is reset by setTimeMillis and setDate before
     * each use.
     */
    public final DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Consulted only for clock picks; date picks are applied without asking it.
     */
    public AlarmTimeListener listener;
    @Inject
    public AppState controller;

    public final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public interface AlarmTimeListener{
        // returns false when the chosen time is rejected
        boolean onTimeChange(int year, int month, int day, int hour, int minute);
    }

    public TimeZone timeZone;
    /**
     * The fields use Calendar's numbering, so month is zero-based. A year of 0 marks a fragment
     * whose fields onCreate has not yet initialised.
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public boolean is24Hour;

    /**
     * The last values accepted from the picker dialogs; a pick equal to them is ignored.
     */
    public int savedYear;
    public int savedDay;
    public int savedMonth;
    public int savedMinute;
    public int savedHour;

    /**
     * Set in onCreateView and cleared in onDestroyView, so they are null whenever no view exists.
     */
    public TextView dateView;
    public TextView timeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PointModule) Traveler.appModel).dateTimeInjector.injectMembers(this);
        if (getRootName().equals("d4Coord_out")) {
            controller.primaryListener = this;
        }
        if (getRootName().equals("d4Coord_in")) {
            controller.secondaryListener = this;
        }
        if (getArguments() != null && getArguments().getBoolean("DontPredict")) {
            controller.markChanged(2);
            controller.markChanged(1);
        } else {
            // changed, when true, blocks the carry-over to the second fragment in pushValues.
            this.controller.changed = false;
        }
        boolean isInit;
        // setRetainInstance keeps this instance, and its fields, across recreation, so
        // initialisation runs only while year is still 0.
        if (this.year == 0) {
            if (savedInstanceState == null) {
                isInit = false;
                if (controller != null) {
                    // take over a state stored earlier by the controller
                    if (controller.settings != null && getRootName().equals("d4Coord_out")) {
                        DateTimeFragment target = (DateTimeFragment) controller.primaryListener;
                        AppState.Settings state = controller.settings;
                        target.setDate(state.year, state.month, state.day);
                        target.setClock(state.hour, state.minute);
                        isInit = true;
                    }
                }
                if (!isInit) {
                    // With no stored state, the fields start at the current date and time in the
                    // device's default zone.
                    GregorianCalendar calendar = new GregorianCalendar();
                    this.year = calendar.get(Calendar.YEAR);
                    this.month = calendar.get(Calendar.MONTH);
                    this.day = calendar.get(Calendar.DAY_OF_MONTH);
                    this.hour = calendar.get(Calendar.HOUR_OF_DAY);
                    this.minute = calendar.get(Calendar.MINUTE);
                }
            } else {
                this.year = savedInstanceState.getInt("Year");
                this.month = savedInstanceState.getInt("Month");
                this.day = savedInstanceState.getInt("Day");
                this.hour = savedInstanceState.getInt("Hour");
                this.minute = savedInstanceState.getInt("Minute");
                this.timeZone = TimeZone.getTimeZone(savedInstanceState.getString("TZid"));
            }
            // The saved values start equal to the fields, so picking the shown date or time again
            // does nothing.
            this.savedYear = this.year;
            this.savedMonth = this.month;
            this.savedDay = this.day;
            this.savedHour = this.hour;
            this.savedMinute = this.minute;
        }
        this.is24Hour = android.text.format.DateFormat.is24HourFormat(getActivity());
        setRetainInstance(true);
    }

    public final String getRootName() {
        // Without arguments the name is "", which matches neither role.
        return getArguments() != null ? getArguments().getString("RootName", "") : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the slot this fragment registered for is cleared.
        if (getRootName().equals("d4Coord_out")) {
            controller.primaryListener = null;
        }
        if (getRootName().equals("d4Coord_in")) {
            controller.secondaryListener = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.dateView = null;
        this.timeView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * clear() zeroes the seconds and milliseconds, so the result is always a whole minute in
     * timeZone.
     */
    @Override
    public Long getVal() {
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTimeInMillis();
    }

    public void refreshViews() {
        setDate(year, month, day);
        setClock(hour, minute);
    }

    /**
     * Splits an instant into the fields as seen in tz, and sets both formats to tz. The views are
     * not touched, so callers follow it with refreshViews.
     */
    public void setTimeMillis(long time, TimeZone tz) {
        GregorianCalendar cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(time);
        this.year = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH);
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        this.hour = cal.get(Calendar.HOUR_OF_DAY);
        this.minute = cal.get(Calendar.MINUTE);
        this.timeZone = tz;
        dateFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
    }

    /**
     * Text views are null before the view exists and after onDestroyView, so only the fields change then.
     */
    public final void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // The calendar is built in the default zone and formatted in that same zone, so the text
        // shows the fields exactly as stored.
        GregorianCalendar cal = new GregorianCalendar(this.year, this.month, this.day, hour, minute);
        dateFormat.setTimeZone(cal.getTimeZone());
        if (dateView != null) {
            dateView.setText(dateFormat.format(cal.getTime()));
        }
    }
    

    public final void setClock(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        // Built and formatted in timeZone, so the text shows the stored hour and minute unchanged.
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.set(year, month, day, this.hour, this.minute);
        timeFormat.setTimeZone(cal.getTimeZone());
        if (timeView != null) {
            timeView.setText(timeFormat.format(cal.getTime()));
        }
    }

    /**
     * Walks up the view tree until it reaches a view whose class is exactly ScrollView, recording
     * the largest getTop seen along the way. It then scrolls to three quarters of that value; for
     * example, a top of 400 gives 400 - 100 = 300. Nothing happens when no ScrollView is found.
     */
    public static void scrollIntoView(DateTimeFragment fragment){
        int topLevel = 0;
        View ref = fragment.getView();
        boolean scrollFound = false;
        while (ref != null) {
            if (ref.getClass() == ScrollView.class) {
                scrollFound = true;
                break;
            }

            if (topLevel < ref.getTop()){
                topLevel = ref.getTop();
            }
            if (ref.getParent() instanceof View) {
                ref = (View) ref.getParent();
            } else ref = null;
        }
        if (scrollFound) {
            int locY = topLevel - topLevel/4;
            // The worker thread only posts the scroll back to the ScrollView's own thread.
            new Thread(new ScrollRunnable(fragment, (ScrollView) ref, locY)).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fr_date_time, null, false);
        dateView = view.findViewById(R.id.tvDate);

        setDate(year, month, day);
        DatePickerDialog.OnDateSetListener dateSetListener = (dp, year, month, day) -> {
            // Picking the same date as last time is ignored, so no push or scroll happens.
            if ((year == this.savedYear) && (month == this.savedMonth) && (day == this.savedDay)) return;

            this.savedYear = year;
            this.savedMonth = month;
            this.savedDay = day;

            setDate(year, month, day);
            // Date picks are pushed without consulting the listener.
            pushValues(this, year, month, day, hour, minute);
            scrollIntoView(this);
        };

        dateView.setOnClickListener((view1) -> {
            new DatePickerDialog(getActivity(), dateSetListener, year, month, day).show();
        });


        timeView = view.findViewById(R.id.tvTime);
        setClock(hour, minute);

        TimePickerDialog.OnTimeSetListener timeSetListener = (tp, hour, minute) -> {
            if ((hour == this.savedHour) && (minute == this.savedMinute)) return;

            this.savedHour = hour;
            this.savedMinute = minute;

            boolean accepted = true;
            if (listener!= null) {
                // The current date fields are passed together with the new clock time. On
                // rejection the clock is left as it is; AlarmAddFragment's listener has already
                // reset this fragment itself.
                accepted = listener.onTimeChange(this.year, this.month, this.day, hour, minute);
            }
            if (accepted) {
                setClock(hour, minute);
                // Inside this lambda, hour and minute are the picked values, while year, month and
                // day are the fragment's fields.
                pushValues(this, year, month, day, hour, minute);
            }
            scrollIntoView(this);
        };

        timeView.setOnClickListener((view1) -> {
            new TimePickerDialog(getActivity(), timeSetListener, hour, minute, is24Hour).show();
        });
        return view;
    }

    /**
     * kind is 1 for the out role, 2 for the in role and 0 for any other name, and a kind of 0 does
     * nothing. Example: an out pick at 23:30 builds hour 24, which the lenient calendar rolls to
     * 00:00 on the next day, so the in fragment shows that.
     */
    public static void pushValues(DateTimeFragment fragment, int year, int month, int day, int hour, int minute) {
        if (fragment.controller != null) {
            AppState.Settings s = new AppState.Settings();
            s.year = year;
            s.month = month;
            s.day = day;
            s.hour = hour;
            s.minute = minute;
            if (fragment.getRootName().equals("d4Coord_out")) {
                s.kind = 1;
            }
            if (fragment.getRootName().equals("d4Coord_in")) {
                s.kind = 2;
            }
            AppState controller = fragment.controller;
            if (s.kind != 0) {
                // carry the value over to the second fragment, one hour later
                if (Objects.equals(s.kind, 1) && !controller.changed && controller.secondaryListener != null) {
                    DateTimeFragment target = (DateTimeFragment) controller.secondaryListener;
                    GregorianCalendar next = new GregorianCalendar(s.year, s.month, s.day, s.hour + 1, 0);
                    target.setDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
                    target.setClock(next.get(Calendar.HOUR_OF_DAY), 0);
                }
                if (Objects.equals(s.kind, 2)) {
                    // The in values are kept so that a later out fragment's onCreate can take them
                    // over.
                    controller.settings = s;
                }
            }
            if (s.kind != 0) {
                fragment.controller.markChanged(s.kind);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("Year", this.year);
        outState.putInt("Month", this.month);
        outState.putInt("Day", this.day);
        outState.putInt("Hour", this.hour);
        outState.putInt("Minute", this.minute);
        // timeZone must be set by this point, either by setTimeMillis or by a restore; the keys
        // match the ones onCreate reads back.
        outState.putString("TZid", this.timeZone.getID());
    }
}
