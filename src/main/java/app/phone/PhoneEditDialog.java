/*
 * Dialog for entering or changing a phone description and number. The "Descr" and "Phone"
 * arguments supply the initial values, which fill the two fields when non-null. OK reads both
 * fields trimmed and reports them to the parent fragment only when either differs from its initial
 * value, then dismisses the dialog.
 */
package app.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import syveno.com.traveler.R;

public class PhoneEditDialog extends DialogFragment implements View.OnClickListener {
    public String initDescr;
    public String initPhone;
    public String descr;
    public String phone;

    public PhoneEditListener listener;
    public interface PhoneEditListener {
        void onPhoneEdited(String descr, String phone);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment pointer = getParentFragment();
        // The listener is set only when the parent fragment implements PhoneEditListener;
        // otherwise OK just closes the dialog.
        if (pointer instanceof PhoneEditListener) {
            listener = (PhoneEditListener) pointer;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: getArguments() must not be null here, and both shown callers set
        // them.
        initDescr = getArguments().getString("Descr");
        initPhone = getArguments().getString("Phone");
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            descr = ((EditText)getView().findViewById(R.id.etDescr)).getText().toString().trim();
            phone = ((EditText)getView().findViewById(R.id.etPhone)).getText().toString().trim();
            // For example, initial "Home"/"123" with input " Home "/"123" trims to equal values,
            // so nothing is reported. A null initial value never equals the input, so the values
            // are always reported.
            if (!(descr.equals(initDescr) && phone.equals(initPhone))) {
                listener.onPhoneEdited(descr, phone);
            }
        }
        // The dialog closes whether or not anything was reported.
        dismiss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_phone_edit, container, false);
        if (initDescr != null) { ((EditText)root.findViewById(R.id.etDescr)).setText(initDescr); }
        if (initPhone != null) { ((EditText)root.findViewById(R.id.etPhone)).setText(initPhone); }
        root.findViewById(R.id.btOk).setOnClickListener(this);

        return root;
    }
}
