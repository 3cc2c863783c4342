/*
 * Immutable Moshi model of one airport listing, read by ListingAirportContractJsonAdapter; only
 * name and location are required, and every code and naming field may be absent.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ListingAirportContract(
    val icao: String?,
    val iata: String?,
    val localCode: String?,
    val name: String,
    val shortName: String?,
    val municipalityName: String?,
    val location: GeoCoordinatesContract,
    val countryCode: String?,
) {

    /**
     * Lists all eight properties in declaration order, including the nested location's own
     * toString.
     */
    override fun toString(): String {
        return "ListingAirportContract(icao=$icao, iata=$iata, localCode=$localCode, name=$name, shortName=$shortName, municipalityName=$municipalityName, location=$location, countryCode=$countryCode)"
    }
}
