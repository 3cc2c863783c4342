/*
 * Mirrors each tick in a multi-choice dialog into the exporter's travelChecked array, using the
 * item's position as the index. The array must therefore cover every item in the dialog.
 */
package app.travel;

import android.content.DialogInterface;

import syveno.com.traveler.actExport;

public class ExportChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final actExport exporter;

    public ExportChoiceListener(actExport exporterActivity){
        exporter = exporterActivity; }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        exporter.travelChecked[which] = isChecked;

    }
}
