/*
 * Airline of a flight; name is required, while the IATA and ICAO codes may be null.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class FlightAirlineContract(
    val name: String,
    val iata: String?,
    val icao: String?
)
