/*
 * One distance given in five units; as a data class, it compares by value.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) @Keep
public data class GreatCircleDistance(
  val meter: Double,
  val km: Double,
  val mile: Double,
  val nm: Double,
  val feet: Double,
)
