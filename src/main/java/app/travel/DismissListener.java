/*
 * Stateless dialog button handler that only dismisses the dialog. Because it holds no state, the
 * one static instance can serve any number of buttons.
 */
package app.travel;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
// -------------------------------------------------------------------

    public static final DismissListener instance = new DismissListener();

    @Override public final void onClick(DialogInterface dialog, int which) {
    // ---------------------------------------------------------------------------------
        dialog.dismiss();
    }
}
