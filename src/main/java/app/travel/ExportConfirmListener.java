/*
 * Dialog OK listener that turns the travel checklist into the export selection, clears the date
 * filter and updates the two buttons that show them.
 */
package app.travel;

import android.content.DialogInterface;
import android.widget.Button;

import java.util.ArrayList;

import syveno.com.traveler.R;
import syveno.com.traveler.actExport;

public class ExportConfirmListener implements DialogInterface.OnClickListener {

    public final actExport exportActivity;

    public ExportConfirmListener(actExport exportActivity) {
        this.exportActivity = exportActivity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ArrayList<Long> query = new ArrayList<>();

        int tridx = 0;
        // travelChecked is read at each index of travelIdList, so it must be at least as long;
        // with ids {5, 8, 9} and checks {true, false, true}, travelIds becomes {5, 9} and the
        // label reads "Qty: 2".
        while (tridx < exportActivity.travelIdList.length) {
            if (exportActivity.travelChecked[tridx])
                query.add(exportActivity.travelIdList[tridx]);

            tridx++;
        }

        if (query.size() > 0) {
            exportActivity.travelIds = new long[query.size()];

            for (int i = 0; i < exportActivity.travelIds.length; i++) {
                exportActivity.travelIds[i] = query.get(i);
            }
        } else {
            // With nothing checked, null is stored, not an empty array.
            exportActivity.travelIds = null;
        }

        // Zero day, month and year clear the date filter, matching the "- - -" label set below.
        exportActivity.day = exportActivity.month = exportActivity.year = 0;

        exportActivity.updateExportButton();

        //Reset Date Filter
        Button btCallDfDp = (Button) exportActivity.findViewById(R.id.btCallDfDp);
        btCallDfDp.setText("- - -");

        //Set travel summary
        Button btGetTrList = (Button) exportActivity.findViewById(R.id.btGetTravelList);
        btGetTrList.setText(new StringBuilder("Qty: ").append(Integer.toString(query.size())).toString());
    }

}
