/*
 * A latitude and longitude pair, each a Float, decoded by GeoCoordinatesContractJsonAdapter.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) @Keep
public class GeoCoordinatesContract(
  public val lat: Float,
  public val lon: Float,
)
