package schedule

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import state.ScheduleState

/**
 * Tells the flight status watcher whether anything keeps it from running.
 */
object ScheduleStateResolver {
    /** NotificationsOff when the user has turned the app's notifications off, else Nothing. */
    @JvmStatic
    fun resolve(context: Context): ScheduleState =
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) ScheduleState.Nothing
        else ScheduleState.NotificationsOff
}
