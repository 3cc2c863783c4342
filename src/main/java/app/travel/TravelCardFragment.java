/*
 * Shows one travel as a small card with its name, begin and end times, duration, time remaining
 * until the begin, and a background color chosen by stage. A tap tells the hosting activity which
 * travel was chosen; a long press highlights the card and opens an action mode whose menu either
 * deletes the travel after confirmation or renames it. The action mode and the selected card are
 * kept in static fields, so every card shares a single selection, and ending the mode restores the
 * card's color from the stage stored in its tag. Arguments must come through newInstance, because
 * onCreate reads them back by key.
 */
package app.travel;

import app.alarm.AlarmRecord;

import zenvivik.IAlService;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

/**
 * Travel card
 *
 *  Components
 *  ----------
 *   -  selection context menu
 */
public class TravelCardFragment extends Fragment
        implements View.OnClickListener
{

    /**
     * Database id of the travel; used to report selection, to delete its alarms, attachments and
     * record, and to save a rename.
     */
    public long travelId;
    public String travelName;
    public long beginTime;
    public long endTime;
    public String beginTimezone;
    public String endTimezone;
    /**
     * Static so that one action mode exists across all travel cards; a new long press finishes the
     * previous one first.
     */
    public static ActionMode actionMode;
    /**
     * Card whose background was highlighted for the current action mode; cleared when the mode
     * ends.
     */
    public static View selectedView;
    /**
     * Resolved in onCreateView and applied on long press.
     */
    public int highlightColor;
    /**
     * Set in onAttach from the hosting context.
     */
    public TravelSelectListener listener;


    /**
     * Creates instance of fragment
     *
     * @param name  Travel name
     * @param begin     begin time
     * @param end       end time
     * @param id        database record id of travel
     * @param beginTimezone    time zone of begin of travel
     * @param endTimezone      time zone of end of travel
     * @return fragment instance
     */
    public static TravelCardFragment newInstance(String name, long begin, String beginTimezone
      , long end, String endTimezone, long id) {
        TravelCardFragment fragment = new TravelCardFragment();
        // These keys must match the ones read back in onCreate, or the fields come back empty.
        Bundle args = new Bundle();
        args.putString("Name", name);
        args.putLong("Begin", begin);
        args.putLong("End", end);
        args.putLong("Id", id);
        args.putString("BegTZ", beginTimezone);
        args.putString("EndTZ", endTimezone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built without newInstance, getArguments returns null and the reads
        // below throw NullPointerException.
        Bundle args = getArguments();
        travelName = args.getString("Name");
        travelId = args.getLong("Id");
        beginTimezone = args.getString("BegTZ");
        endTimezone = args.getString("EndTZ");
        beginTime = args.getLong("Begin");
        endTime = args.getLong("End");
    }

    /**
     * Inflate layout and initialize controls
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smal_card, container, false);

        // Each end of the travel is formatted in its own time zone.
        String start = Traveler.formatDateTime(beginTime, beginTimezone, 3, 0);
        String end = Traveler.formatDateTime(endTime, endTimezone, 3, 0);
        TextView tvTravelName = view.findViewById(R.id.TravelName);
        tvTravelName.setText(travelName);
        ((TextView) view.findViewById(R.id.timeFrom)).setText(start);
        ((TextView) view.findViewById(R.id.timeTo)).setText(end);
        String duration = Traveler.formatDuration(endTime - beginTime);
        TextView durationView = view.findViewById(R.id.tvDuration);
        durationView.setText(duration);

        CardView scv = (CardView) view;
        // The stage status decides the background and is stored in the card's tag so the color can
        // be restored later.
        applyCardColor(scv,Traveler.getStageStatus(beginTime, beginTimezone, endTime, endTimezone));
        String timeToGo = Traveler.formatRemainingTime(beginTime, beginTimezone);
        TextView timeLabelView = view.findViewById(R.id.timeLabel);
        View timeLabelCaptionView = view.findViewById(R.id.tvTimeLabelCap);
        // When the formatter returns empty text, the caption is made INVISIBLE, which keeps its
        // layout space, and the label shows empty text.
        if (timeToGo.isEmpty()) {
            timeLabelCaptionView.setVisibility(View.INVISIBLE);
            timeToGo = "";
        } else {
                timeLabelCaptionView.setVisibility(View.VISIBLE);
        }
        timeLabelView.setText(timeToGo);
        // Clicks and long clicks are taken on the inner layout, whose parent is expected to be the
        // card that gets highlighted.
        view.findViewById(R.id.sCardRL).setOnClickListener(this);
        highlightColor = Traveler.getColorCompat(getContext(),R.color.card_highlighted);
        view.findViewById(R.id.sCardRL).setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Finishing an open mode lets onDestroyActionMode restore the earlier card's color
                // and clear selectedView before this card is recorded.
                if (actionMode != null) {
                    actionMode.finish();
                }
                v.setSelected(true);
                ViewParent vp = v.getParent();
                if (vp instanceof CardView) {
                    ((CardView) vp).setCardBackgroundColor(highlightColor);
                }
                selectedView = (View) vp;
                actionMode = getActivity().startActionMode(actionModeCallback);
                return true;
            }
        });
        return view;
    }

    /* CALLBACK INTERFACES */

    /**
     * This listener must be implemented in context
     * It is called from onClick on the travel card
     */
    public interface TravelSelectListener {
        /**
         * Handle travel selection
         *
         * @param tid        unique identifier of travel chosen
         */
        void onTravelSelected(long tid);
    }

    @Override
    public void onClick(View v) {
        // Reloads the home city list from preferences, replacing what was held, before the
        // selection is passed on.
        HomeLocation hl = HomeLocation.getInstance();
        Objects.requireNonNull(hl);
        hl.homeCities.clear();
        hl.loadPreferences();
        // A tap also ends any open selection mode, which restores the highlighted card.
        if (actionMode != null) {
            actionMode.finish();
        }
        if (null != listener) {
            listener.onTravelSelected(travelId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TravelSelectListener fails here with a ClassCastException
        // naming the context.
        try {
            listener = (TravelSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onSelectTravelListener");
        }
    }

    /* Processing for selection */

    public final void applyCardColor(CardView scv, int stageStatus) {
        // Stage -1 gets the past background, 0 the present background and 1 white; any other value
        // leaves the color unchanged. For example, a status of 0 paints the present color and tags
        // the card with 0.
        switch(stageStatus) {
            case -1:
                scv.setCardBackgroundColor(Traveler.getColorCompat(getContext(), R.color.cardview_event_past_background));
                break;
            case 1:
                scv.setCardBackgroundColor(Traveler.getColorCompat(getContext(), android.R.color.white));
                break;
            case 0:
                scv.setCardBackgroundColor(Traveler.getColorCompat(getContext(), R.color.cardview_event_present_background));
                break;
            default:
        }
        // The tag is set for every status and is read back as an Integer by onDestroyActionMode to
        // undo the highlight.
        scv.setTag(stageStatus);
    }
    /**
     * Long click action processing callback
     */

    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.smal_card, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            AlertDialog.Builder alert;
            switch (item.getItemId()) {
                // Delete asks for confirmation; the action mode is finished right after the dialog
                // is shown, so the highlight is gone while the dialog is open.
                case R.id.menuDelete:
                    alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(R.string.alertDelConfirm);
                    alert.setMessage(R.string.alertDelMess);
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        /**
                         * This method will be invoked when a button in the dialog is clicked.
                         *
                         * @param dialog The dialog that received the click.
                         * @param which  The button that was clicked (e.g.
                         *               {@link DialogInterface#BUTTON1}) or the position
                         */
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // On OK, the card is removed from its manager, then the travel's
                            // alarms, its attachment rows and finally the travel record are
                            // deleted.
                            FragmentManager manager = getParentFragmentManager();
                            Objects.requireNonNull(manager);
                            FragmentTransaction ft = manager.beginTransaction();
                            ft.remove(TravelCardFragment.this);
                            ft.commit();
                            // Alarm ids are picked out of the full alarm list by this travel id.
                            long[] alarms = AlarmRecord.getIdsByTravel(IAlService.getAllAlarms(getContext()), travelId, null);
                            IAlService.deleteAlarms(getContext(), alarms);
                            long id = travelId;
                            TravelerUtils.getStepsDb().delete("attachments", "travel_id=" + id, null);
                            TravelerUtils.deleteTravel(travelId);

                        }
                    });
                    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog; nothing is deleted.
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    mode.finish();
                    break;
                case R.id.menuRename:
                    alert = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Inflated with a null parent because the dialog supplies its own container.
                    @SuppressLint("InflateParams") final View renameView = inflater.inflate(R.layout.dialog_rename_travel, null);
                    EditText newNameEditText = renameView.findViewById(R.id.etNewTravelName);
                    newNameEditText.setText(travelName);
                    alert.setView(renameView);
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            EditText newNameEditText = renameView.findViewById(R.id.etNewTravelName);
                            String newTravelName = newNameEditText.getText().toString();
                            // The field, the card's label and the stored record are all updated
                            // with the same text.
                            travelName = newTravelName;
                            TextView travelNameTextView = getView().findViewById(R.id.TravelName);
                            travelNameTextView.setText(newTravelName);
                            // Only the name and the id carry values; the other arguments are
                            // passed as -1 and null.
                            TravelerUtils.saveTravel(newTravelName, -1L, null, -1L, null, travelId);

                        }
                    });
                    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    mode.finish();
                    break;
                default:
                    // Unknown items end the mode and report the click as not handled.
                    mode.finish();
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first, so a later long press does not try to finish this ended mode.
            actionMode = null;
            if (null != selectedView) {
                selectedView.setSelected(false);
                if (selectedView instanceof CardView) {
                    // Restores the background from the stage status that applyCardColor stored in
                    // the tag.
                    applyCardColor((CardView) selectedView, (Integer) selectedView.getTag());
                }
                selectedView = null;
            }
        }
    };
}
