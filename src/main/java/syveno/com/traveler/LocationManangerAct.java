/*
 * Shows the stored cities as a single-choice list and lets the user add, edit or delete them.
 * locationIds and the adapter run in parallel: adapter row i shows the city whose id is at index
 * i, and every change to one is mirrored in the other. Add and edit both start NewLocation with
 * request code 357, and onActivityResult either appends a row or replaces one in place. Across a
 * configuration change the adapter is kept as the retained non-configuration instance and the ids
 * go into the Bundle; onCreate restores from them only when both are present.
 */
package syveno.com.traveler;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.travel.City;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class LocationManangerAct extends AppCompatActivity {
    /**
     * Ids of the listed cities, in the same order as the adapter's rows.
     */
    public ArrayList<Long> locationIds;
    public ArrayAdapter<String> adapter;

    /**
     * Id returned by NewLocation, reset to -1 once its row has been shown.
     */
    public long pendingLocationId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of the add and edit requests started with code 357 are handled here.
        if (requestCode!=357) return;
        if (resultCode==RESULT_OK) {
            // The -1 default means no id came back; ids of 0 or less are ignored.
            pendingLocationId=data.getLongExtra("LocId",-1);
            if (pendingLocationId>0) {
                City[] city = TravelerUtils.getCities(pendingLocationId);
                // A known id means an edit. For example, id 42 at index 3 has row 3 removed and
                // its new text inserted at 3, so the row keeps its position and locationIds is
                // left unchanged.
                int idx = locationIds.indexOf(pendingLocationId);
                if (idx < 0) {
                    locationIds.add(pendingLocationId);
                    adapter.add(city[0].country + ", " +
                        city[0].asciiName);
                } else {
                    removeRow(idx);
                    adapter.insert(city[0].country + ", " +
                        city[0].asciiName, idx);
                }
                adapter.notifyDataSetChanged();
                pendingLocationId = -1;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_man);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Restoring needs both the saved id array and the retained adapter. Otherwise the list is
        // rebuilt from TravelerUtils.getCities(-1).
        if ((savedInstanceState != null)&&(pendingLocationId<=0)&&(getLastCustomNonConfigurationInstance() != null)) {
            long[] ids = savedInstanceState.getLongArray("locationsId");
            locationIds =new ArrayList<>(ids.length);
            for (long id:ids) locationIds.add(id);
            adapter = (ArrayAdapter)getLastCustomNonConfigurationInstance();
        } else {
            City[] city = TravelerUtils.getCities(-1);
            locationIds = new ArrayList<>(city.length);
            adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_single_choice);
            for (int i = 0; i < city.length; ++i) {
                adapter.add(city[i].country + ", " +
                    city[i].asciiName);
                // Inserting at i keeps the id list parallel with the adapter row just added.
                locationIds.add(i, city[i].id);
            }
        }
        ListView list = (ListView) findViewById(R.id.lvLocation);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The adapter itself is retained, so rows survive recreation without a re-read; onCreate
        // pairs it with the ids saved in onSaveInstanceState.
        return adapter;
    }

    @Override
     public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        int len = locationIds.size();
        long[] ids =new long[len];
        // The Bundle stores a primitive long[]; onCreate rebuilds the ArrayList in the same order.
        for (int i=0; i < len; ++i) ids[i]=locationIds.get(i);
        outState.putLongArray("locationsId",ids);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.act_loc_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs when the snackbar's DELETE action is tapped. It deletes the cities row by _id, drops
     * the list row and id at the same position, and checks a neighbouring row.
     */
    public class DeleteLocationListener implements View.OnClickListener {
        // The row checked when Delete was tapped, the one the snackbar asks about.
        public int itemPos;

        @Override
        public void onClick(View view) {
            ListView lv = (ListView) findViewById(R.id.lvLocation);
            int itemPos = this.itemPos;
            long id = locationIds.get(itemPos);

            String where = "_id=" + Long.toString(id);
            TravelerUtils.getLocationsDb().delete("cities", where, null);
            removeRow(itemPos);
            locationIds.remove(itemPos);
            // Checks the row above the deleted one, e.g. deleting row 2 checks row 1.
            --itemPos;
            // Deleting the first row checks the new first row.
            if (itemPos < 0 && lv.getCount() > 0) itemPos = 0;
            lv.setItemChecked(itemPos, true);
        }
    }

    // Removes the row at pos (ArrayAdapter.remove would take the first row with equal text).
    private void removeRow(int pos) {
        // Copies every row except pos and re-adds them. For example, rows [A,B,A] with pos 2
        // become [A,B].
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) if (i != pos) rows.add(adapter.getItem(i));
        adapter.clear();
        adapter.addAll(rows);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ListView lv;
        switch (item.getItemId()) {
            case R.id.mAdd:
                Intent intent = new Intent(this, NewLocation.class);
                // Request code 357 routes the result back to onActivityResult.
                startActivityForResult(intent, 357);
                return true;
            case R.id.mEditLoc:
                lv = (ListView) findViewById(R.id.lvLocation);
                int itemPos = lv.getCheckedItemPosition();
                if (itemPos >= 0) {
                    intent = new Intent(this, NewLocation.class);
                    // Passing the checked row's id makes NewLocation work on that city; nothing
                    // happens when no row is checked.
                    intent.putExtra("LocId",locationIds.get(itemPos));
                    startActivityForResult(intent,357);
                }
                return true;
            case R.id.mDeleteLoc:
                lv = (ListView) findViewById(R.id.lvLocation);
                itemPos = lv.getCheckedItemPosition();
                if (itemPos >= 0) {
                    // Deletion waits for the snackbar's DELETE action; if the snackbar times out,
                    // nothing is removed.
                    Snackbar snack = Snackbar.make(
                        findViewById(R.id.coordLayout),
                        "Delete this location?",
                        Snackbar.LENGTH_LONG);
                    DeleteLocationListener onDelete = new DeleteLocationListener();
                    onDelete.itemPos = itemPos;
                    snack.setAction("DELETE", onDelete);
                    snack.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
