/*
 * Dialog button handler that closes the ActListSteps screen and passes its travel id back to the
 * caller through the activity result.
 */
package app.travel;

import android.content.DialogInterface;
import android.content.Intent;

import syveno.com.traveler.ActListSteps;

// ----------------------------------------------------------------------------
// Returns the travel id to the calling activity and closes it
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
// ----------------------------------------------------------------------------

    public final ActListSteps steps;

    public DeleteConfirmListener(ActListSteps parentAct) {
        this.steps = parentAct;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.steps.skipAlarmSync = true;
        Intent result = new Intent();
        result.putExtra("TravelID", this.steps.travelId);
        // The caller receives result code -111 along with the TravelID extra. setResult has to run
        // before finish, or the result is not delivered.
        this.steps.setResult(-111, result);
        this.steps.finish();
    }
}
