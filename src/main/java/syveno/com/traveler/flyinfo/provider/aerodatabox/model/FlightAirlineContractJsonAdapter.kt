package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * `FlightAirlineContractJsonAdapter` class provides JSON adapter with customize fromJson method.
 *
 * @property options JsonReader.Options
 * @property stringAdapter adapter for the required name field
 * @property nullableStringAdapter adapter for the nullable code fields
 *
 * @see com.squareup.moshi.Moshi
 * @see com.squareup.moshi.JsonReader.Options
 *
 */
class FlightAirlineContractJsonAdapter(moshi: Moshi) : JsonAdapter<FlightAirlineContract>() {
    /**
     * The indices are 0 name, 1 iata, 2 icao, and the when branches below must match them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "iata", "icao")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "iata")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FlightAirlineContract)"
    }

    /**
     * fromJson implements custom Json parser
     * @param reader JsonReader
     * @return FlightAirlineContract
     */
    override fun fromJson(reader: JsonReader): FlightAirlineContract? {
        // name is held as nullable so that after the loop an absent key can be told apart from a
        // read value.
        var name: String? = null
        var iata: String? = null
        var icao: String? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped with its whole value, including nested objects.
                    reader.skipName()
                    reader.skipValue()
                    continue@loop
                }
                // An explicit JSON null for name fails here with a JsonDataException, not later.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> iata = nullableStringAdapter.fromJson(reader)
                2 -> icao = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return FlightAirlineContract(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            iata = iata,
            icao = icao,
        )
    }

    // Only reading is supported
    override fun toJson(writer: JsonWriter, value: FlightAirlineContract?) {
        // Writing always throws, so this adapter must never be used for serializing.
        throw UnsupportedOperationException()
    }

}
