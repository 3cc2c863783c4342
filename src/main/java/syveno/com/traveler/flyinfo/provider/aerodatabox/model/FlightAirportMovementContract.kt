/*
 * One end of a flight at an airport: scheduled and actual times, terminal, gate, belt and runway.
 * Only airport and quality are non-null. The local times are LocalDateTime, while the UTC and
 * runway times stay strings.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import java.time.LocalDateTime

@Keep
@JsonClass(generateAdapter = true)
class FlightAirportMovementContract(
    val airport: ListingAirportContract,
    val scheduledTimeLocal: LocalDateTime?,
    val actualTimeLocal: LocalDateTime?,
    val runwayTimeLocal: String?,
    val scheduledTimeUtc: String?,
    val actualTimeUtc: String?,
    val runwayTimeUtc: String?,
    val terminal: String?,
    val checkInDesk: String?,
    val gate: String?,
    val baggageBelt: String?,
    val runway: String?,
    val quality: List<String>
)
