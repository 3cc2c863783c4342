/*
 * Deletes the checked row of the phone list. It stores the row id in fragment.recordId, passes the
 * id to fragment.listener.deleteRecord, then marks the loader with id fragment.flag as changed so
 * the list reloads.
 */
package app.phone;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.util.Objects;

import syveno.com.traveler.PhoneListFrag.PhoneListFragment;

public final class PhoneDeleteListener implements View.OnClickListener {
  public final PhoneListFragment fragment;

  public PhoneDeleteListener(PhoneListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    PhoneListFragment fragment = this.fragment;
    int checkedItemPosition = fragment.getListView().getCheckedItemPosition();
    // getCheckedItemPosition is negative when no row is checked, and then nothing is deleted.
    if (checkedItemPosition >= 0) {
      long id = fragment.recordId = fragment.getListView().getItemIdAtPosition(checkedItemPosition);
      fragment.listener.deleteRecord(id);
      FragmentActivity activity = fragment.getActivity();
      // A detached fragment has no activity, and this throws before the loader can be reached.
      Objects.requireNonNull(activity);
      LoaderManager.getInstance(activity).getLoader(fragment.flag).onContentChanged();
    }
  }
}
