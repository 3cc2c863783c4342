/*
 * Acts on the checked row of the phone list. It stores the row id in fragment.recordId and reads
 * the descr and num columns from the adapter's cursor. In mode 0 it opens the dialer with that
 * number, and in mode 1 it opens PhoneEditDialog prefilled with both values. Any other mode only
 * stores the id.
 */
package app.phone;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import syveno.com.traveler.PhoneListFrag.PhoneListFragment;

public final class PhoneItemClickListener implements View.OnClickListener {
  public final PhoneListFragment fragment;

  public PhoneItemClickListener(PhoneListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    PhoneListFragment fragment = this.fragment;
    int checkedItemPosition = fragment.getListView().getCheckedItemPosition();
    if (checkedItemPosition >= 0) {
      fragment.recordId = fragment.getListView().getItemIdAtPosition(checkedItemPosition);
      // The adapter's item is its cursor moved to that row, so the column reads below return this
      // row's values.
      Cursor item = (Cursor) fragment.adapter.getItem(checkedItemPosition);
      String descr = item.getString(item.getColumnIndex("descr"));
      String phone = item.getString(item.getColumnIndex("num"));
      int mode = fragment.mode;
      if (mode == 0) {
        // ACTION_DIAL only places the number in the dialer and does not start the call.
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
      } else if (mode == 1) {
        Bundle bundle = new Bundle();
        bundle.putString("Descr", descr);
        bundle.putString("Phone", phone);
        PhoneEditDialog dialog = new PhoneEditDialog();
        dialog.setArguments(bundle);
        // Uses the same "PhEdit" tag as the add button's dialog.
        dialog.show(fragment.getChildFragmentManager(), "PhEdit");
      }
    }
  }
}
