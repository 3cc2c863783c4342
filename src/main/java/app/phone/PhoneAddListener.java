/*
 * Opens PhoneEditDialog under the "PhEdit" tag with an empty description and number for a new
 * entry, after resetting the fragment's recordId to 0.
 */
package app.phone;

import android.os.Bundle;
import android.view.View;

import syveno.com.traveler.PhoneListFrag.PhoneListFragment;

public final class PhoneAddListener implements View.OnClickListener {
  public final PhoneListFragment fragment;

  public PhoneAddListener(PhoneListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    Bundle bundle = new Bundle();
    // With null initial values the dialog leaves both fields blank, and its change check never
    // matches, so pressing OK always reports the entry, even an empty one.
    bundle.putString("Descr", null);
    bundle.putString("Phone", null);
    PhoneEditDialog dialog = new PhoneEditDialog();
    dialog.setArguments(bundle);
    // A new phone: no record is edited
    fragment.recordId = 0;
    dialog.show(fragment.getChildFragmentManager(), "PhEdit");
  }
}
