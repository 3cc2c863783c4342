/*
 * Renders the picture widget. buildRemoteViews hides every slot of its two rows, then shows some
 * of them again according to the state number in WidgetState and the first two travel summaries.
 * Row one shows an info icon, a step name, a countdown to the next trip, or the end of the current
 * trip. Row two shows a countdown to a step, the next trip's start, or a countdown to the current
 * trip's end. setTimeViews fills a row with countdown text and an icon chosen by how many hour
 * units remain, and getTypeIcon maps a travel type index to a drawable.
 */
package widget;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import app.travel.TravelSummary;

import widgetbase.AppWidgetProviderBase;
import widgetbase.WidgetState;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

/**
 * Image widget
 */
public class PicWidgetProvider extends AppWidgetProviderBase {

    /**
     * setTimeViews indexes this table 0 to 2: index 0 for under one time unit left, 1 for one
     * unit, and 2 for anything else.
     */
    public static final int timeIcons[] = new int[]{    //time icons
            2131230918, 2131230919, 2131230917};

    @Override
    public RemoteViews buildRemoteViews(Context context, WidgetState widgetState, int appWidgetId) {

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_pic);

        // set icons to invisible
        remoteView.setViewVisibility(R.id.tv_time_start_S1, View.GONE);
        remoteView.setViewVisibility(R.id.im_arr_start_S1, View.GONE);
        remoteView.setViewVisibility(R.id.im_type_S1, View.GONE);
        remoteView.setViewVisibility(R.id.im_arr_end_S1, View.GONE);
        remoteView.setViewVisibility(R.id.tv_time_end_S1, View.GONE);
        remoteView.setViewVisibility(R.id.tv_time_start_S2, View.GONE);
        remoteView.setViewVisibility(R.id.im_arr_start_S2, View.GONE);
        remoteView.setViewVisibility(R.id.im_type_S2, View.GONE);
        remoteView.setViewVisibility(R.id.im_arr_end_S2, View.GONE);
        remoteView.setViewVisibility(R.id.tv_time_end_S2, View.GONE);


        // Day-apart checks compare against the time stored in the widget state, not the device
        // clock.
        long curTime = widgetState.currentTime;

        long tmpTimeD;
        int tmpTypeD;
        TravelSummary S1 = null;
        TravelSummary S2 = null;

        // Index 0 is read as the current trip and index 1 as the next. States 2 to 4 dereference
        // these, so those states rely on the list being present with at least two entries.
        if (widgetState.getSummaries() != null) {
            S1 = widgetState.getSummaries().get(0);  //Current Trv
            S2 = widgetState.getSummaries().get(1);  //Next Trv
        }


        //===============строка первая ================
        switch (widgetState.getState()) {
            // State 0 shows only the info icon in row one; row two stays fully hidden.
            case 0: {
                remoteView.setViewVisibility(R.id.im_type_S1, View.VISIBLE);
                    remoteView.setImageViewResource(R.id.im_type_S1, android.R.drawable.ic_dialog_info);
            }
            break;
            case 1: {
                // State 1 shows the current step's name in row one. Its countdown goes in row two
                // below.
                remoteView.setTextViewText(R.id.tv_time_start_S1, widgetState.getStepData().name);
                remoteView.setViewVisibility(R.id.tv_time_start_S1, View.VISIBLE);

            }
            break;
            case 2: {
                remoteView.setViewVisibility(R.id.tv_time_start_S1, View.GONE);
                remoteView.setViewVisibility(R.id.im_arr_start_S1, View.GONE);
                // State 2 puts a countdown to the next trip's start in row one. The trip's type
                // sets the length of each time unit.
                setTimeViews(remoteView, 1, S2.begin, S2.beginTimezone, S2.index);
            }
            break;
            case 3:
            case 4: {
                tmpTimeD = S1.end;
                tmpTypeD = S1.index;

                remoteView.setImageViewResource(R.id.im_type_S1, getTypeIcon(tmpTypeD));
                remoteView.setViewVisibility(R.id.im_type_S1, View.VISIBLE);
                remoteView.setViewVisibility(R.id.im_arr_end_S1, View.VISIBLE);
                // An end time more than a day from the state time is shown with its date,
                // otherwise as a time only. States 3 and 4 both describe the current trip's end
                // here.
                boolean dateOnOff = Traveler.isMoreThanDayApart(tmpTimeD, curTime);
                remoteView.setTextViewText(R.id.tv_time_end_S1,dateOnOff?Traveler.formatDateTime(tmpTimeD,S1.endTimezone, 3,1): Traveler.formatTime(tmpTimeD));
                remoteView.setViewVisibility(R.id.tv_time_end_S1, View.VISIBLE);
            }
            break;
        }//sw 1

        //===============строка2 ================
        switch (widgetState.getState()) {
            case 1: {
                // In state 1, type 0 makes the countdown to the step start use one-hour units.
                setTimeViews(remoteView, 2, widgetState.getStepData().start, widgetState.getStepData().startZone, 0);
            }
            break;
            case 2:
            case 3: {
                //P2
                remoteView.setTextViewText(R.id.tv_time_start_S2, Traveler.isMoreThanDayApart(S2.begin, curTime) ? Traveler.formatDateTime(S2.begin,S2.beginTimezone, 3,1) : Traveler.formatTime(S2.begin));
                remoteView.setViewVisibility(R.id.tv_time_start_S2, View.VISIBLE);
                //P3
                remoteView.setViewVisibility(R.id.im_arr_start_S2, View.VISIBLE);
                //P4
                remoteView.setImageViewResource(R.id.im_type_S2, getTypeIcon(S2.index));
                remoteView.setViewVisibility(R.id.im_type_S2, View.VISIBLE);
                remoteView.setViewVisibility(R.id.im_arr_end_S2, View.GONE);

            }
            break;
            case 4: {
                remoteView.setViewVisibility(R.id.tv_time_end_S2, View.GONE);
                remoteView.setViewVisibility(R.id.im_arr_start_S2, View.GONE);
                // State 4 counts down to the current trip's end in row two instead.
                setTimeViews(remoteView, 2, S1.end, S1.endTimezone, S1.index);
            }
            break;

        }//sw 2

        // Register an onClickListener
        PendingIntent pendingIntent = getClickIntent(context, widgetState);
        // The background is only made clickable when getClickIntent supplies an intent.
        if (pendingIntent != null)
            remoteView.setOnClickPendingIntent(R.id.backLayout, pendingIntent);

        return remoteView;
    }


    /**
     * Takes the offset to eventTime in the event's zone and divides it into whole units: 90
     * minutes for type 1, 60 minutes otherwise. Example: 2.5 hours is 9,000,000 ms. For a flight
     * that is 9,000,000 / 5,400,000 = 1, giving icon index 1. For any other type it is 9,000,000 /
     * 3,600,000 = 2, giving index 2.
     */
    public final void setTimeViews(RemoteViews remoteView, int numberSet, long eventTime, String eventTimezone, int eventType) {

        long eTimeDiff;
        long timeDiffMSec = Traveler.getOffsetMillis(eventTime, TravelerUtils.getTimezone(eventTimezone));
        int idx;
        int icon;
        if (eventType == 1) { // flights are counted in 1.5 hour steps
            eTimeDiff = timeDiffMSec / (60 * 60 * 1500);
        } else {                      //other
            eTimeDiff = timeDiffMSec / (60 * 60 * 1000);
        }

        if (eTimeDiff == 0) {
            idx = 0;
        } else if ((eTimeDiff) == 1) {
            idx = 1;
        } else {
            idx = 2;
        }

        // Set specific image for current Time
        if (idx > timeIcons.length - 1) {
            icon = timeIcons[timeIcons.length - 1];  //if more than 2, add resource
        } else if (idx < 0) {
            icon = timeIcons[0];
        } else {
            icon = timeIcons[idx];
        }

        // The text shows the same offset that chose the icon, formatted as a duration.
        String timeRemaindered = Traveler.formatDuration(timeDiffMSec);

        // numberSet picks row one or row two; any other value leaves the views untouched.
        if (numberSet == 1) {
            remoteView.setImageViewResource(R.id.im_type_S1, icon);
            remoteView.setTextViewText(R.id.tv_time_end_S1, timeRemaindered);
        }
        if (numberSet == 2) {
            remoteView.setImageViewResource(R.id.im_type_S2, icon);
            remoteView.setTextViewText(R.id.tv_time_end_S2, timeRemaindered);
        }
        //set visibles==
        if (numberSet == 1) {
            remoteView.setViewVisibility(R.id.im_type_S1, View.VISIBLE);
            // The countdown text takes the place of the end arrow, so the arrow is hidden.
            remoteView.setViewVisibility(R.id.im_arr_end_S1, View.GONE);
            remoteView.setViewVisibility(R.id.tv_time_end_S1, View.VISIBLE);
        }
        //set visibles==
        if (numberSet == 2) {
            remoteView.setViewVisibility(R.id.im_type_S2, View.VISIBLE);
            remoteView.setViewVisibility(R.id.im_arr_end_S2, View.GONE);
            remoteView.setViewVisibility(R.id.tv_time_end_S2, View.VISIBLE);
        }
    }//method

    public final int getTypeIcon(int index) {
        // Type indices outside 1 to 8 get a lock icon.
        if ((index < 1) || index > 8) {
            return android.R.drawable.ic_lock_lock;
        }
        //1 - flight 2 - transit 3 - Bus 4 - Drive 5 - ferry 6 - hotel 7 - Meet 8- note
        final int[] icons = new int[]{0, R.drawable.ic_flight_wd, R.drawable.ic_transit_wd,
                R.drawable.ic_bus_wd, R.drawable.ic_car_wd, R.drawable.ic_ferry_wd, R.drawable.ic_hotel_wd,
                R.drawable.ic_meeting_wd, R.drawable.ic_note_wd};

        // Slot 0 of the table is a filler, so the type number indexes it directly.
        return icons[index];
    }//method

}//class
