package app.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import syveno.com.traveler.R;

/**
 * Dialog for choosing the type of a step.
 */

public class StepTypeDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    // Button ids by step type; index 0 is unused.
    public static final int stepIds[] = { 0,
            R.id.flight, R.id.train, R.id.bus, R.id.car, R.id.ship,
            R.id.hotel,
            R.id.meeting,
            R.id.note
    };

    // Callback for the selected step type.
    public interface OnStepTypeListener {
        /**
         * newMode is the index of the clicked button in stepIds. For example, hotel gives 6.
         */
        void onStepTypeSelected(int newMode);
    }
    // The callback the parent wants to use.
    public OnStepTypeListener listener;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle bundle) {
        View vStepType = inflater.inflate(R.layout.type_of_step_selector, container );
        this.getDialog().setTitle(R.string.SelectTypeOfStep);

        // Set the click listeners.
        for (int  iButton = 1; iButton < stepIds.length; iButton++){
            vStepType.findViewById(stepIds[iButton]).setOnClickListener(this);
        }

        return vStepType;
    }

    @Override
    public void onClick(View v){
        // Call the parent's listener.
        if (listener != null){
            // See which one and set the return accordingly.
            for (int  i = 1; i < stepIds.length; i++){
                // The first matching id wins. The dialog is dismissed even when no listener is set
                // or no id matches.
                if(stepIds[i] == v.getId()){
                    listener.onStepTypeSelected(i);
                    break;
                }
            }
        }
        // Dismiss the dialog.
        dismiss();
    }
}
