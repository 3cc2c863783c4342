/*
 * Aircraft details of a flight; every field is nullable, so any of them may be missing from the
 * JSON.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
class FlightAircraftContract(
    val reg: String?,
    val modeS: String?,
    val model: String?,
    val image: ResourceContract?
)
