package state

/**
 * What stands in the way of the flight status watcher: Nothing, or notifications that cannot be
 * shown.
 */
enum class ScheduleState {
    Nothing,
    NotificationsOff
}
