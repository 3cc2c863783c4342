package app.insurance.ui;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import syveno.com.traveler.insurance.ActNewInshur;

public class ExitSnackbarCallback extends BaseTransientBottomBar.f_2 {

    public final ActNewInshur inshur;
    public final int choice;

    public ExitSnackbarCallback(ActNewInshur inshur, int choice) {
        super();
        this.inshur = inshur;
        this.choice = choice;
    }

    /**
     * Any dismissal except through the action button reports result 0, which closes the screen and
     * deletes an unsaved policy's companies.
     */
    @Override
    public void a(Object snackbar, int event) {
        if (event != 1) {    //not clicked on action button
            inshur.model.onPolicyDialogResult(inshur, choice, 0);
        }
    }

    @Override
    public void b(Object transientBottomBar) {
    }
}
