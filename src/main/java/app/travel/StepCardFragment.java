package app.travel;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.attachment.Attachments;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

/**
 * This fragment is used to render a single step as a card-like view.
 */
public class StepCardFragment
// ----------------------------------------------------------------------------
        extends Fragment
        implements View.OnClickListener {
    //
    public RowTable stepTable;
    /**
     * Read from the "StepID" argument in onCreate. It also suffixes the broadcast action, so each card
     * only hears its own step's alarms.
     */
    public long stepId;
    /**
     * Taken from the departure and arrival DateTime fields and passed to AlarmManager.RTC, so they
     * are read as wall-clock milliseconds. endTime stays 0 when there is no arrival point.
     */
    public long startTime, endTime;
    public int highlightColor;
    //
    public IntentFilter stepEventFilter;
    /**
     * Kept so onDestroyView can cancel them. Both carry the same step action and differ only by request code
     * (2 and 1), which keeps them distinct PendingIntents.
     */
    public PendingIntent outAlarmIntent, inAlarmIntent;
    //
    public Attachments attachments;
    //
    public String inTimezone, outTimezone;
    //
    public Disposable subscription;
    // Used for highlighting selected view
    public static View selectedView;
    /**
     * Static and shared by all cards, so a long press on any card finishes the previous card's
     * mode and clears its highlight.
     */
    public static ActionMode actionMode;
    // Timer for updating stage duration counter:
    public static Observable minuteTicker = null;

    // Callback to receive tapped step id
    public interface StepClickListener {
        void onStepSelected(long stepID);
    }

    /**
     * Set in onAttach from the host. It stays null when there is no host, so onClick checks it first.
     */
    public StepClickListener stepClickListener;

    public interface StepDeleteListener {
        void onStepDelete(long rowID);
    }
    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared again in onDetach.
     */
    public StepDeleteListener deleteListener;

    /**
     * Callback for listening to step click act.
     *
     * @param ctx - Context
     */
    @Override
    public void onAttach(Context ctx) {
    // ------------------------------------------------------------------------
        super.onAttach(ctx);
        // If this is embedded within a parent fragment, the parent is the "listener"
        Fragment p = getParentFragment();
        // Only a parent fragment can supply delete handling. A card placed directly in an activity
        // keeps deleteListener null.
        if (p != null && p instanceof StepDeleteListener)
            this.deleteListener = (StepDeleteListener) p;

        // Cast the object implementing interface through the host activity
        try {
            // A host that does not implement StepClickListener fails here with a descriptive
            // ClassCastException. With no host the listener simply stays null.
            this.stepClickListener = (StepClickListener) getHost();
        } catch (ClassCastException e) {
            throw new ClassCastException("Host Activity must implement ClickOnStepCardListener");
        }
    }

    /**
     * Called by the system to create the fragment.
     *
     * @param savedInstanceState - saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ----------------------------------------------------------------------------
        super.onCreate(savedInstanceState);

        // Extract step Id from the arguments
        this.stepTable = TravelerUtils.loadViewStructure("NewStep", -1, this.stepId = getArguments().getLong("StepID"));

        // The action must match the Intents built for the alarms in onCreateView. For example, step 42 gives
        // "Traveler.StepEvent42".
        this.stepEventFilter = new IntentFilter();
        this.stepEventFilter.addAction(new StringBuilder("Traveler.StepEvent").append(this.stepId).toString());

        this.attachments = Attachments.loadForStep(-1, this.stepId);
        }

    /*
     * Callbacks for inflating card-like view for the step
     */

    /**
     * This one is for inflating the card
     *
     * @param inflater layout inflater
     * @param container parent view group
     * @param savedInstanceState - saved state
     * @return inflated View resource
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ----------------------------------------------------------------------------
        // Composing card
        View v = inflater.inflate(R.layout.step_card, container, false);
        // Set handler for tapping card
        View cardLayout = v.findViewById(R.id.stepCardLayout);
        // A plain tap reports the step through onClick. The long press is wired separately below.
        cardLayout.setOnClickListener(this);
        int stepType = this.stepTable.stepType;

        // Set a real icon:
        int imageRes = android.R.drawable.ic_lock_lock;
        ImageView iv = v.findViewById(R.id.imageView);
        // Types outside 1..8 keep the generic lock icon.
        if (stepType >= 1 && stepType <= 8) {
            switch (stepType) {
                case 1:
                    imageRes = R.drawable.ic_flight;
                    break;
                case 2:
                    imageRes = R.drawable.ic_transit;
                    break;
                case 3:
                    imageRes = R.drawable.ic_bus;
                    break;
                case 4:
                    imageRes = R.drawable.ic_car;
                    break;
                case 5:
                    imageRes = R.drawable.ic_ferry;
                    break;
                case 6:
                    imageRes = R.drawable.ic_hotel;
                    break;
                case 7:
                    imageRes = R.drawable.ic_meeting;
                    break;
                case 8:
                    imageRes = R.drawable.ic_note;
                    break;
            }
        }
        iv.setImageResource(imageRes);

        // Show ie. Move Id, if not empty (which is valid for some transportations):
        showField(v, "move_id", R.id.capMoveId, R.id.tvMoveId);
        // Show may be empty notes
        showField(v, "note", R.id.capNote, R.id.tvNote);

        // Filled by buildDataPoint as a side effect. Their time zones and alarm flags are used
        // further down and by updateState.
        Coordinate outCoord = new Coordinate(), inCoord = new Coordinate();
        // ----------------------------------------------------------------------------
        // Composing fields available _anywhere_ and _always_ (for all steps)
        // - date and time of the stage departure & arrival:
        int outColIndex = this.stepTable.indexOfField("d4Coord_out");
        // The field value is parsed with Integer.valueOf, so a null or non-numeric value throws
        // NumberFormatException.
        RowTable placeTable = Traveler.buildDataPoint(this.stepTable.stepType,
                                                      Integer.valueOf(this.stepTable.rows[outColIndex].value),
                                                      outCoord);
        // Keep outgoing coordinate:
        this.outTimezone = outCoord.timezone;
        View tv = v.findViewById(R.id.cap4dCoord_Out);
        ((TextView) tv).setText(this.stepTable.rows[outColIndex].label);
        int placeIndex = placeTable.indexOfField("Place");
        String place = placeTable.rows[placeIndex].value;

        tv = v.findViewById(R.id.ivOutAlarm);
        // INVISIBLE keeps the icon's space in the row, unlike GONE.
        tv.setVisibility(outCoord.alarm > 0 ? View.VISIBLE : View.INVISIBLE);
        // This could be empty
        String lPlace = null;
        RowTable inTable = null;
        // Only an index above 0 counts as an arrival column. Otherwise the card shows only the
        // departure place and hides the arrival widgets.
        outColIndex = this.stepTable.indexOfField("d4Coord_in");
        if (outColIndex > 0) {
            inTable = Traveler.buildDataPoint(this.stepTable.stepType,
                                              Integer.valueOf(this.stepTable.rows[outColIndex].value),
                                              inCoord);
            tv = v.findViewById(R.id.cap4dCoordIn);
            ((TextView) tv).setText(this.stepTable.rows[outColIndex].label);
            // Show the alarm icon if an alarm is set
            tv = v.findViewById(R.id.ivInAlarm);
            tv.setVisibility(inCoord.alarm > 0 ? View.VISIBLE : View.INVISIBLE);

            placeIndex = inTable.indexOfField("Place");
            lPlace = inTable.rows[placeIndex].value;
            // When both ends share a place it is shown once. Otherwise both are shown, e.g. "Lyon
            // -> Nice".
            if (place.equals(lPlace) || lPlace == null) {
                tv = v.findViewById(R.id.tvFromTo);
                ((TextView) tv).setText(place);
            } else {
                tv = v.findViewById(R.id.tvFromTo);
                ((TextView) tv).setText(new StringBuilder(place).append(" -> ").append(lPlace).toString());
            }
        } else {
            tv = v.findViewById(R.id.tvFromTo);
            ((TextView) tv).setText(place);

            tv = v.findViewById(R.id.cap4dCoordIn);
            tv.setVisibility(View.GONE);
            tv = v.findViewById(R.id.ivInAlarm);
            tv.setVisibility(View.GONE);
        }

        // District and terminal come from the departure point only. A null or empty value hides
        // both the caption and the value.
        int distrIndex = placeTable.indexOfField("Distr");
        RowTable distrTable = placeTable;
        if (distrTable.rows[distrIndex].value != null && !distrTable.rows[distrIndex].value.isEmpty()) {
            tv = v.findViewById(R.id.capDistr);
            ((TextView) tv).setText(distrTable.rows[distrIndex].label);
            tv = v.findViewById(R.id.tvDistr);
            ((TextView) tv).setText(distrTable.rows[distrIndex].value);
        } else {
            tv = v.findViewById(R.id.capDistr);
            tv.setVisibility(View.GONE);
            tv = v.findViewById(R.id.tvDistr);
            tv.setVisibility(View.GONE);
        }
        int terminalIndex = placeTable.indexOfField("Terminal");
        RowTable terminalTable = placeTable;
        if (terminalTable.rows[terminalIndex].value != null && !terminalTable.rows[terminalIndex].value.isEmpty()) {
            tv = v.findViewById(R.id.capTerm);
            ((TextView) tv).setText(terminalTable.rows[terminalIndex].label);
            tv = v.findViewById(R.id.tvTerminal);
            ((TextView) tv).setText(terminalTable.rows[terminalIndex].value);
        } else {
            tv = v.findViewById(R.id.capTerm);
            tv.setVisibility(View.GONE);
            tv = v.findViewById(R.id.tvTerminal);
            tv.setVisibility(View.GONE);
        }

        // DateTime
        int dTIndex = placeTable.indexOfField("DateTime");
        // startTime comes from the departure DateTime and is formatted in the departure time zone
        // kept in outCoord.
        this.startTime = Long.valueOf(placeTable.rows[dTIndex].value);
        String dTime = Traveler.formatDateTime(Long.valueOf(placeTable.rows[dTIndex].value), outCoord.timezone,
                                                   3, 0);
        tv = v.findViewById(R.id.tv4dOut);
        ((TextView) tv).setText(dTime);
        // Reset on every view build. A step with no arrival then gives a negative duration, which
        // hides the duration field.
        this.endTime = 0;
        if (inTable != null) {
            dTIndex = inTable.indexOfField("DateTime");
            this.endTime = Long.valueOf(inTable.rows[dTIndex].value);
            dTime = Traveler.formatDateTime(Long.valueOf(inTable.rows[dTIndex].value), inCoord.timezone,
                    3, 0);
            tv = v.findViewById(R.id.tv4dIn);
            ((TextView) tv).setText(dTime);

            // To be used in count down timer
            this.inTimezone = inCoord.timezone;
        } else {
            tv = v.findViewById(R.id.tv4dIn);
            tv.setVisibility(View.GONE);
        }

        // Example: start 1000, end 3601000 gives r = 3600000, which is shown. With endTime 0, r is
        // negative and the field is hidden.
        long r = this.endTime - this.startTime;
        // With this measure we can decide if "elapsed stage time" can be drawn
        tv = v.findViewById(R.id.tvDuration);
        if (r > 0) {
            ((TextView)tv).setText(Traveler.formatDuration(r));
        } else
            tv.setVisibility(View.INVISIBLE);
        // ----------------------------------------------------------------------------
        // Show the state icon
        int cc = updateState(v);
        // No alarm is set for status -1 (the past colour in updateState). A positive status also
        // schedules a second alarm on startTime.
        if (cc >= 0) {
            // Request code 2 keeps this distinct from code 1 with the same action. An existing
            // matching PendingIntent is reused.
            this.outAlarmIntent = PendingIntent.getBroadcast(this.getContext(), 2,
                                                             new Intent(new StringBuilder("Traveler.StepEvent")
                                                                                .append(this.stepId)
                                                                                .toString()),
                                                             PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) this.getContext().getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device. The step broadcast reaches alarmReceiver, which
            // refreshes the card state.
            alarmManager.set(AlarmManager.RTC,
                             this.endTime + 2 * 16,
                             this.outAlarmIntent);
            if (cc > 0) {
                this.inAlarmIntent = PendingIntent.getBroadcast(this.getContext(), 1,
                                                                new Intent(new StringBuilder("Traveler.StepEvent")
                                                                                   .append(this.stepId)
                                                                                   .toString()),
                                                                PendingIntent.FLAG_IMMUTABLE);
                alarmManager.set(AlarmManager.RTC,
                                this.startTime + 16,
                                this.inAlarmIntent);
            }
        }

        // Show status:
        if (cc == 0) {
            // The remaining-time row is only revealed while the stage is in progress (status 0).
            tv = v.findViewById(R.id.time2go);
            tv.setVisibility(View.VISIBLE);
            tv = v.findViewById(R.id.t2g);
            ((TextView)tv).setText(Traveler.formatRemainingTime(this.endTime, this.inTimezone));
        }

        // ATTACHES: Web, Email, Tel
        showField(v, "Web", 0, R.id.tvWWW);
        // Web and Email pass 0 as the caption id, so showField only fills their value views.
        showField(v, "Email", 0, R.id.tvEmail);
        showField(v, "Tel", R.id.tvCapTel, R.id.tvTel);

        // Read once here so the long-press handler can use it without asking for a context.
        this.highlightColor = Traveler.getColorCompat(getContext(), R.color.card_highlighted);

        v.findViewById(R.id.stepCardLayout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Finishing any open mode runs onDestroyActionMode, which clears the old selection
                // before this card is marked.
                if (StepCardFragment.actionMode != null) {
                    StepCardFragment.actionMode.finish();
                }
                // Set selected
                v.setSelected(true);
                // Reset previously selected if set
                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.TRANSPARENT);
                    selectedView.setSelected(false);
                }
                // Mark as selected
                v.setBackgroundColor(highlightColor);
                // Static, so the next long press on any card can clear this highlight.
                selectedView = v;

                // Start the context action mode
                actionMode = getActivity().startActionMode(actionModeCallback);

                // Event consumed
                return true;
            }
        });

        // If we have attachments lets show the attach box
        final ArrayList<Attachments.Attachment> attaches = this.attachments.attachments;
        if (attaches.size() > 0) {
            FlexboxLayout fbLayout = cardLayout.findViewById(R.id.fbBoxAttach);
            fbLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < attaches.size(); i++) {
                TextView label = new TextView(getContext());
                // Label ids are the attachment index plus one, e.g. the third attachment gets id
                // 3.
                label.setId(i + 1);
                label.setText(attaches.get(i).getDisplayName());
                label.setClickable(true);
                label.setCompoundDrawablesWithIntrinsicBounds(0, attaches.get(i).getIconRes(), 0, 0);
                label.setOnClickListener(new AttachmentClickListener(this));
                fbLayout.addView(label);
            }
        }

        return v;
    }

    /**
     * Cancels any alarms scheduled in onCreateView, so they don't fire for this card after this point.
     */
    @Override
    public void onDestroyView() {
        // ----------------------------------------------------------------------------
        // Cancel pending step alarms
        if (this.outAlarmIntent != null || this.inAlarmIntent != null) {
            AlarmManager m = (AlarmManager) this.getContext().getSystemService(Context.ALARM_SERVICE);
            if (this.outAlarmIntent != null)
                m.cancel(this.outAlarmIntent);
            if (this.inAlarmIntent != null)
                m.cancel(this.inAlarmIntent);
        }

        super.onDestroyView();
    }

    /*
     * Release the delete listener
     */
    @Override
    public void onDetach() {
    // ---------------------------------------------------------------------
        super.onDetach();
        // Drops the parent reference taken in onAttach.
        this.deleteListener = null;
    }

    @Override
    public void onPause() {
        // Pairs with onResume. unregisterReceiver throws IllegalArgumentException if the receiver
        // was not registered there first.
        super.onPause();
        // ---------------------------------------------------------------------
        // Stop the running timer subscription
        if (this.subscription != null && !this.subscription.isDisposed())
            this.subscription.dispose();

        // Stop listening to step alarms
        getContext().unregisterReceiver(this.alarmReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listen to step alarms
        ContextCompat.registerReceiver(getContext(), this.alarmReceiver, this.stepEventFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        View contextView = getView();
        // Recomputed on each call, since time has passed since the view was built.
        int state = updateState(contextView);

        // Only while the stage is in progress:
        if (state == 0) {
            // Build a repeating one-minute timer and subscribe to it
            if (StepCardFragment.minuteTicker == null) {
                // The ticker is static and built once, so later cards reuse it. Each card still
                // keeps its own subscription.
                Integer tick = 1;
                Observable<Integer> single = Observable.just(tick);
                TimeUnit unit = TimeUnit.MINUTES;
                Scheduler scheduler = Schedulers.computation();
                Observable<Integer> delayed = single.delay(1L, unit, scheduler);
                minuteTicker = delayed.repeat();
            }

            // Kept so onPause can stop it.
            this.subscription = minuteTicker.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TimeUpdateListener(this, contextView));
        }
    }

    /*
     * Show the stage status icon and card colour
     */
    public final int updateState(View rootView) {
    // --------------------------------------------------------------------------------------------
        ImageView iv = rootView.findViewById(R.id.ivState);
        // rootView must be the CardView itself, or the casts below throw ClassCastException. Other
        // statuses leave the icon and colour unchanged.
        int cc = Traveler.getStageStatus(this.startTime,
                                               outTimezone,
                                               this.endTime, inTimezone);
        switch (cc) {
            case -1:
                iv.setImageResource(R.drawable.tick_white);
                ((CardView) rootView)
                        .setCardBackgroundColor(Traveler.getColorCompat(getContext(), R.color.cardview_event_past_background));
                break;
            case 0:
                iv.setImageResource(R.drawable.light_bulb);
                ((CardView) rootView)
                        .setCardBackgroundColor(Traveler.getColorCompat(getContext(), R.color.cardview_event_present_background));
                break;
            default:
                break;
        }

        return cc;
    }

    /**
     * Helper for partial composing card fields
     */
    public final boolean showField(View rootView, String columnName, int idCap, int idVal) {
        // --------------------------------------------------------------------------------------------
        boolean result = false;
        boolean hasValue = false;
        String columnValue = null;
        // A negative index and a null or empty value both count as no value, and the value view is
        // then hidden.
        int pos = stepTable.indexOfField(columnName);
        if ((pos >= 0 && pos < this.stepTable.rows.length)
                && stepTable.rows[pos].value != null && !stepTable.rows[pos].value.isEmpty()
        ) {
            columnValue = this.stepTable.rows[pos].value;
            hasValue = true;
        }

        View tv = rootView.findViewById(idVal);
        if (tv != null) {
            if (hasValue) {
                ((TextView)tv).setText(columnValue);
                result = true;
            } else
                tv.setVisibility(View.GONE);
        }

        // Returns true only when the value was set and any caption view present got its caption. A
        // caption id of 0 hides it and returns false.
        tv = rootView.findViewById(idCap);
        if (tv != null) {
            if (result && idCap != 0)
                ((TextView)tv).setText(this.stepTable.rows[pos].label);
            else {
                tv.setVisibility(View.GONE);
                return false;
            }
        }

        return result;
    }

    /**
     * Handling tap event to pass the clicked step to receiver
     * @param v - tapped view
     */
    @Override
    public void onClick(View v) {
    // ------------------------------------------------------------------------
        if (stepClickListener != null)
            stepClickListener.onStepSelected(this.stepId);

        // A plain tap also closes any open contextual mode, which clears the highlight.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.step_card_item_geo_start, menu);

            // Types 6 and 7 (the hotel and meeting icons above) get no finish-location item.
            int transportType = stepTable.stepType;
            if (transportType != 6 && transportType != 7)
                inflater.inflate(R.menu.step_card_item_geo_finish, menu);

            inflater.inflate(R.menu.step_card_item_del, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the mode the menu built in onCreateActionMode was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.geoStart:
                    // The toast appears when no usable place data exists or no app handles the map
                    // Intent.
                    if (!launchMapFor(StepCardFragment.this, "d4Coord_out")) {
                        Toast.makeText(StepCardFragment.this.getContext(), R.string.map_na, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.geoFinish:
                    if (!launchMapFor(StepCardFragment.this, "d4Coord_in")) {
                        Toast.makeText(StepCardFragment.this.getContext(), R.string.map_na, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.stepDelete:
                         AlertDialog.Builder dialog = new AlertDialog.Builder(StepCardFragment.this.getActivity());
                         dialog.setTitle(R.string.alertDelConfirm);
                        dialog.setMessage(R.string.alertDelMess);
                        // OK button
                        dialog.setPositiveButton(android.R.string.ok,
                                                 new DialogInterface.OnClickListener() {
                                                     // ----------------------------
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         // Needs deleteListener, which onAttach sets only when the
                                                         // parent fragment implements StepDeleteListener.
                                                         if (StepCardFragment.this.deleteListener == null) return;
                                                         StepCardFragment.this.deleteListener
                                                                              .onStepDelete(StepCardFragment.this.stepId);
                                                     }
                                                 });
                        // Cancel
                        dialog.setNegativeButton(android.R.string.cancel,
                                                 new DialogInterface.OnClickListener() {
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         dialog.cancel();
                                                     }
                                                 });
                        dialog.show();
                    break;
            }
            // The mode closes at once for every item. The delete dialog stays open on its own.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets the shared static state so the next long press starts fresh.
            actionMode = null;

            // Reset selection
            if (selectedView != null) {
                selectedView.setSelected(false);
                selectedView.setBackgroundColor(Color.TRANSPARENT);
                selectedView = null;
            }
        }
    };

    /**
     * Launch a maps application for the step's place or coordinates
     * @param stepFrag - This fragment with this step
     * @param dI - requested data column index name
     */
    public static boolean launchMapFor(StepCardFragment stepFrag, String dI) {
    // --------------------------------------------------------------------------------------------------------
        Coordinate coord = new Coordinate();
        RowTable stepData = stepFrag.stepTable;
        int coordPos = stepData.indexOfField(dI);
        // The column value must parse as an int, otherwise parseInt throws NumberFormatException.
        RowTable dataPoint = Traveler.buildDataPoint(stepData.stepType,
                                                     Integer.parseInt(stepData.rows[coordPos].value), coord);
        String c0 = Float.toString(coord.latitude),
               c1 = Float.toString(coord.longitude),
               place = dataPoint.rows[dataPoint.indexOfField("Place")].value,
               distr = dataPoint.rows[dataPoint.indexOfField("Distr")].value,
               term = dataPoint.rows[dataPoint.indexOfField("Terminal")].value;

        StringBuilder mapQuery = new StringBuilder("geo:");
        // A missing value adds nothing to the search, not the word null.
        if (place == null) place = "";
        if (distr == null) distr = "";
        if (term == null) term = "";
        // With any text, coordinates (else 0,0) are prefixed only when both are non-zero, e.g. lat 48.85, lon
        // 2.35, place "Gare", term "B" gives "geo:48.85,2.35?q=Gare,,B".
        if (Traveler.hasText(distr) || Traveler.hasText(term) || Traveler.hasText(place)) {
            if (coord.latitude != 0f && coord.longitude != 0f && Traveler.hasText(c0) && Traveler.hasText(c1))
                mapQuery.append(c0).append(',').append(c1);
            else
                mapQuery.append("0,0");
            mapQuery.append("?q=")
                    .append(place)
                    .append(",")
                    .append(distr)
                    .append(",")
                    .append(term);
        } else {
            // Without text, the coordinates go into the query after a 0,0 anchor, e.g.
            // "geo:0,0?q=48.85,2.35". If both are zero, no map is launched.
            if (Traveler.hasText(c0) && Traveler.hasText(c1) && (coord.latitude != 0f || coord.longitude != 0f))
                mapQuery.append("0,0?q=")
                        .append(c0)
                        .append(",")
                        .append(c1);
            else
                mapQuery = null;
        }

        if (mapQuery != null) {
            Uri locationUri = Uri.parse(mapQuery.toString());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, locationUri);
            // resolveActivity returns null when no installed app handles the geo URI. The method
            // then returns false so the caller shows a toast.
            if (mapIntent.resolveActivity(Traveler.appContext.getPackageManager()) != null) {
                stepFrag.startActivity(mapIntent);
                return true;
            }
        }

        return false;
    }

    /**
     * Receiver for step alarms: refreshes the card state
     */
    public BroadcastReceiver alarmReceiver =
            new BroadcastReceiver() {
                // ----------------------------------------------------------------------------------
                @Override
                public void onReceive(Context context, Intent intent) {
                    // ------------------------------------------------------------------------------
                    updateState(getView());
                }
            };
}
