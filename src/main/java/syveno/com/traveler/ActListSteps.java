package syveno.com.traveler;

import app.alarm.AlarmRecord;
import zenvivik.IAlService;

import app.travel.ui.Result;
import app.travel.StepData;
import app.travel.ui.StepList;
import app.travel.StepTypeDialog;
import app.travel.TravelStepsFragment;
import app.timeline.Timeline;
import app.timeline.TimelineFragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import c.b.c.l_2;
import c.h.b.e_2;
import c.l.a.j_2;
import c.l.a.k_2;
import c.l.a.r;
import c.l.a.s;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one travel's steps and timeline. With the "2slots" layout tag they sit side by side;
 * otherwise they are two ViewPager pages. On stop it deletes pending steps and alarms, and
 * broadcasts the travel's resulting date range.
 */
public class ActListSteps extends l_2 implements StepTypeDialog.OnStepTypeListener,
                                                 StepList.StepClickListener,
                                                 TimelineFragment.OnEventClickListener {

    public long travelId;
    public boolean dirty;
    public long[] stepIds;          // Steps in current travel
    public long pendingNewStepId;   // Id of New step until next save and synchronization with stepIds
    public long pendingEditStepId;  // Id of Edit step until next save
    public boolean skipAlarmSync = false;   // Skips deleting alarms and steps in onStop()

    public ArrayList<Long> pendingStepIds;  // Deleted steps.
    public long updateCount;

    /**
     * Static, so it is shared by all instances. It is recomputed from the layout tag on every
     * onCreate.
     */
    public static boolean twoPanelMode;
    public StepsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_list_steps);
        // -1 when the extra is missing.
        travelId = getIntent().getLongExtra("TravelID", -1L);

        // The root view's tag selects the mode. The assignment inside the condition both stores
        // the mode and tests it.
        View root = findViewById(R.id.rlRoot);

        // Tablet mode
        if (twoPanelMode = "2slots".equals(root.getTag())) {
            j_2 fm = O();
            // On recreation in the same two-panel mode, nothing is added here.
            if (savedInstanceState == null) {
                s transaction = new c.l.a.a_2((k_2) fm);
                transaction.b(R.id.leftSlot, TravelStepsFragment.newInstance(travelId));
                transaction.b(R.id.rightSlot, TimelineFragment.newInstance(travelId, null));
                transaction.d();

                // This is rotation restoration, UI has been built in one panel mode and needs switch to two panel
            } else if (savedInstanceState != null && (!savedInstanceState.getBoolean("is2Panel"))) {
                // The previous single-panel fragments are removed before the two panes are added.
                removeAllFragments();
                s transaction = new c.l.a.a_2((k_2) fm);
                transaction.b(R.id.leftSlot, TravelStepsFragment.newInstance(travelId));
                transaction.b(R.id.rightSlot, TimelineFragment.newInstance(travelId, Traveler.toLongArray(pendingStepIds)));
                transaction.d();
            }

        // Mobile mode
        } else {
            // This is rotation restoration, UI has been built in two panel mode and needs switch to one panel
            if (savedInstanceState != null && savedInstanceState.getBoolean("is2Panel")) {
                // The previous panes are removed before the pager is attached.
                removeAllFragments();
            }
            if (pagerAdapter == null) pagerAdapter = new StepsPagerAdapter(O());
            ((ViewPager) findViewById(R.id.vPager)).setAdapter(pagerAdapter);
        }

        // changing default background for widget
        String bkg = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_background", "/sum_trv.");
        // An empty preference keeps the layout's background. If the name resolves to no drawable,
        // getIdentifier returns 0, which clears the background.
        if(!bkg.equals(""))
            root.setBackgroundResource(getResources()
                    .getIdentifier(Traveler.getNameFromPath(bkg), "drawable", getPackageName()));

        stepIds = net.i2p.android.ext.floatingactionbutton.R$drawable.E(travelId);
        StepData[] trvMeta = net.i2p.android.ext.floatingactionbutton.R$drawable.G(travelId);
        // Falls back to "?" when no metadata or no name is found.
        setTitle(trvMeta != null && trvMeta[0].name != null && !trvMeta[0].name.isEmpty()
                ? trvMeta[0].name : "?");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sync UI with database...
        if (pendingNewStepId > 0L) {
            // pendingNewStepId is set in onActivityResult, which runs before onResume. It is
            // handled here once and then reset.
            TravelStepsFragment travelStepsFragment = null;
            for (Fragment fragment : O().d()) {
                if (fragment instanceof TravelStepsFragment) {
                    travelStepsFragment = (TravelStepsFragment) fragment;
                    break;
                }
            }
            if (travelStepsFragment != null) travelStepsFragment.pendingStepId = pendingNewStepId;

            Timeline.clearCache();
            if (pagerAdapter != null) { pagerAdapter.markPageCreated(1); pagerAdapter.h(); }
            // Grows stepIds by one and appends the new id, e.g. [4, 9] becomes [4, 9, 12].
            stepIds = Arrays.copyOf(stepIds, stepIds.length + 1);
            stepIds[stepIds.length - 1] = pendingNewStepId;
            pendingNewStepId = 0;
            dirty = true;   // Mark for Update resolved step data (time/zone)
        }
        // An edit may change both lists, so both pages are marked for recreation.
        if (pendingEditStepId > 0L) {
            Timeline.clearCache();
            if (pagerAdapter != null) {
                pagerAdapter.markPageCreated(0);
                pagerAdapter.markPageCreated(1);
                pagerAdapter.h();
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
        if ((!skipAlarmSync) && pendingStepIds != null) {
            // skipAlarmSync bypasses this deletion. The step ids are passed as ArrayList text,
            // e.g. "[3, 7]".
            IAlService.deleteAlarms(this, AlarmRecord.getIdsByTravel(IAlService.getAllAlarms(this),
                    travelId, pendingStepIds));
            net.i2p.android.ext.floatingactionbutton.R$drawable.h(travelId, pendingStepIds.toString());
            deleteStep = true;
        }

        // Propagate possible changes to listeners and widgets
        if (deleteStep || dirty) {
            long trvId = travelId;
            Result[] steps = net.i2p.android.ext.floatingactionbutton.R$drawable.q(trvId);
            Result dates = new Result();
            // Earliest start and latest end over all steps
            if (steps != null && steps.length > 0) {
                // Start and end may come from different steps, and ties keep the earlier index.
                // For steps 10..50 and 5..40, start is 5 from the second step and end is 50 from
                // the first; each zone comes from the same step as its time.
                int sIdx = 0, eIdx = 0;
                for (int i = 0; i < steps.length; i++) {
                    if (steps[sIdx].startTime > steps[i].startTime) sIdx = i;
                    if (steps[eIdx].getEndTime() < steps[i].getEndTime()) eIdx = i;
                }
                dates = new Result(0L, steps[sIdx].startTime, steps[sIdx].startZone,
                        steps[eIdx].getEndTime(), steps[eIdx].getEndZone());
            } else {
                // With no steps, the interval is a fixed one millisecond in GMT.
                dates.startTime = 978307200000L;      // default timeline date-interval
                dates.endTime = 978307200001L;
                dates.endZone = "GMT";
                dates.startZone = "GMT";
            }
            net.i2p.android.ext.floatingactionbutton.R$drawable.P(null, dates.startTime, dates.startZone,
                    dates.endTime, dates.endZone, trvId);

            // Receivers read these exact extra keys.
            Intent intent = new Intent("com.syveno.traveler.change");
            intent.putExtra("Flag",55);
            intent.putExtra("TravelID", travelId);
            intent.putExtra("Start", dates.startTime);
            intent.putExtra("End", dates.endTime);
            intent.putExtra("TzS", dates.startZone);
            intent.putExtra("TzE", dates.endZone);
            intent.putExtra("Name", getTitle());
            this.sendBroadcast(intent);
            // Cleared only after broadcasting, so a later stop without changes sends nothing.
            dirty = false;

            // Update the App Widget
            intent = new Intent("traveler.syveno.action.APDATE_ALL_WIDGET");
            // The widget refresh is sent only when something changed.
            getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("ActTitle", getTitle().toString());
        savedInstanceState.putLongArray("trvSteps", stepIds);
        // onCreate compares this with the new layout to detect a switch between one and two
        // panels.
        savedInstanceState.putBoolean("is2Panel", twoPanelMode);
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, and only when a step was added, edited or deleted.
        if (pagerAdapter != null
            &&  (pendingNewStepId > 0 || pendingEditStepId > 0
                || (pendingStepIds != null && pendingStepIds.size() > 0))) {
            pagerAdapter.h();
            Log.d("Traveler", getClass().getSimpleName() + ".onStart(), fpAdapter.notifyDataSetChanged");
            pagerAdapter.b((ViewGroup) findViewById(R.id.vPager));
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
                                // The travel is saved and marked dirty only when the name really
                                // changed, so onStop broadcasts the new name.
                                if (!val.equals(getTitle())) {
                                    net.i2p.android.ext.floatingactionbutton.R$drawable.P(val, 0L, null, 0L, null, travelId);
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
                dlg.listener = this;
                dlg.H0(O(), null);
                break;

            case android.R.id.home:
                // Up navigation rebuilds the parent chain and starts it as a fresh task.
                Intent upIntent = e_2.z(this);

                // attempt to recreate the hierarchy ...
                ArrayList<Intent> taskStackBuilder = new ArrayList<>();
                // offset is 0, so each newly found ancestor is inserted at the front. The list
                // ends root first, with upIntent last.
                int offset = taskStackBuilder.size();

                ComponentName comp = upIntent.getComponent();
                if (comp == null) {
                    comp = upIntent.resolveActivity(this.getPackageManager());
                }
                if (comp != null) {
                    try {
                        Intent parent;
                        while ((parent = e_2.A(this, comp)) != null) {
                            taskStackBuilder.add(offset, parent);
                            comp = parent.getComponent();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                        throw new IllegalArgumentException(e);
                    }
                }
                taskStackBuilder.add(upIntent);

                if (taskStackBuilder.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
                }
                Intent[] intents = taskStackBuilder.toArray(new Intent[taskStackBuilder.size()]);
                // Only the root intent gets the task flags. It is copied so the original intent is
                // left unchanged.
                intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivities(intents, null);
            break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    public final void openStepEditor(long sId) {
        // Request code 79 must match onActivityResult. An sID of -1 marks a new step.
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
        intent.putExtra("sID", -1L);
        intent.putExtra("travelID", travelId);
        startActivityForResult(intent, 79);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 79:
                switch (resultCode) {
                    case 77:  // new step
                        // A missing id gives -1, which the > 0 checks in onResume ignore.
                        pendingNewStepId = data.getLongExtra("sID", -1L);
                        updateCount++;
                        break;
                    // Unlike a new step, an edit does not increase updateCount.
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
     * Removes every current fragment in a single transaction.
     */
    public final void removeAllFragments() {
        j_2 fm = O();
        List<Fragment> fragments = fm.d();
        k_2 fmImpl = (k_2) fm;
        c.l.a.a_2 transaction = new c.l.a.a_2(fmImpl);
        for (Fragment fragment : fragments) {
            transaction.f(fragment);
        }
        transaction.d();
        fmImpl.U();
        fmImpl.Y();
    }

    // ---------------------------------------------------------------------------------------------
    // A fragment-pager adapter for display travel's information in single panel mode.
    public class StepsPagerAdapter extends r {
        /**
         * Index 0 is the step list and index 1 the timeline; the length matches the page count of
         * 2.
         */
        public boolean[] pageCreated = new boolean[2];

        public StepsPagerAdapter(j_2 fm) {
            super(fm);
        }

        @Override
        public int c() {
            return 2;
        }

        @Override
        public CharSequence e(int position) {
            return getResources().getString(position == 0
                    ? R.string.act_list_step_title_event : R.string.act_list_step_title_timeline);
        }

        // -1: page unchanged, -2: page has to be recreated
        @Override
        public int d(Object obj) {
            // Matched by simple class name, so anything that is not a TimelineFragment maps to
            // page 0. A mark is never cleared, so a marked page is recreated on every later
            // refresh.
            String name = obj.getClass().getSimpleName();
            if (name.equals(TimelineFragment.class.getSimpleName()))
                return !pageCreated[1] ? -1 : -2;
            return !pageCreated[0] ? -1 : -2;
        }

        public void markPageCreated(int pos) {
            // Positions outside 0..1 are ignored.
            if (pos >= 0 && pos < 2) pageCreated[pos] = true;
        }
    }
}
