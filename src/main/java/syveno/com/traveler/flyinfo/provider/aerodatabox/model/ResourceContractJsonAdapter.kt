/*
 * Parses a ResourceContract from a JSON object by matching keys against options and handing each
 * value to a required-string, nullable-string or string-list adapter. The contract is built only
 * once the object ends. Unknown keys are skipped, and serialisation throws.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ResourceContractJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ResourceContract>() {

    /**
     * Position in this list is the branch index used in fromJson, so names and branches must stay
     * in the same order.
     */
    private val options = JsonReader.Options.of("url", "webUrl", "author", "title", "description", "license", "htmlAttributions")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "url")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "webUrl")
    /**
     * Built with Types.newParameterizedType so the List element type is kept; a JSON null yields a
     * null list.
     */
    private val listOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "htmlAttributions",
    )

    override fun fromJson(reader: JsonReader): ResourceContract {
        reader.beginObject()
        var url: String? = null
        var webUrl: String? = null
        var author: String? = null
        var title: String? = null
        var description: String? = null
        var license: String? = null
        var htmlAttributions: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are dropped by skipping both the name and its value.
                    reader.skipName()
                    reader.skipValue()
                }
                // A url that is present but null throws unexpectedNull at once; license below
                // behaves the same way.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> webUrl = nullableStringAdapter.fromJson(reader)
                2 -> author = nullableStringAdapter.fromJson(reader)
                3 -> title = nullableStringAdapter.fromJson(reader)
                4 -> description = nullableStringAdapter.fromJson(reader)
                5 -> license = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("license", "license", reader)
                6 -> htmlAttributions = listOfStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // url is checked before license, so an object missing both reports url as the missing
        // property.
        return ResourceContract(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            webUrl = webUrl,
            author = author,
            title = title,
            description = description,
            license = license ?: throw Util.missingProperty("license", "license", reader),
            htmlAttributions = htmlAttributions,
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(ResourceContract)"

    // Only reading is supported
    override fun toJson(writer: JsonWriter, value: ResourceContract?) {
        throw UnsupportedOperationException()
    }
}
