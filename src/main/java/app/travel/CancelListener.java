/*
 * Dialog button handler that cancels the dialog it is attached to, whichever button was pressed.
 */
package app.travel;

import android.content.DialogInterface;

import syveno.com.traveler.ActListSteps;

public class CancelListener implements DialogInterface.OnClickListener {
// ----------------------------------------------------------------------------------------

    public CancelListener(ActListSteps parent) {
    // ------------------------------------------------------
    }

    /**
     * Calls cancel rather than dismiss, so any cancel listener set on the dialog also runs before
     * it closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    // -----------------------------------------------------
        dialog.cancel();
    }
}
