package status

import syveno.com.traveler.flyinfo.provider.aerodatabox.model.AdbStatus

/**
 * A flight's status as the flight service reports it.
 */
class FlightStatusInfo(val status: AdbStatus)
