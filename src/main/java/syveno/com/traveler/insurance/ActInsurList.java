/*
 * Lists insurance policies from a loader-backed cursor, with a menu switch, saved as the
 * ShowExpPols preference, that sets whether expired policies are loaded. onCreate wires the
 * adapter, injects policyManager and starts loader LOADER_ID with the filter. The switch updates
 * the running loader's flag and forces a reload. Tapping a row reads that row from the IIP table,
 * replaces the company ids with names and opens ActNewInshur with the result as extras.
 * Multi-select deletes the checked rows once a Snackbar closes without its cancel action, then
 * reloads the list.
 */
package syveno.com.traveler.insurance;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.insurance.ui.DeletePolicyClickListener;
import app.insurance.ui.InsurListCheckedListener;
import app.insurance.ui.InsurPolicyManager;
import app.insurance.ui.NewCompanyClickListener;
import app.insurance.ui.NewInshurComponentImpl;
import app.di.ComponentRegistry;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class ActInsurList extends AppCompatActivity implements
    LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener
{

    /**
     * Set by the injector in onCreate; it supplies the date view binder and handles row taps.
     */
    public InsurPolicyManager                       policyManager;
    public SimpleCursorAdapter                      adapter;
    /**
     * Mirrors the activity-private ShowExpPols preference, which defaults to true.
     */
    public boolean                                  showExpired;
    public static final int                         LOADER_ID = 0;
    public ListView                                 listView;

    @Override
    public void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insur_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton newInsur = (FloatingActionButton) findViewById(R.id.fab);
        newInsur.setOnClickListener(new NewCompanyClickListener(this));

        ComponentRegistry.getInstance();
        // The component is built once and kept in the shared registry, and later instances reuse
        // it. Injection happens before initLoader, so policyManager is set by the time setCursor
        // needs it.
        ComponentRegistry registry = ComponentRegistry.getInstance();
        if (registry.newInshurComponent == null) {
            NewInshurComponentImpl.NewInshurComponentBuilder builder = new NewInshurComponentImpl.NewInshurComponentBuilder();
            registry.newInshurComponent = new NewInshurComponentImpl(builder);
        }
        ((NewInshurComponentImpl) registry.newInshurComponent).listInjector.injectMembers(this);
        showExpired =
            getPreferences(MODE_PRIVATE).getBoolean("ShowExpPols", true);
        // Columns and view ids pair up by position: territory goes to tvRegion, dfrom to etFrom
        // and so on, down to policyN to tvNumber. Both arrays must keep the same length and order.
        String[] LV_FROM = { "territory", "dfrom",
            "dto", "travelDays", "name",
            "policyN" };
        int[] LV_TO = { R.id.tvRegion, R.id.etFrom, R.id.etTo,
            R.id.tvDaysTotal, R.id.tvCompany, R.id.tvNumber };
        // The adapter starts with no cursor; rows appear when onLoadFinished delivers one.
        adapter = new SimpleCursorAdapter(this,
            R.layout.item_insurance, null, LV_FROM, LV_TO, 0);
        listView =
            (ListView) findViewById(R.id.lvInsurPol);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setMultiChoiceModeListener(new CheckedItemsCallback());
        // In modal multiple-choice mode a long press starts an action mode, which
        // CheckedItemsCallback drives.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        Bundle args = new Bundle();
        // The filter travels in the loader arguments.
        args.putBoolean("ShowExpPols", showExpired);
        LoaderManager.getInstance(this)
            .initLoader(LOADER_ID, args, this);
    }

    /**
     * The view binder is built once, from the first cursor delivered, and later cursors reuse it.
     * changeCursor swaps in the new cursor and closes the old one.
     */
    public void setCursor(Cursor dataList)
    {
        if (adapter.getViewBinder() == null)
            adapter.setViewBinder(policyManager.new PolicyDateViewBinder(dataList));
        if (adapter != null)
        {
            adapter.changeCursor(dataList);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // args come from initLoader in onCreate; if the key is missing, the loader includes
        // everything.
        boolean showAll = args.getBoolean("ShowExpPols", true);
        return new InsurPolicyManager.PolicyListLoader(this, showAll);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        setCursor((Cursor) data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        this.getMenuInflater().inflate(R.menu.menu_act_inshlist, menu);
        // show old switch
        int swShowOld = R.id.swShowOld;
        SwitchCompat showOldSwitch =
            (SwitchCompat) menu.findItem(swShowOld)
                .getActionView();
        // The direct call sets the label and the loader flag. The listener is attached before
        // setChecked, so setChecked calls it only when the state differs from the inflated one.
        updateShowExpired(showOldSwitch, showExpired);
        showOldSwitch
            .setOnCheckedChangeListener(new InsurListCheckedListener(this));
        showOldSwitch.setChecked(showExpired);
        return true;
    }

    /**
     * Saves the preference only on a change, but every call relabels the switch, sets the flag on
     * the live loader and calls onContentChanged, so each call reloads the list.
     */
    public final void updateShowExpired(CompoundButton swShowOld, boolean showAll)
    {
        if (showExpired != showAll) {
            getPreferences(MODE_PRIVATE).edit().putBoolean("ShowExpPols", showAll)
                .apply();
            showExpired = showAll;
        }
        swShowOld.setText(showAll
            ? R.string.ins_sw_show_all
            : R.string.ins_active);
        Loader<Cursor> loader = LoaderManager.getInstance(this).getLoader(LOADER_ID);
        if (loader instanceof InsurPolicyManager.PolicyListLoader) {
            ((InsurPolicyManager.PolicyListLoader) loader).includeExpired = showAll;
        }
        LoaderManager.getInstance(this).getLoader(LOADER_ID).onContentChanged();
    }

    @Override
    public void onItemClick(
        AdapterView<?> parent,
        View view,
        int position, long id)
    {
        InsurPolicyManager manager = this.policyManager;
        // For a cursor adapter, id is the tapped row's _id value.
        manager.id = id;
        String query = "SELECT * FROM IIP WHERE _id=" + manager.id;
        Cursor cursor = TravelerUtils.getStepsDb().rawQuery(query, null);
        Bundle bundle = new Bundle();
        if (cursor != null) {
            if (cursor.moveToPosition(0)) {
                // Copy the policy row into the extras, column by column
                int columnCount = cursor.getColumnCount();
                for (int column = 0; column < columnCount; column++) {
                    int type = cursor.getType(column);
                    // Only INTEGER and STRING columns are copied; nulls, floats and blobs are left
                    // out. A null iCompany therefore makes the lookup below fall back to -1.
                    if (type != Cursor.FIELD_TYPE_INTEGER) {
                        if (type == Cursor.FIELD_TYPE_STRING) {
                            bundle.putString(cursor.getColumnName(column), cursor.getString(column));
                        }
                    } else {
                        bundle.putLong(cursor.getColumnName(column), cursor.getLong(column));
                    }
                }
            }
        }
        if (cursor != null) cursor.close();
        // The ids are read before the same keys are overwritten with names, so these four lines
        // must stay in this order. For example, an iCompany of 7 is replaced by the name returned
        // for company 7.
        manager.insCompanyId = bundle.getLong("iCompany", -1L);
        manager.serCompanyId = bundle.getLong("serviceComp", -1L);
        bundle.putString("iCompany", manager.companyRepo.getCompanyName(manager.insCompanyId));
        bundle.putString("serviceComp", manager.companyRepo.getCompanyName(manager.serCompanyId));
        // The activity is started through manager.context, not through this activity.
        Intent intent = new Intent(manager.context, ActNewInshur.class);
        intent.putExtras(bundle);
        manager.context.startActivity(intent);
    }

    public class CheckedItemsCallback implements AbsListView.MultiChoiceModeListener
    {

        /**
         * Counts the rows checked during one action mode; it is reset to zero when the mode ends.
         */
        public int checkedCount;

        @Override
        public boolean onActionItemClicked(
            ActionMode mode,
            MenuItem item)
        {
            if (item.getItemId() == R.id.miInsDel) {
                // The prompt is the resource text followed by the checked count, for example the
                // text and then 3.
                String prompt = getResources().getString(R.string.ins_del_prompt) + listView
                    .getCheckedItemCount();
                final Snackbar bar = Snackbar.make(listView, prompt, Snackbar.LENGTH_LONG);
                // The rows counted in the prompt are the ones deleted, whatever is checked later.
                long[] checkedItemIds = listView.getCheckedItemIds();
                BaseTransientBottomBar.BaseCallback<Snackbar> cb = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // A timeout, swipe or other dismissal deletes the rows and reloads the
                        // list; only a dismissal through the action keeps them.
                        if (event != DISMISS_EVENT_ACTION) {
                            TravelerUtils.getStepsDb()
                                .delete("IIP",
                                    "_id IN (" + Traveler.joinLongs(checkedItemIds) + ")",
                                    null);
                            LoaderManager.getInstance(ActInsurList.this).getLoader(LOADER_ID).onContentChanged();
                        }
                    }
                };
                bar.addCallback(cb);
                // Tapping this action dismisses the bar with DISMISS_EVENT_ACTION, which the
                // callback treats as cancel.
                bar.setAction(bar.getContext().getText(android.R.string.cancel), DeletePolicyClickListener.INSTANCE);
                bar.show();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            getMenuInflater().inflate(
                R.menu.menu_act_inshlist_a_mode,
                menu);
            // The custom view shows the adapter's total row count in tvSum, while tvSelected is
            // filled in as rows are checked.
            View custom = View.inflate(ActInsurList.this,
                R.layout.ins_tool_am,
                null);
            ((TextView) custom.findViewById(R.id.tvSum))
                .setText(Integer.toString(adapter.getCount()));
            mode.setCustomView(custom);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            checkedCount = 0;
        }

        @Override
        public void onItemCheckedStateChanged(
            ActionMode mode,
            int position,
            long id, boolean checked)
        {
            // Each check adds one and each uncheck takes one away; checking two rows and then
            // unchecking one leaves 1.
            checkedCount += (checked) ? +1 : -1;
            ((TextView) mode.getCustomView()
                .findViewById(R.id.tvSelected))
                    .setText(Integer.toString(checkedCount));
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }
    }

}
