/*
 * Opens a date picker for the policy's start or end date, seeded from the date the activity
 * already holds. The activity serves both as the dialog's context and as its date-set listener.
 */
package app.insurance.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

import syveno.com.traveler.insurance.ActNewInshur;

public final class DatePickerClickListener implements View.OnClickListener {

    public final ActNewInshur inshur;
    /**
     * mode = 1 - date from<br>
     * mode = 2 - date to
     */
    public final int mode;

    public DatePickerClickListener(ActNewInshur inshur, int mode) {
        this.inshur = inshur;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        GregorianCalendar cal = new GregorianCalendar();
        // A stored value of 0, or any mode other than 1 or 2, leaves the calendar at the current
        // date.
        long dt = 0L;
        switch (mode) {
            case 1: dt = inshur.dateFrom; break;
            case 2: dt = inshur.dateTo;
        }
        if (dt != 0L) {
            cal.setTimeInMillis(dt);
        }
        DatePickerDialog dpd = new DatePickerDialog(inshur, inshur, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The mode is stored as text on the picker, e.g. "2" for the end date, so a handler
        // reading the tag can tell the two pickers apart.
        dpd.getDatePicker().setTag(Integer.toString(mode));
        dpd.show();
    }
}
