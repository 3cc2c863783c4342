/*
 * Reacts when the exit-without-saving snackbar goes away without its "No" action being pressed.
 */
package app.insurance.ui;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import syveno.com.traveler.insurance.ActNewInshur;

public class ExitSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    public final ActNewInshur inshur;
    public final int choice;

    public ExitSnackbarCallback(ActNewInshur inshur, int choice) {
        super();
        this.inshur = inshur;
        this.choice = choice;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // A timeout or swipe reports result 0, which closes the activity and, for an unsaved new
        // policy, deletes its placeholder companies. Pressing "No" dismisses with
        // DISMISS_EVENT_ACTION and is skipped here, because ExitCancelClickListener already
        // reported that choice.
        if (event != DISMISS_EVENT_ACTION) {
            inshur.model.onPolicyDialogResult(inshur, choice, 0);
        }
    }

    @Override
    public void onShown(Snackbar transientBottomBar) {
    }
}
