/*
 * Shows the steps of one travel either as two side-by-side fragments, a step list and a timeline,
 * when the layout root is tagged "2slots", or as a two-page ViewPager otherwise. Steps are added
 * and edited in NewStep, started for a result; onActivityResult only records the returned id, and
 * onResume later refreshes the fragments and extends stepIds. onStop deletes the steps listed in
 * deletedStepIds along with their alarms, recomputes the travel's date span, saves it, and
 * broadcasts the change and a widget refresh. The dirty flag, the pending ids and the deleted ids
 * are the state that links these callbacks.
 */
package syveno.com.traveler;

import app.alarm.AlarmRecord;
import zenvivik.IAlService;

import app.travel.TravelSummary;
import app.travel.StepData;
import app.travel.StepCardFragment;
import app.travel.StepTypeDialog;
import app.travel.TravelStepsFragment;
import app.timeline.Timeline;
import app.timeline.TimelineFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActListSteps extends AppCompatActivity implements StepTypeDialog.OnStepTypeListener,
                                                 StepCardFragment.StepClickListener,
                                                 TimelineFragment.OnEventClickListener {

    /**
     * Read from the "TravelID" extra, and -1 when the extra is absent.
     */
    public long travelId;
    /**
     * Set by an added or edited step or a rename; onStop then recomputes and broadcasts, and
     * clears the flag afterwards.
     */
    public boolean dirty;
    public long[] stepIds;          // Steps in current travel
    public long pendingNewStepId;   // Id of New step until next save and synchronization with stepIds
    public long pendingEditStepId;  // Id of Edit step until next save
    public boolean skipAlarmSync = false;   // Skips deleting alarms and steps in onStop()

    /**
     * Null when nothing is pending; onStop deletes these steps and their alarms, then sets the
     * field back to null. The same ids are passed to each new TimelineFragment.
     */
    public ArrayList<Long> deletedStepIds;  // Deleted steps.
    /**
     * Counts the new steps returned by the editor.
     */
    public long updateCount;

    /**
     * Static, so all instances share it; every onCreate sets it again from the root view's tag.
     */
    public static boolean twoPanelMode;
    public StepsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_list_steps);
        travelId = getIntent().getLongExtra("TravelID", -1L);

        View root = findViewById(R.id.rlRoot);

        // Tablet mode
        if (twoPanelMode = "2slots".equals(root.getTag())) {
            FragmentManager fm = getSupportFragmentManager();
            // On a fresh start both slots get new fragments. On a recreation that was already
            // two-panel, nothing is added, because the fragment manager restores the slot
            // fragments itself.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.leftSlot, TravelStepsFragment.newInstance(travelId));
                transaction.add(R.id.rightSlot, TimelineFragment.newInstance(travelId, null));
                transaction.commit();

                // This is rotation restoration, UI has been built in one panel mode and needs switch to two panel
            } else if (savedInstanceState != null && (!savedInstanceState.getBoolean("is2Panel"))) {
                // Fragments restored from the one-panel pager would otherwise stay in the manager
                // next to the new slot fragments.
                removeAllFragments();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.leftSlot, TravelStepsFragment.newInstance(travelId));
                transaction.add(R.id.rightSlot, TimelineFragment.newInstance(travelId, Traveler.toLongArray(deletedStepIds)));
                transaction.commit();
            }

        // Mobile mode
        } else {
            // This is rotation restoration, UI has been built in two panel mode and needs switch to one panel
            if (savedInstanceState != null && savedInstanceState.getBoolean("is2Panel")) {
                // Removes the slot fragments restored from the two-panel layout, so that the pager
                // can build its own pages.
                removeAllFragments();
            }
            if (pagerAdapter == null) pagerAdapter = new StepsPagerAdapter(getSupportFragmentManager());
            ((ViewPager) findViewById(R.id.vPager)).setAdapter(pagerAdapter);
        }

        // changing default background for widget
        String bkg = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_background", "/sum_trv.");
        // An empty preference keeps the layout's background. Otherwise the name taken from the
        // stored path is looked up as a drawable of this package; if no such drawable exists,
        // getIdentifier returns 0 and setBackgroundResource(0) removes the background.
        if(!bkg.equals(""))
            root.setBackgroundResource(getResources()
                    .getIdentifier(Traveler.getNameFromPath(bkg), "drawable", getPackageName()));

        stepIds = TravelerUtils.getStepIds(travelId);
        StepData[] trvMeta = TravelerUtils.getTravels(travelId);
        // Only the first returned entry is used, and the title falls back to "?" when there is no
        // data or the name is empty.
        setTitle(trvMeta != null && trvMeta[0].name != null && !trvMeta[0].name.isEmpty()
                ? trvMeta[0].name : "?");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sync UI with database...
        if (pendingNewStepId > 0L) {
            // Finds the step-list fragment so it can be handed the new step's id through
            // pendingStepId.
            TravelStepsFragment travelStepsFragment = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TravelStepsFragment) {
                    travelStepsFragment = (TravelStepsFragment) fragment;
                    break;
                }
            }
            if (travelStepsFragment != null) travelStepsFragment.pendingStepId = pendingNewStepId;

            // The timeline cache is cleared so that the rebuilt timeline reads the new step.
            Timeline.clearCache();
            // In pager mode only the timeline page (index 1) is recreated; in two-panel mode the
            // right slot gets a new fragment.
            if (pagerAdapter != null) { pagerAdapter.markPageStale(1); pagerAdapter.notifyDataSetChanged(); }
            else if (twoPanelMode) replaceSlot(R.id.rightSlot, TimelineFragment.newInstance(travelId, Traveler.toLongArray(deletedStepIds)));
            // Appends the new id; for example, [4, 7] becomes [4, 7, pendingNewStepId], and a null
            // array becomes a one-element array.
            stepIds = stepIds == null ? new long[1] : Arrays.copyOf(stepIds, stepIds.length + 1);
            stepIds[stepIds.length - 1] = pendingNewStepId;
            pendingNewStepId = 0;
            dirty = true;   // Mark for Update resolved step data (time/zone)
        }
        if (pendingEditStepId > 0L) {
            Timeline.clearCache();
            if (pagerAdapter != null) {
                // An edit can change both the list and the timeline, so both pages are recreated.
                pagerAdapter.markPageStale(0);
                pagerAdapter.markPageStale(1);
                pagerAdapter.notifyDataSetChanged();
            } else if (twoPanelMode) {
                replaceSlot(R.id.leftSlot, TravelStepsFragment.newInstance(travelId));
                replaceSlot(R.id.rightSlot, TimelineFragment.newInstance(travelId, Traveler.toLongArray(deletedStepIds)));
            }
            pendingEditStepId = 0;
            dirty = true;   // Mark for Update resolved step data (time/zone)
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean deleteStep = false;

        // Remove alarms and step itself
        if ((!skipAlarmSync) && deletedStepIds != null) {
            // First the alarms belonging to this travel's deleted steps are removed, then the
            // steps themselves. The list is passed as ArrayList.toString() text, for example "[3,
            // 8]".
            IAlService.deleteAlarms(this, AlarmRecord.getIdsByTravel(IAlService.getAllAlarms(this),
                    travelId, deletedStepIds));
            TravelerUtils.deleteSteps(travelId, deletedStepIds.toString());
            deletedStepIds = null;
            // Reloaded so that stepIds no longer holds the deleted ids.
            stepIds = TravelerUtils.getStepIds(travelId);
            deleteStep = true;
        }

        // Propagate possible changes to listeners and widgets
        if (deleteStep || dirty) {
            long trvId = travelId;
            TravelSummary[] steps = TravelerUtils.getStepCoordinates(trvId);
            TravelSummary dates = new TravelSummary();
            // Earliest start and latest end over all steps
            if (steps != null && steps.length > 0) {
                // sIdx ends at the step with the smallest begin and eIdx at the step with the
                // largest end; each timezone is taken from the same step as its time. For example,
                // begins [5, 3, 9] and ends [12, 11, 20] give sIdx 1 and eIdx 2.
                int sIdx = 0, eIdx = 0;
                for (int i = 0; i < steps.length; i++) {
                    if (steps[sIdx].begin > steps[i].begin) sIdx = i;
                    if (steps[eIdx].end < steps[i].end) eIdx = i;
                }
                dates = new TravelSummary(0L, steps[sIdx].begin, steps[sIdx].beginTimezone,
                        steps[eIdx].end, steps[eIdx].endTimezone);
            } else {
                // With no steps, a fixed span of one millisecond in GMT is saved.
                dates.begin = 978307200000L;      // default timeline date-interval
                dates.end = 978307200001L;
                dates.endTimezone = "GMT";
                dates.beginTimezone = "GMT";
            }
            TravelerUtils.saveTravel(null, dates.begin, dates.beginTimezone,
                    dates.end, dates.endTimezone, trvId);

            // Tells receivers the travel's id, new span, timezones and current title.
            Intent intent = new Intent("com.syveno.traveler.change");
            intent.putExtra("Flag",55);
            intent.putExtra("TravelID", travelId);
            intent.putExtra("Start", dates.begin);
            intent.putExtra("End", dates.end);
            intent.putExtra("TzS", dates.beginTimezone);
            intent.putExtra("TzE", dates.endTimezone);
            intent.putExtra("Name", getTitle());
            this.sendBroadcast(intent);
            // Cleared here so that the next onStop does not broadcast again without a new change.
            dirty = false;

            // Update the App Widget
            intent = new Intent("traveler.syveno.action.APDATE_ALL_WIDGET").setPackage(getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("ActTitle", getTitle().toString());
        savedInstanceState.putLongArray("trvSteps", stepIds);
        // onCreate reads is2Panel after a rotation to detect a switch between the one-panel and
        // two-panel layouts.
        savedInstanceState.putBoolean("is2Panel", twoPanelMode);
    }

    @Override
    public void onStart() {
        // Runs before super.onStart so that the pager can drop stale pages while something is
        // still pending.
        if (pagerAdapter != null
            &&  (pendingNewStepId > 0 || pendingEditStepId > 0
                || (deletedStepIds != null && deletedStepIds.size() > 0))) {
            pagerAdapter.notifyDataSetChanged();
            Log.d("Traveler", getClass().getSimpleName() + ".onStart(), fpAdapter.notifyDataSetChanged");
            pagerAdapter.finishUpdate((ViewGroup) findViewById(R.id.vPager));
        }
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_list_steps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.act_list_rename:
                AlertDialog.Builder dialogBuild = new AlertDialog.Builder(this);
                LayoutInflater layInf = getLayoutInflater();
                final View dialogView = layInf.inflate(R.layout.dialog_rename_travel, null);
                ((EditText) dialogView.findViewById(R.id.etNewTravelName)).setText(getTitle().toString());
                dialogBuild.setView(dialogView);

                dialogBuild.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String val = ((EditText) dialogView.findViewById(R.id.etNewTravelName)).getText().toString();
                                // Only a changed name is saved, and dirty makes onStop broadcast
                                // it.
                                if (!val.equals(getTitle())) {
                                    TravelerUtils.saveTravel(val, 0L, null, 0L, null, travelId);
                                    setTitle(val);
                                    dirty = true;
                                }
                            }
                        });
                dialogBuild.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialogBuild.show();
                break;

            case R.id.Add:
                StepTypeDialog dlg = new StepTypeDialog();
                // The chosen type comes back through onStepTypeSelected.
                dlg.listener = this;
                dlg.show(getSupportFragmentManager(), null);
                break;

            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                // attempt to recreate the hierarchy ...
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    public final void openStepEditor(long sId) {
        // Request code 79 is shared with onStepTypeSelected and matched in onActivityResult.
        Intent intent = new Intent(this, NewStep.class);
        intent.putExtra("travelID", travelId);
        intent.putExtra("sID", sId);
        startActivityForResult(intent, 79);
    }

    @Override
    public void onStepSelected(long stepId) {   // StepList.StepClickListener
        openStepEditor(stepId);
    }

    @Override
    public void onStepTypeSelected(int position) {   // StepTypeDialog.OnStepTypeListener
        Intent intent = new Intent(this, NewStep.class);
        intent.putExtra("sType", position);
        // sID -1 opens the editor for a new step of the chosen type.
        intent.putExtra("sID", -1L);
        intent.putExtra("travelID", travelId);
        startActivityForResult(intent, 79);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 79:
                // Only result codes 77 and 55 are handled; any other result, including a cancel,
                // is ignored.
                switch (resultCode) {
                    case 77:  // new step
                        // The id is only stored here; onResume, which runs after this callback,
                        // applies it to the UI.
                        pendingNewStepId = data.getLongExtra("sID", -1L);
                        updateCount++;
                        break;
                    case 55:  // edited step
                        pendingEditStepId = data.getLongExtra("sID", -1L);
                        break;
                }
                break;
        }
    }

    @Override
    public void onEventClicked(long eventId) {  // TimelineFragment.OnEventClickListener
        openStepEditor(eventId);
    }

    /**
     * In two-panel mode there is no pager adapter: the slot gets a fresh fragment instead.
     */
    public final void replaceSlot(int slotId, Fragment fragment) {
        // commit is asynchronous, so the new fragment is added after the current callback returns.
        getSupportFragmentManager().beginTransaction().replace(slotId, fragment).commit();
    }

    public final void removeAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commit();
        // Runs the removal at once, so the transactions that follow in onCreate start from an
        // empty manager.
        fm.executePendingTransactions();
    }

    // ---------------------------------------------------------------------------------------------
    // A fragment-pager adapter for display travel's information in single panel mode.
    public class StepsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * One flag per page, set by markPageStale and read by getItemPosition.
         */
        public boolean[] pageStale = new boolean[2];

        public StepsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the step list and page 1 the timeline, which gets the deleted ids.
            return position == 0 ? TravelStepsFragment.newInstance(travelId)
                    : TimelineFragment.newInstance(travelId, Traveler.toLongArray(deletedStepIds));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(position == 0
                    ? R.string.act_list_step_title_event : R.string.act_list_step_title_timeline);
        }

        // -1: page unchanged, -2: page has to be recreated
        @Override
        public int getItemPosition(Object obj) {
            // Pages are told apart by class simple name: the timeline uses flag 1 and any other
            // fragment uses flag 0.
            String name = obj.getClass().getSimpleName();
            if (name.equals(TimelineFragment.class.getSimpleName()))
                return !pageStale[1] ? POSITION_UNCHANGED : POSITION_NONE;
            return !pageStale[0] ? POSITION_UNCHANGED : POSITION_NONE;
        }

        public void markPageStale(int pos) {
            // Positions outside 0 and 1 are ignored.
            if (pos >= 0 && pos < 2) pageStale[pos] = true;
        }
    }
}
