/*
 * Shows one travel's steps as a vertical stack of StepCardFragment children, each in its own
 * LinearLayout container whose view id is derived from the step id. newInstance puts the travel id
 * in the arguments, onCreate loads the step ids, and onCreateView builds the containers and adds
 * the cards. A step in pendingStepId is appended on the next resume, and onStepDelete removes a
 * card and reports it to ActListSteps, which may then offer to delete the whole travel.
 */
package app.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import syveno.com.traveler.TravelerUtils;

import app.timeline.Timeline;
import app.timeline.TimelineFragment;
import syveno.com.traveler.ActListSteps;
import syveno.com.traveler.R;

public class TravelStepsFragment extends Fragment implements StepCardFragment.StepDeleteListener {

    /**
     * Set in onCreate: -1 when the argument is missing, and left at 0 when there are no arguments
     * at all.
     */
    public long travelId;
    public long[] travelIds;
    /**
     * When above 0 at onResume, that step is appended as a new card and the field goes back to 0.
     */
    public long pendingStepId;
    
    /**
     * Stores the travel id in a Bundle under "TravelId", the same key onCreate reads back.
     */
    public static TravelStepsFragment newInstance(long travelId) {
        TravelStepsFragment fragment = new TravelStepsFragment();
        Bundle args = new Bundle();
        args.putLong("TravelId", travelId);
        fragment.setArguments(args);
        return fragment;
    }

    public final StepCardFragment newStepFragment(long stepId)
    {
        // The step id goes in under "StepID"; the host becomes the card's click listener only if
        // it implements StepClickListener.
        StepCardFragment stepFrag = new StepCardFragment();
        Bundle stepArgs = new Bundle();
        stepArgs.putLong("StepID", stepId);
        stepFrag.setArguments(stepArgs);

        FragmentActivity host = TravelStepsFragment.this.getActivity();
        if (host instanceof StepCardFragment.StepClickListener){
            stepFrag.stepClickListener = (StepCardFragment.StepClickListener) host;
        }

        return stepFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            travelId = getArguments().getLong("TravelId", -1);

        // Runs on every creation, recreation included, so travelIds comes from getStepIds again
        // rather than from the saved state.
        travelIds = TravelerUtils.getStepIds(travelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fr_list_step, container, false);
        LinearLayout base = (LinearLayout) root.findViewById(R.id.base);

        // On recreation the child fragment manager restores the cards and reattaches them to
        // containers with matching ids, so only the empty containers are rebuilt here.
        if (savedInstanceState != null) {
            for (long id : travelIds != null ? travelIds : new long[0]) {
                LinearLayout stepLayout = createStepLayout(id);
                base.addView(stepLayout);
            }
        }
        else {
            if (travelIds != null && travelIds.length > 0) 
            {
                // All cards go into one transaction, committed after each container is already in
                // the view tree.
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                for (long id : travelIds) {
                    StepCardFragment stepFrg = newStepFragment(id);

                    LinearLayout stepLayout = createStepLayout(id);

                    base.addView(stepLayout);

                    ft.add(stepLayout.getId(), stepFrg, Long.toString(id));
                }
                ft.commit();
            }
            else{
                Toast.makeText(getContext(), R.string.textEmptyTravel, Toast.LENGTH_LONG).show();
            }
        }
        
        return root;
    }
    
    
    public final LinearLayout createStepLayout(long id) {
        
        LinearLayout lnr = new LinearLayout(getContext());
        lnr.setOrientation(LinearLayout.VERTICAL);
        lnr.setTag(id);
        //For transaction replace we need id on container
        lnr.setId(((int)id) + 7273600);

        return lnr;
    }
    
    @Override
    public void onAttachFragment(Fragment childFragment) {
    }
    
    @Override
    public void onResume(){
        // Runs before super.onResume; the card is tagged with its step id as a string, like those
        // added in onCreateView, so onStepDelete can find it.
        if (pendingStepId > 0) {
            StepCardFragment stepFrg = newStepFragment(pendingStepId);
            LinearLayout stepLayout = createStepLayout(pendingStepId);

            //Get host layout
            LinearLayout base = (LinearLayout) getView().findViewById(R.id.base);
            base.addView(stepLayout);
            
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            
            ft.add(stepLayout.getId(), stepFrg, Long.toString(pendingStepId));
            
            ft.commit();
            
            pendingStepId = 0;
        }
        super.onResume();
    }
    
    @Override
    public void onPause(){
        super.onPause();
    }
    
    
    @Override
    public void onStepDelete(long id) {
        // Does nothing once the fragment is detached; the card is found by the tag it was added
        // with.
        if (isAdded()) 
        {
            FragmentManager tm = getChildFragmentManager();
            FragmentTransaction ft = tm.beginTransaction();
            
            ft.remove(tm.findFragmentByTag(Long.toString(id)));
            ft.commit();
            
            FragmentActivity host = TravelStepsFragment.this.getActivity();
            if (host != null){
                if (host instanceof ActListSteps) {
                    ActListSteps actListStep = (ActListSteps) host;
                    
                    if (actListStep.deletedStepIds == null)
                        actListStep.deletedStepIds = new ArrayList<Long>();
                    
                    // The list is created on the first deletion and then collects every deleted id
                    // while the activity keeps it.
                    actListStep.deletedStepIds.add(id);

                    // stepIds already holds the steps added on this screen, so when the deleted
                    // ids match its length every step is gone and deleting the whole travel is
                    // offered.
                    int delCount = actListStep.deletedStepIds.size();
                    if ( delCount == actListStep.stepIds.length)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(actListStep);
                        builder.setTitle(R.string.alertDelTravelConfirm);
                        builder.setMessage(R.string.alertDelTravelMess);
                        builder.setPositiveButton(android.R.string.ok, 
                            new DeleteConfirmListener(actListStep));
                        builder.setNegativeButton(android.R.string.cancel, 
                            new CancelListener(actListStep));
                        builder.show();
                    }
                    //Also mark actListStep PAGE_CREATED
                    if (actListStep.pagerAdapter != null) 
                    {
                        // Page 1 is marked stale, the adapter notified and the timeline cache
                        // cleared, so views built from the old steps are rebuilt.
                        actListStep.pagerAdapter.markPageStale(1);
                        actListStep.pagerAdapter.notifyDataSetChanged();
                    }
                    Timeline.clearCache();
                    // In two-panel mode with no pager, the right slot gets a new TimelineFragment
                    // for the travel, given the deleted step ids as an array.
                    if (actListStep.pagerAdapter == null && ActListSteps.twoPanelMode)
                        actListStep.replaceSlot(R.id.rightSlot, TimelineFragment.newInstance(actListStep.travelId,
                                syveno.com.traveler.Traveler.toLongArray(actListStep.deletedStepIds)));
                }
            }
        }
    }
    
    @Override 
    public void onDetach(){ 
        super.onDetach();
    }
    @Override 
    public void onStart(){ 
        super.onStart();
    }
    @Override 
    public void onStop() { 
        super.onStop();
    }
    
    
}
