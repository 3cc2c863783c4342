package storage

import java.time.LocalDateTime

/**
 * One flight step read by TravelDatabase.flightStepsQuery, with its departure in local time.
 */
class TravelRecord {
    var travelId: Long = 0
    var id: Long = 0
    var dateTime: Long = 0
    var moveId: String? = null
    var tz: Long = 0
    var localDateTime: LocalDateTime? = null
}
