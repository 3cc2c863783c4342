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

import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.R$drawable;

import app.timeline.Timeline;
import syveno.com.traveler.ActListSteps;
import syveno.com.traveler.R;

/**
 * Shows one card fragment per step of a travel, each placed in its own container layout inside
 * R.id.base.
 */
public class TravelStepsFragment extends Fragment implements StepCardFragment.StepDeleteListener {

    public long travelId;
    public long[] travelIds;
    public long pendingStepId;
    
    /**
     * Stores the travel id in a Bundle under "TravelId", the same key N reads back.
     */
    public static TravelStepsFragment newInstance(long travelId) {
        TravelStepsFragment fragment = new TravelStepsFragment();
        Bundle args = new Bundle();
        args.putLong("TravelId", travelId);
        fragment.v0(args);
        return fragment;
    }

    /**
     * The click listener is set only when the host implements StepCardFragment.StepClickListener;
     * otherwise the card has none.
     */
    public final StepCardFragment newStepFragment(long stepId)
    {
        StepCardFragment stepFrag = new StepCardFragment();
        Bundle stepArgs = new Bundle();
        stepArgs.putLong("StepID", stepId);
        stepFrag.v0(stepArgs);

        c.l.a.e_2 host = TravelStepsFragment.this.d();
        if (host instanceof StepCardFragment.StepClickListener){
            stepFrag.stepClickListener = (StepCardFragment.StepClickListener) host;
        }

        return stepFrag;
    }

    @Override
    public void K(Context context) {
        super.K(context);
    }

    @Override
    public void N(Bundle savedInstanceState) {
        super.N(savedInstanceState);

        // Without arguments travelId keeps its current value, 0 on a new instance. With arguments
        // but no "TravelId" key it becomes -1.
        if (this.h != null)
            travelId = this.h.getLong("TravelId", -1);

        travelIds = R$drawable.E(travelId);
    }

    @Override
    public View R(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fr_list_step, container, false);
        LinearLayout base = (LinearLayout) root.findViewById(R.id.base);

        // On restore only the containers are rebuilt and no transaction runs. Their ids come from
        // the same travelIds, so each matches the id its card was first added under.
        if (savedInstanceState != null) {
            for (long id : travelIds) {
                LinearLayout stepLayout = createTravelLayout(id);
                base.addView(stepLayout);
            }
        }
        else {
            if (travelIds != null && travelIds.length > 0) 
            {
                c.l.a.k_2 fm = (c.l.a.k_2) j();
                c.l.a.a_2 ft = new c.l.a.a_2(fm);
                for (long id : travelIds) {
                    StepCardFragment stepFrg = newStepFragment(id);

                    LinearLayout stepLayout = createTravelLayout(id);

                    base.addView(stepLayout);

                    // The tag is the step id as a string; onStepDelete finds the card by this same
                    // tag.
                    ft.e(stepLayout.getId(), stepFrg, Long.toString(id), 1);
                }
                ft.d();
            }
            else{
                // No steps: only a toast is shown, and base stays empty.
                Toast.makeText(k(), R.string.textEmptyTravel, Toast.LENGTH_LONG).show();
            }
        }
        
        return root;
    }
    
    
    /**
     * Container id is the step id cast to int plus 7273600, so step 42 gets 7273642. Ids differing
     * by a multiple of 2^32 map to the same container id.
     */
    public final LinearLayout createTravelLayout(long id) {
        
        LinearLayout lnr = new LinearLayout(k());
        lnr.setOrientation(LinearLayout.VERTICAL);
        lnr.setTag(id);
        //For transaction replace we need id on container
        lnr.setId(((int)id) + 7273600);

        return lnr;
    }
    
    @Override
    public void L(Fragment childFragment) {
    }
    
    @Override
    public void h0(){
        // A positive pendingStepId means one card still has to be added. It is reset to 0
        // afterwards, so the card is added only once.
        if (pendingStepId > 0) {
            StepCardFragment stepFrg = newStepFragment(pendingStepId);
            LinearLayout stepLayout = createTravelLayout(pendingStepId);

            //Get host layout
            LinearLayout base = (LinearLayout) I.findViewById(R.id.base);
            base.addView(stepLayout);
            
            c.l.a.k_2 fm = (c.l.a.k_2) j();
            c.l.a.a_2 ft = new c.l.a.a_2(fm);
            
            ft.e(stepLayout.getId(), stepFrg, Long.toString(pendingStepId), 1);
            
            ft.d();
            
            pendingStepId = 0;
        }
        G = true;
    }
    
    @Override
    public void c0(){
        G = true;
    }
    
    
    @Override
    public void onStepDelete(long id) {
        if (E()) 
        {
            c.l.a.j_2 tm = j();
            c.l.a.k_2 fm = (c.l.a.k_2) tm;
            c.l.a.a_2 ft = new c.l.a.a_2(fm);
            
            // Looks the card up by the tag it was added with, the step id as a string.
            ft.f(tm.b(Long.toString(id)));
            ft.d();
            
            c.l.a.e_2 host = TravelStepsFragment.this.d();
            if (host != null){
                if (host instanceof ActListSteps) {
                    ActListSteps actListStep = (ActListSteps) host;
                    
                    // Deleted ids build up in the host's list, which is created on the first
                    // delete.
                    if (actListStep.pendingStepIds == null)
                        actListStep.pendingStepIds = new ArrayList<Long>();
                    
                    actListStep.pendingStepIds.add(id);

                    // Deletions are the list size minus updateCount. With 5 ids, updateCount 2 and
                    // 3 steps, delCount is 3, every step is gone, and deleting the whole travel is
                    // offered.
                    int delCount = actListStep.pendingStepIds.size() - actListStep.updateCount;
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
                        actListStep.pagerAdapter.markPageCreated(1);
                        actListStep.pagerAdapter.h();
                    }
                    Timeline.clearCache();
                }
            }
        }
    }
    
    @Override 
    public void U(){ 
        G = true;
    }
    @Override 
    public void j0(){ 
        G = true;
    }
    @Override 
    public void k0() { 
        G = true;
    }
    
    
}
