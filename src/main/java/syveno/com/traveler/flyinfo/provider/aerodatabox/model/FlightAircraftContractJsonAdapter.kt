package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * `FlightAircraftContractJsonAdapter` class provides JSON adapter with customize fromJson method.
 *
 * @property options JsonReader.Options
 * @property stringAdapter adapter for the nullable string fields
 * @property resourceContractAdapter adapter for the nullable image field
 *
 * @see com.squareup.moshi.Moshi
 * @see com.squareup.moshi.JsonReader.Options
 *
 */
class FlightAircraftContractJsonAdapter(moshi: Moshi) : JsonAdapter<FlightAircraftContract>() {
    /**
     * selectName returns the index in this list: 0 for reg through 3 for image. The when branches
     * must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reg", "modeS", "model", "image")

    /**
     * One String adapter serves reg, modeS and model.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "reg")

    private val resourceContractAdapter: JsonAdapter<ResourceContract?> = moshi.adapter(
        ResourceContract::class.java, emptySet(), "image"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(FlightAircraftContract)"
    }

    /**
     * fromJson implements custom Json parser
     * @param reader JsonReader
     * @return FlightAircraftContract
     */
    override fun fromJson(reader: JsonReader): FlightAircraftContract? {
        // Every field starts as null, so a missing or null key simply yields null. No field is
        // required.
        var reg: String? = null
        var modeS: String? = null
        var model: String? = null
        var image: ResourceContract? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            // For duplicate keys, the last value wins because each branch overwrites.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped with its whole value, including nested objects.
                    reader.skipName()
                    reader.skipValue()
                    continue@loop
                }
                0 -> reg = stringAdapter.fromJson(reader)
                1 -> modeS = stringAdapter.fromJson(reader)
                2 -> model = stringAdapter.fromJson(reader)
                3 -> image = resourceContractAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return FlightAircraftContract(
            reg = reg,
            modeS = modeS,
            model = model,
            image = image,
        )
    }

    // Only reading is supported
    override fun toJson(writer: JsonWriter, value: FlightAircraftContract?) {
        // Writing always throws, so this adapter must never be used for serializing.
        throw UnsupportedOperationException()
    }

}
