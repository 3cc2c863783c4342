/*
 * Backs a ListView of travel rows, each showing a name, dates, an optional detail line and a check
 * box. The adapter keeps no check state of its own. Each bind asks the Listener whether the row is
 * checked, and each tap reports back to it by rowId. A recycled row therefore always shows what
 * the Listener currently holds.
 */
package travellist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import syveno.com.traveler.R;

/**
 * Checkable list of travels: name, dates and an optional warning line. The check state lives in
 * the Listener, the adapter only shows it and reports changes.
 */
public class TravelListAdapter extends BaseAdapter {

    /**
     * Implemented by the host. isItemChecked is asked on every bind. onAllChecked is called by
     * TravelListFragment's check-all box, not by this adapter.
     */
    public interface Listener {
        void onItemChecked(long rowId, boolean checked);

        void onAllChecked(boolean all);

        boolean isItemChecked(long rowId);
    }

    public static class Item {
        public final long rowId;
        public final String name;
        public final String dates;
        public final String detail;

        public Item(long rowId, String name, String dates, String detail) {
            this.rowId = rowId;
            this.name = name;
            this.dates = dates;
            this.detail = detail;
        }
    }

    /**
     * May be null, and getCount then gives 0. Replacing it needs notifyDataSetChanged before the
     * list shows the new rows.
     */
    public ArrayList<Item> items;
    public final Listener listener;

    public TravelListAdapter(Listener listener, ArrayList<Item> items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the database rowId, the same key the Listener uses.
        return items.get(position).rowId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_import_travel, parent, false);
        final Item item = getItem(position);
        ((TextView) view.findViewById(R.id.tvTravelName)).setText(item.name);
        ((TextView) view.findViewById(R.id.tvTravelDates)).setText(item.dates);
        TextView tvDetail = view.findViewById(R.id.tvTravelDetail);
        tvDetail.setText(item.detail);
        // An empty or null detail hides the line, so the row does not keep a blank gap.
        tvDetail.setVisibility(item.detail == null || item.detail.isEmpty() ? View.GONE : View.VISIBLE);
        CheckBox cbTravel = view.findViewById(R.id.cbTravel);
        // The old listener must be removed before setChecked. On a recycled row it would otherwise
        // fire with the previous item's rowId and report a change the user never made.
        cbTravel.setOnCheckedChangeListener(null);
        // With no listener, every box shows unchecked.
        cbTravel.setChecked(listener != null && listener.isItemChecked(item.rowId));
        cbTravel.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.onItemChecked(item.rowId, checked);
            }
        });
        return view;
    }
}
