/*
 * Refreshes every home-screen widget of a concrete subclass. This happens on the system's update
 * and also on the app's own change and update-all broadcasts. Each pass builds one WidgetState and
 * hands it to buildRemoteViews for every widget id, so all widgets show the same moment.
 */
package widgetbase;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import syveno.com.traveler.MainActivity;

/**
 * Home-screen widget base: on every update, and on the app's change broadcasts, builds one
 * WidgetState from steps.db and lets the subclass draw each of its widgets.
 */
public abstract class AppWidgetProviderBase extends AppWidgetProvider {

    public static final String ACTION_CHANGE = "com.syveno.traveler.change";
    public static final String ACTION_UPDATE_ALL = "traveler.syveno.action.APDATE_ALL_WIDGET";

    /**
     * Called once per widget id in a pass, all with the same WidgetState.
     */
    public abstract RemoteViews buildRemoteViews(Context context, WidgetState widgetState, int appWidgetId);

    /**
     * Tapping a widget opens the app.
     */
    public PendingIntent getClickIntent(Context context, WidgetState widgetState) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent.
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Built once here, so the database is read once per pass, not once per widget.
        WidgetState widgetState = new WidgetState(System.currentTimeMillis());
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, widgetState, appWidgetId));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as update into
        // onUpdate.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_CHANGE.equals(action) || ACTION_UPDATE_ALL.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Only widgets of the concrete subclass are refreshed. If none are placed, the pass is
            // skipped.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
            if (ids != null && ids.length > 0) {
                onUpdate(context, manager, ids);
            }
        }
    }
}
