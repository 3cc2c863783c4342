package app.phone;

import android.view.View;

import c.l.a.e_2;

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
    fragment.ensureList();
    int checkedItemPosition = fragment.listView.getCheckedItemPosition();
    if (checkedItemPosition >= 0) {
      fragment.ensureList();
      long id = fragment.selectedId = fragment.listView.getItemIdAtPosition(checkedItemPosition);
      fragment.phoneDb.deletePhone(id);
      e_2 activity = fragment.d();
      // Throws NullPointerException if the fragment has no activity at this moment.
      Objects.requireNonNull(activity);
      c.o.a.a_2.b(activity).c(fragment.loaderId).d();
    }
  }
}
