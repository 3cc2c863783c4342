/*
 * Shows a date picker that opens on today's date and passes the picked year, month and day to a
 * Listener, which onCreateDialog binds before it builds the dialog.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog; the chosen date goes to the listener (the hosting activity after a
 * configuration change).
 */
public class PhoneEditDialog extends DialogFragment {

    public interface Listener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

    public Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only a null field falls back to the host activity, so a listener the caller set before
        // showing the dialog takes precedence.
        if (listener == null && getActivity() instanceof Listener) {
            listener = (Listener) getActivity();
        }
        Calendar c = Calendar.getInstance();
        // The month comes zero-based, as DatePicker and Calendar.MONTH give it. If no listener is
        // bound, the picked date is dropped.
        return new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            if (listener != null) {
                listener.onDateSet(view, year, month, day);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
