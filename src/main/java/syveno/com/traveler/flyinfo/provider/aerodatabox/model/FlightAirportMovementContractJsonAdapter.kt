/*
 * Reads a FlightAirportMovementContract from a JSON object in one pass. Each known key is matched
 * to its index in options and decoded by the adapter for its type into a local variable. The
 * object is built after endObject. Unknown keys are skipped, airport and quality must be present
 * and non-null, and all other fields default to null. Writing throws.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.time.LocalDateTime

/**
 * `FlightAirportMovementContractJsonAdapter` class provides JSON adapter with customize fromJson method.
 *
 * @property options JsonReader.Options
 * @property airportAdapter JsonAdapter
 * @property localDateTimeAdapter JsonAdapter
 * @property nullableStringAdapter JsonAdapter
 * @property stringListAdapter JsonAdapter
 *
 * @see com.squareup.moshi.Moshi
 * @see com.squareup.moshi.JsonReader.Options
 *
 */
class FlightAirportMovementContractJsonAdapter(moshi: Moshi) : JsonAdapter<FlightAirportMovementContract>() {
    /**
     * The indexes 0 to 12 follow this order and must match the when branches in fromJson.
     * Reordering one without the other puts values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("airport", "scheduledTimeLocal", "actualTimeLocal", "runwayTimeLocal", "scheduledTimeUtc", "actualTimeUtc", "runwayTimeUtc", "terminal", "checkInDesk", "gate", "baggageBelt", "runway", "quality")

    private val airportAdapter: JsonAdapter<ListingAirportContract> =
        moshi.adapter(ListingAirportContract::class.java, emptySet(), "airport")

    /**
     * Needs a LocalDateTime adapter registered on the given Moshi instance, such as
     * LocalDateTimeAdapter.
     */
    private val localDateTimeAdapter: JsonAdapter<LocalDateTime?> = moshi.adapter(
        LocalDateTime::class.java, emptySet(), "scheduledTimeLocal")

    /**
     * One adapter serves all nine string fields; the name passed here only labels it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "runwayTimeLocal")

    /**
     * Built as the parameterized type List<String>, so Moshi reads a JSON array of strings.
     */
    private val stringListAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "quality")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FlightAirportMovementContract)"
    }

    /**
     * fromJson implements custom Json parser
     * @param reader JsonReader
     * @return FlightAirportMovementContract
     */
    override fun fromJson(reader: JsonReader): FlightAirportMovementContract? {
        // The locals start as null, so after the loop a required field that is still null is known
        // to be absent.
        var airport: ListingAirportContract? = null
        var scheduledTimeLocal: LocalDateTime? = null
        var actualTimeLocal: LocalDateTime? = null
        var runwayTimeLocal: String? = null
        var scheduledTimeUtc: String? = null
        var actualTimeUtc: String? = null
        var runwayTimeUtc: String? = null
        var terminal: String? = null
        var checkInDesk: String? = null
        var gate: String? = null
        var baggageBelt: String? = null
        var runway: String? = null
        var quality: List<String>? = null
        reader.beginObject()
        // When a key repeats, the last value wins, because each branch overwrites its local.
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Drops an unknown key together with its whole value, nested objects and
                    // arrays included.
                    reader.skipName()
                    reader.skipValue()
                    continue@loop
                }
                // An explicit null fails right here with unexpectedNull, while a missing key fails
                // later with missingProperty; {"airport":null} fails at this line and {} fails
                // after endObject.
                0 -> airport = airportAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("airport", "airport", reader)
                1 -> scheduledTimeLocal = localDateTimeAdapter.fromJson(reader)
                2 -> actualTimeLocal = localDateTimeAdapter.fromJson(reader)
                3 -> runwayTimeLocal = nullableStringAdapter.fromJson(reader)
                4 -> scheduledTimeUtc = nullableStringAdapter.fromJson(reader)
                5 -> actualTimeUtc = nullableStringAdapter.fromJson(reader)
                6 -> runwayTimeUtc = nullableStringAdapter.fromJson(reader)
                7 -> terminal = nullableStringAdapter.fromJson(reader)
                8 -> checkInDesk = nullableStringAdapter.fromJson(reader)
                9 -> gate = nullableStringAdapter.fromJson(reader)
                10 -> baggageBelt = nullableStringAdapter.fromJson(reader)
                11 -> runway = nullableStringAdapter.fromJson(reader)
                // An empty array is accepted, but a null value is not.
                12 -> quality = stringListAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("quality", "quality", reader)
            }
        }
        reader.endObject()
        // Built only after endObject, so the reader has consumed the whole object before any
        // missing-field error is raised.
        return FlightAirportMovementContract(
            airport = airport ?: throw Util.missingProperty("airport", "airport", reader),
            scheduledTimeLocal = scheduledTimeLocal,
            actualTimeLocal = actualTimeLocal,
            runwayTimeLocal = runwayTimeLocal,
            scheduledTimeUtc = scheduledTimeUtc,
            actualTimeUtc = actualTimeUtc,
            runwayTimeUtc = runwayTimeUtc,
            terminal = terminal,
            checkInDesk = checkInDesk,
            gate = gate,
            baggageBelt = baggageBelt,
            runway = runway,
            quality = quality ?: throw Util.missingProperty("quality", "quality", reader),
        )
    }

    // Only reading is supported
    override fun toJson(writer: JsonWriter, value: FlightAirportMovementContract?) {
        // Every call throws, so this adapter cannot serialize the contract.
        throw UnsupportedOperationException()
    }

}
