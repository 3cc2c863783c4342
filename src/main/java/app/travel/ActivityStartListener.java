/*
 * Dialog button handler that starts the stored Intent from the given actAbout activity, then
 * dismisses the dialog whose button was pressed.
 */
package app.travel;

import android.content.DialogInterface;
import android.content.Intent;

import syveno.com.traveler.actAbout;

public final class ActivityStartListener implements DialogInterface.OnClickListener {
// ----------------------------------------------------------------------------------------

    public final actAbout activity;
    public final Intent intent;

    public ActivityStartListener(actAbout aboutActivity, Intent intent) {
        this.activity = aboutActivity;
        this.intent = intent;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(intent);
        dialog.dismiss();
    }
}
