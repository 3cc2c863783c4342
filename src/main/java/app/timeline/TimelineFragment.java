/*
 * Shows a trip timeline as a vertical column of views. onCreate loads the shared cached Timeline
 * from the arguments written by newInstance(). onCreateView inserts day marks into its item list
 * once, then inflates one view per item with a join line between neighbours. Event views carry
 * their step id as a tag and send clicks through TimelineClickListener to the host activity, which
 * onAttach keeps when it implements OnEventClickListener. Day marks change the cached list itself,
 * so the static Timeline.loaded flag stops them from being inserted again when the views are
 * rebuilt.
 */
package app.timeline;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

public class TimelineFragment extends Fragment {
    /**
     * Set in onAttach only when the host implements the interface, and read at click time by
     * TimelineClickListener.
     */
    public OnEventClickListener clickListener;

    public Timeline timeline;

    public interface OnEventClickListener {
        void onEventClicked(long id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate across configuration changes, so the timeline is not
        // reloaded; onCreateView still runs and redraws from the same list.
        setRetainInstance(true);
        Bundle args = getArguments();
        // Reads the keys written by newInstance(); a null exclusion array hides no steps.
        timeline = Timeline.load(args.getLong("Trv_ID"), args.getLongArray("Exc_StpIds"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View vew = inflater.inflate(R.layout.fr_time_line, container, false);
        // When no timeline was loaded, the bare layout is returned with nothing added.
        if (timeline != null && vew instanceof ViewGroup) {
            ViewGroup tlRoot = vew.findViewById(R.id.timeLineBase);
            Timeline tl = timeline;
            final TimelineClickListener cl = new TimelineClickListener(this);

            // Day marks are inserted only once per loaded timeline
            if (!Timeline.loaded) {
                boolean iterate = true;
                // Walks neighbouring pairs: item2 holds the previous item and item1 the current
                // one, and each is read as a calendar day in its own zone.
                if (tl.items.size() > 1) {
                    String tz1, tz2;
                    long mark;
                    GregorianCalendar cal1, cal2;
                    ListIterator<Timeline.Item> iterator = tl.items.listIterator();
                    Timeline.Item item1 = null, item2 = null, dayMark;
                    iterate = true;

                    while (iterate) {
                        if (item1 != null) {
                            item2 = item1;
                        }

                        // On the last pass no item is read, so item2 and item1 are the same item
                        // on the same day and nothing is inserted.
                        iterate = false;
                        if (iterator.hasNext()) {
                            iterate = true;
                            item1 = iterator.next();
                        }

                        if (item2 != null && item1 != null) {
                            tz1 = TravelerUtils.getTimezone(item2.zone);
                            // Zones that are equal as stored share the converted id, which saves a
                            // second lookup.
                            if (item2.zone.equals(item1.zone)) {
                                tz2 = tz1;
                            } else {
                                tz2 = TravelerUtils.getTimezone(item1.zone);
                            }

                            cal1 = new GregorianCalendar(TimeZone.getTimeZone(tz1));
                            cal1.setTimeInMillis(item2.time);
                            cal2 = new GregorianCalendar(TimeZone.getTimeZone(tz2));
                            cal2.setTimeInMillis(item1.time);

                            // cal2 is cleared when both items fall on the same day-of-year number,
                            // which skips the insertion below.
                            if (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                                cal2 = null;
                            }

                            // A new day starts: put a day mark in front of the current item
                            if (cal2 != null) {
                                // previous() steps back over item1, add() places the mark before
                                // it, and next() returns item1 again, so the walk goes on after
                                // the current item. Items at 23:00 and at 01:00 the next day get a
                                // mark between them timed at 01:00.
                                iterator.previous();
                                mark = item1.time;
                                dayMark = new Timeline.Item();
                                dayMark.type = 0;
                                dayMark.time = mark;
                                dayMark.zone = tz2;
                                // Saturday and Sunday, judged in the later item's zone, get the
                                // weekend colour when drawn.
                                dayMark.weekend = cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                                        cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

                                iterator.add(dayMark);
                                iterator.next();
                            }
                        }
                    }
                }


                // The first item has no predecessor, so the loop cannot mark its day, and its mark
                // is added here at the head of the list.
                final Timeline.Item item1 = tl.items.size() > 0 ? tl.items.getFirst() : null;
                if (item1 != null) {
                    LinkedList<Timeline.Item> items = tl.items;
                    Timeline.Item dayMark = new Timeline.Item();
                    dayMark.type = 0;
                    dayMark.time = item1.time;
                    // Marks store the zone after TravelerUtils.getTimezone. That is why day-mark rendering uses
                    // e.zone as is, while event cards convert it at render time.
                    dayMark.zone = TravelerUtils.getTimezone(item1.zone);

                    GregorianCalendar cal2 = new GregorianCalendar(TimeZone.getTimeZone(dayMark.zone));
                    cal2.setTimeInMillis(dayMark.time);
                    dayMark.weekend = cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                            cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

                    items.addFirst(dayMark);
                }

                // Set only after the list has changed, so the next view build of this cached
                // timeline skips insertion.
                Timeline.loaded = true;
            }

            ListIterator<Timeline.Item> iterator = tl.items.listIterator();

            while (iterator.hasNext()) {
                Timeline.Item e = iterator.next();
                View markView;

                // A day mark shows a medium date plus the long weekday name, formatted in the
                // mark's zone.
                if (e.type == 0) {
                    LayoutInflater li = (LayoutInflater) Traveler.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    markView = li.inflate(R.layout.tl_day_mark, null);

                    if (e.weekend) {
                        int color = Traveler.getColorCompat(Traveler.appContext, R.color.weekend);
                        ((TextView)markView).setTextColor(color);
                    }

                    TimeZone markZone = TimeZone.getTimeZone(e.zone);
                    GregorianCalendar markCal = new GregorianCalendar(markZone);
                    markCal.setTimeInMillis(e.time);
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    dateFormat.setTimeZone(markZone);
                    ((TextView) markView).setText(dateFormat.format(markCal.getTime()) + " "
                            + markCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

                    long eTime = e.time;
                    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone(e.zone));
                    cal.setTimeInMillis(eTime);

                    // Today is taken in the device's default zone. The year difference decides
                    // first, then the day-of-year difference: day 40 against today's day 42 gives
                    // -2 and the past background, and later days keep the default look.
                    GregorianCalendar c = new GregorianCalendar();
                    int diff = cal.get(Calendar.YEAR) - c.get(Calendar.YEAR);
                    if(diff == 0) {
                       diff = cal.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
                    }
                    if (diff < 0) {
                        markView.setBackgroundResource(R.color.cardview_event_past_background);
                    } else if (diff == 0) {
                        markView.setBackgroundResource(R.color.cardview_event_present_background);
                        // Before API 23 setTextAppearance needs a Context; both branches apply the
                        // same style.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ((TextView) markView).setTextAppearance(Traveler.appContext, R.style.tl_day_mark_today);
                        } else {
                            ((TextView) markView).setTextAppearance(R.style.tl_day_mark_today);
                        }
                    }

                } else {
                    markView = null;
                }

                // Event cards carry the step id as their tag, so the shared click listener can
                // report it.
                if (e.type > 0) {
                    LayoutInflater li = (LayoutInflater) Traveler.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    markView = li.inflate(R.layout.tl_event_mark3_3, null);
                    markView.setTag(e.id);
                    markView.setOnClickListener(cl);

                    // The event counts as past when Traveler.getStageStatus returns a value below
                    // zero for its time and zone.
                    boolean eventPast = Traveler.getStageStatus(e.time, e.zone, 0, null) < 0;

                    if (eventPast) {
                        markView.setBackgroundResource(R.drawable.tl_bkg_pastevent);
                    }

                    ImageView iv = markView.findViewById(R.id.ivDirection);
                    // Direction 1 draws tl_el_in_v3 and direction 2 draws tl_el_out_v3; any other
                    // value keeps the layout's image.
                    switch (e.direction) {
                        case 1:
                            iv.setImageResource(R.drawable.tl_el_in_v3);
                            break;
                        case 2:
                            iv.setImageResource(R.drawable.tl_el_out_v3);
                            break;
                    }

                    if (eventPast) {
                        // The colour is fetched once and kept in the static field for later cards.
                        if (Timeline.pastColor == -1) {
                            Timeline.pastColor = Traveler.getColorCompat(Traveler.appContext, R.color.tl_past_el);
                        }

                        iv.setColorFilter(Timeline.pastColor);
                        ((ImageView) markView.findViewById(R.id.ivTop)).setColorFilter(Timeline.pastColor);
                        ((ImageView) markView.findViewById(R.id.ivDirection)).setColorFilter(Timeline.pastColor);
                        ((ImageView) markView.findViewById(R.id.ivBtom)).setColorFilter(Timeline.pastColor);
                    }

                    iv = markView.findViewById(R.id.ivType);
                    // Types 1 to 8 index the icon table, whose slot 0 is never read, so type 3
                    // shows tl_typ_bus; any other type gets the system lock icon.
                    if (e.type < 1 || e.type > 8) {
                        iv.setImageResource(android.R.drawable.ic_lock_lock);
                    } else {
                        int[] icons = new int[]{
                                0,
                                R.drawable.tl_typ_airplan_v1,
                                R.drawable.tl_typ_train_v1,
                                R.drawable.tl_typ_bus,
                                R.drawable.tl_typ_auto_v1,
                                R.drawable.tl_typ_ship_v1,
                                R.drawable.tl_typ_hotel_v1,
                                R.drawable.tl_typ_meeting_v1,
                                R.drawable.tl_typ_note_v2
                        };
                        iv.setImageResource(icons[e.type]);
                    }

                    if (eventPast) {
                        iv.setColorFilter(Timeline.pastColor);
                    }

                    ((TextView) markView.findViewById(R.id.tvTlElemTitle)).setText(e.title);
                    TextView tExtra = markView.findViewById(R.id.tvTlElemDescr);
                    // An empty description hides its text view instead of leaving a blank line.
                    if (e.description == null || e.description.isEmpty()) {
                        tExtra.setVisibility(View.GONE);
                    } else {
                        tExtra.setText(e.description);
                    }

                    // Unlike day marks, event zones are converted here, and the time prints in
                    // short format in that zone.
                    TimeZone eventZone = TimeZone.getTimeZone(TravelerUtils.getTimezone(e.zone));
                    GregorianCalendar eventCal = new GregorianCalendar(eventZone);
                    eventCal.setTimeInMillis(e.time);
                    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                    timeFormat.setTimeZone(eventZone);
                    ((TextView)markView.findViewById(R.id.tvTime)).setText(timeFormat.format(eventCal.getTime()));
                }

                tlRoot.addView(markView);

                // Join lines go only between items, never after the last; past or future styling
                // follows the item just drawn.
                if (iterator.hasNext()) {
                    LayoutInflater li = (LayoutInflater) Traveler.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View jl = li.inflate(
                           Traveler.getStageStatus(e.time, e.zone, 0, null) < 0 ? R.layout.tl_join_line_past : R.layout.tl_join_line_future,
                           null
                    );

                    tlRoot.addView(jl);
                }
            }
        }

        return vew;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the trip id and the exclusion array under the keys that onCreate reads back.
     */
    public static Fragment newInstance(long timeLineId, long[] excludeStepIds) {
        Fragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putLong("Trv_ID", timeLineId);
        args.putLongArray("Exc_StpIds", excludeStepIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // A host that does not implement the interface leaves clickListener null, and clicks are
        // then ignored.
        if (activity != null  &&  activity instanceof OnEventClickListener) {
            clickListener = (OnEventClickListener) activity;
        }
    }
}
