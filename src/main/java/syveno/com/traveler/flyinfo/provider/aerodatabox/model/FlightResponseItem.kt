/*
 * Holds one flight record decoded from JSON. @JsonClass makes Moshi use the generated
 * FlightResponseItemJsonAdapter, and @Keep keeps the class through code shrinking. The JSON key
 * status fills adbStatus, and the nullable fields may be absent.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) @Keep
public class FlightResponseItem(
  public val greatCircleDistance: GreatCircleDistance,
  public val departure: FlightAirportMovementContract,
  public val arrival: FlightAirportMovementContract,
  public val lastUpdatedUtc: String,
  public val number: String,
  public val callSign: String?,
  @Json(name = "status") public val adbStatus: AdbStatus,
  public val codeshareStatus: String,
  public val isCargo: Boolean,
  public val aircraft: FlightAircraftContract?,
  public val airline: FlightAirlineContract?,
  public val location: FlightLocationContract?,
)
