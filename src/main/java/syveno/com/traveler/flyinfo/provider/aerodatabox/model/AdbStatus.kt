/*
 * @Keep stops code shrinking from renaming or removing these flight status constants.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

@Keep
enum class AdbStatus {
    Unknown,
    Expected,
    EnRoute,
    CheckIn,
    Boarding,
    GateClosed,
    Departed,
    Delayed,
    Approaching,
    Arrived,
    Canceled,
    Diverted,
    CanceledUncertain
}
