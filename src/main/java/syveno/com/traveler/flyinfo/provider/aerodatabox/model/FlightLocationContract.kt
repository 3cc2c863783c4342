/*
 * Position report of a flight; every field is non-null, and the report time stays a string rather
 * than a parsed date.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class FlightLocationContract(
    val pressureAltFt: Int,
    val gsKt: Int,
    val trackDeg: Int,
    val reportedAtUtc: String,
    val lat: Float,
    val lon: Float
)
