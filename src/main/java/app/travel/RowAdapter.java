package app.travel;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syveno.com.traveler.TravelerUtils;

/**
 *  This adapter is used to reload spinner's data
 */
public class RowAdapter extends SimpleAdapter
{
    public ArrayList<HashMap<String, String>> items;

    public RowAdapter(Context ctx, List<? extends Map<String, ?>> dataset, int layout, String from[], int to[], String srckey) {
        super(ctx, dataset, layout, from, to);
        // The dataset must be an ArrayList of string maps. The same list is kept, so reload
        // refills exactly what the adapter shows.
        items = (ArrayList<HashMap<String, String>>) dataset;
    }

    public void reload(String sql, String args[]) {
        items.clear();
        TravelerUtils.queryToMaps(sql, args, items);
        notifyDataSetChanged();
    }

    /**
     * A row's id follows its content: after a reload, another item at the selected position is a
     * new selection, and the spinner's listener runs (it copies the place's district).
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }
}
