/*
 * Reads a ListingAirportContract from one JSON object in a single pass. Each recognised key is
 * matched by index against options, and its value is parsed by one of three delegate adapters into
 * a local. Once the object closes, those locals build the contract. Unknown keys are skipped, and
 * writing is refused.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ListingAirportContractJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ListingAirportContract>() {

    /**
     * Each name's position here is the branch number in fromJson's when, so reordering this list
     * means renumbering those branches.
     */
    private val options = JsonReader.Options.of("icao", "iata", "localCode", "name",
        "shortName", "municipalityName", "location", "countryCode")

    /**
     * One nullable string adapter serves all six optional string fields; the last argument only
     * labels the property in error messages.
     */
    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "icao")
    private val nonNullStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val geoCoordinatesAdapter = moshi.adapter<GeoCoordinatesContract>(GeoCoordinatesContract::class.java, emptySet(), "location")

    override fun fromJson(reader: JsonReader): ListingAirportContract {
        reader.beginObject()
        var icao: String? = null
        var iata: String? = null
        var localCode: String? = null
        var name: String? = null
        var shortName: String? = null
        var municipalityName: String? = null
        var location: GeoCoordinatesContract? = null
        var countryCode: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returned -1, so the key is not one of the eight; skipping both
                    // name and value keeps the reader positioned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> icao = stringAdapter.fromJson(reader)
                1 -> iata = stringAdapter.fromJson(reader)
                2 -> localCode = stringAdapter.fromJson(reader)
                // An explicit JSON null for name fails immediately, while a name that is absent is
                // caught only after the loop.
                3 -> name = nonNullStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                4 -> shortName = stringAdapter.fromJson(reader)
                5 -> municipalityName = stringAdapter.fromJson(reader)
                6 -> location = geoCoordinatesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                7 -> countryCode = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // A required field still null here was never present, so missingProperty is thrown. For
        // example, an object holding only icao fails on name, because name is checked before
        // location.
        return ListingAirportContract(
            icao, iata, localCode,
            name ?: throw Util.missingProperty("name", "name", reader),
            shortName, municipalityName,
            location ?: throw Util.missingProperty("location", "location", reader),
            countryCode
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(ListingAirportContract)"

    // Only reading is supported
    override fun toJson(writer: JsonWriter, value: ListingAirportContract?) {
        throw UnsupportedOperationException()
    }
}
