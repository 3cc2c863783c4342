/*
 * Click handler that only writes a log line; it does not touch the database.
 */
package app.insurance.ui;

import android.util.Log;
import android.view.View;

public final class DeletePolicyClickListener implements View.OnClickListener {

    public static final DeletePolicyClickListener INSTANCE = new DeletePolicyClickListener();

    @Override
    public void onClick(View v) {
        Log.i("Traveler", "Deleted insur pol");
    }
}
