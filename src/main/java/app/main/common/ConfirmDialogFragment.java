package app.main.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Yes/No question. Arguments: "Title" and "Mesage". The answer goes to {@link #listener}
 * (or to the host activity when it is a Listener): Yes gives true, No gives false.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /** Dialog options; none are defined. */
    public static int flags = 0;

    public Listener listener;

    public interface Listener {
        void onDeleteAnswer(Boolean answer);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args != null) {
            builder.setTitle(args.getString("Title"));
            builder.setMessage(args.getString("Mesage"));
        }
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(true);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(false);
            }
        });
        return builder.create();
    }

    private void answer(boolean yes) {
        Listener target = listener;
        if (target == null && getActivity() instanceof Listener) {
            // The field is lost when the dialog is recreated; the host then takes the answer.
            target = (Listener) getActivity();
        }
        if (target != null) {
            target.onDeleteAnswer(yes);
        }
    }
}
