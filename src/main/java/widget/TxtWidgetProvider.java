/*
 * Renders the text widget as two lines built from the state number in WidgetState, its current
 * step data and the first two travel summaries. The first line shows no travel, the current step's
 * name, the next trip with its start, or the current trip with its end. The second line shows the
 * time left before a step, before the next trip's start or before the current trip's end, or in
 * state 3 describes the next trip. Times within a day of now show as a time only, later ones as a
 * date and time.
 */
package widget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import app.travel.StepData;
import app.travel.TravelSummary;

import java.util.ArrayList;

import widgetbase.AppWidgetProviderBase;
import widgetbase.WidgetState;

import syveno.com.traveler.TravelerUtils;

import syveno.com.traveler.R;
import syveno.com.traveler.Traveler;

/**
 * Simple widget provider
 */
public class TxtWidgetProvider extends AppWidgetProviderBase {

    @Override
    public RemoteViews buildRemoteViews(Context context, WidgetState widgetState, int appWidgetId) {

        // Getting current time
        long currentTime = System.currentTimeMillis();

        //==========================
        StepData curStepData = widgetState.getStepData();  //if we are en route

        ArrayList<TravelSummary>  trvSummaries=widgetState.getSummaries();

        StringBuilder sb = new StringBuilder();
        // A state outside 0 to 4 leaves this line empty, and state 0 also leaves the second line
        // empty.
        String currentSentence = "";
        switch (widgetState.getState()) {

            case 0: {
                currentSentence = context.getResources().getText(R.string.wdg_NoTrv).toString();
            }
            break;
            case 1: {
                currentSentence = curStepData.name;

            }
            break;
            // States 3 and 4 describe the current trip, which is summary index 0. This line uses
            // the second half of its caption pair, while next-trip lines use the first half.
            case 3:
            case 4: {
                //string.wdg_Current
                sb.append(context.getResources().getText(R.string.wdg_Current).toString());
                sb.append(": ");
                sb.append(Traveler.getTravelStage(trvSummaries.get(0).index));
                sb.append(". ");
                sb.append((TravelerUtils.getCaption(trvSummaries.get(0).index, Traveler.languageIndex)).second);
                sb.append(" ");
                // Day-apart checks here use the device clock read at render time.
                sb.append(!Traveler.isMoreThanDayApart(trvSummaries.get(0).end, currentTime) ? Traveler.formatTime(trvSummaries.get(0).end)
                                : Traveler.formatDateTime(trvSummaries.get(0).end, trvSummaries.get(0).endTimezone, 3,1));
                currentSentence = sb.toString();
            }
            break;
            case 2: {
                //string.wdg_Next
                sb.append(context.getResources().getText(R.string.wdg_Next).toString());
                sb.append(": ");
                // State 2 describes the next trip, which is summary index 1, with its start time.
                sb.append(Traveler.getTravelStage(trvSummaries.get(1).index));
                sb.append(". ");
                sb.append((TravelerUtils.getCaption(trvSummaries.get(1).index, Traveler.languageIndex)).first);
                sb.append(" ");
                sb.append(!Traveler.isMoreThanDayApart(trvSummaries.get(1).begin, currentTime) ?
                                Traveler.formatTime(trvSummaries.get(1).begin) :
                                Traveler.formatDateTime(trvSummaries.get(1).begin, trvSummaries.get(1).beginTimezone, 3,1));
                currentSentence = sb.toString();
            }
            break;
        }//SW

        //=====i2============================
        String currentSentence2 = "";
        // The builder is replaced because the first switch may have filled it.
        sb = new StringBuilder();
        switch (widgetState.getState()) {
            case 1:
            {
               sb.append(context.getResources().getText(R.string.wdg_TimeBef).toString());
               sb.append(": ");      //time format
               // The countdown to the step start is computed in the step's own start zone.
               currentSentence2=sb.append(
                       Traveler.formatRemainingTime(curStepData.start,
                               TravelerUtils.getTimezone(curStepData.startZone))).
                    toString();
            }
            break;
            case 2: {
                sb.append(context.getResources().getText(R.string.wdg_TimeBef).toString());
                sb.append(": ");
                // Counts down to the next trip's start in that trip's own zone.
                currentSentence2 = sb.append(
                        Traveler.formatRemainingTime(trvSummaries.get(1).begin, TravelerUtils.getTimezone(trvSummaries.get(1).beginTimezone))).
                        toString();
            }
            break;
            case 3: {
                //string.wdg_Next
                sb.append(context.getResources().getText(R.string.wdg_Next).toString());
                sb.append(": ");
                sb.append(Traveler.getTravelStage(trvSummaries.get(1).index));
                sb.append(". ");
                sb.append((TravelerUtils.getCaption(trvSummaries.get(1).index, Traveler.languageIndex)).first);
                sb.append(" ");
                // This condition is written the other way round from the first line, but it gives
                // the same choice: a date only when the start is more than a day away.
                sb.append(Traveler.isMoreThanDayApart(trvSummaries.get(1).begin, currentTime) ?
                                Traveler.formatDateTime(trvSummaries.get(1).begin, trvSummaries.get(1).beginTimezone, 3,1) :
                                Traveler.formatTime(trvSummaries.get(1).begin));
                currentSentence2 = sb.toString();
            }
            break;
            case 4: {
                sb.append(context.getResources().getText(R.string.wdg_TimeBef).toString());
                sb.append(": ");
                // State 4 counts down to the current trip's end in its end zone.
                currentSentence2 = sb.append(
                        Traveler.formatRemainingTime(trvSummaries.get(0).end, TravelerUtils.getTimezone(trvSummaries.get(0).endTimezone))).
                        toString();
            }
            break;
        }//SW


        //Prepare remote views -
        int layout = R.layout.widget;
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layout);
        remoteView.setTextViewText(R.id.tvCurStep, currentSentence);    //1. Set text view
        remoteView.setTextViewText(R.id.tvNextStep, currentSentence2);  //  2. Set text view


        // Register an onClickListener
        PendingIntent pendingIntent = getClickIntent(context, widgetState);

        // The background is only made clickable when getClickIntent supplies an intent.
        if (pendingIntent != null)
            remoteView.setOnClickPendingIntent(R.id.backLayout, pendingIntent);

        return remoteView;
    }//method
}//class
