package app.travel;

import android.content.DialogInterface;

import syveno.com.traveler.actExport;

/**
 * Dialog listener that ignores the activity it is given; clicking only closes the dialog.
 */
public class ExportClickListener implements DialogInterface.OnClickListener {

    public ExportClickListener(actExport exportActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do, the dialog just closes
    }


}
