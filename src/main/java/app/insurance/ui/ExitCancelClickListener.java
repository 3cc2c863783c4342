/*
 * Handles the "No" action on the exit-without-saving snackbar.
 */
package app.insurance.ui;

import android.view.View;

import syveno.com.traveler.insurance.ActNewInshur;

public final class ExitCancelClickListener implements View.OnClickListener {

    public final ActNewInshur inshur;
    public final int choice;


    public ExitCancelClickListener(ActNewInshur inshur, int choice) {
        this.inshur = inshur;
        this.choice = choice;
    }

    @Override
    public void onClick(View v) {
        // Result 1 goes to onPolicyDialogResult, which acts only on result 0, so the activity
        // stays open and nothing is deleted.
        inshur.model.onPolicyDialogResult(inshur, choice, 1);
    }
}
