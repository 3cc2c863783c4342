/*
 * Decodes one JSON object into a FlightResponseItem, handing nested objects to Moshi adapters that
 * the constructor obtains once. fromJson reads keys in any order into locals, skips keys not in
 * options, and rejects an explicit null for a required field as soon as it is read. After
 * endObject it builds the item. Eight required fields raise missingProperty if absent, while
 * callSign, aircraft, airline and location stay null when they are absent or null. Serialising is
 * not supported.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FlightResponseItemJsonAdapter(moshi: Moshi) : JsonAdapter<FlightResponseItem>() {
   /**
    * Positions 0 to 11 must line up with the when branches in fromJson. Index 6 is the JSON key
    * status, which feeds adbStatus.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("greatCircleDistance", "departure",
      "arrival", "lastUpdatedUtc", "number", "callSign", "status", "codeshareStatus", "isCargo",
      "aircraft", "airline", "location")

   private val greatCircleDistanceAdapter: JsonAdapter<GreatCircleDistance> =
      moshi.adapter(GreatCircleDistance::class.java, emptySet(), "greatCircleDistance")

   /**
    * Shared by departure and arrival, which have the same shape.
    */
   private val airportMovementAdapter: JsonAdapter<FlightAirportMovementContract> =
      moshi.adapter(FlightAirportMovementContract::class.java, emptySet(), "departure")

   /**
    * Non-null String adapter shared by lastUpdatedUtc, number and codeshareStatus.
    */
   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "lastUpdatedUtc")

   /**
    * Same String type as stringAdapter but declared nullable, so a null callSign passes through
    * instead of being rejected.
    */
   private val optionalStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "callSign")

   private val adbStatusAdapter: JsonAdapter<AdbStatus> = moshi.adapter(AdbStatus::class.java, emptySet(),
      "adbStatus")

   private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
      emptySet(), "isCargo")

   /**
    * These three nested-object adapters are typed nullable because aircraft, airline and location
    * are optional in FlightResponseItem.
    */
   private val aircraftAdapter: JsonAdapter<FlightAircraftContract?> =
      moshi.adapter(FlightAircraftContract::class.java, emptySet(), "aircraft")

   private val airlineAdapter: JsonAdapter<FlightAirlineContract?> =
      moshi.adapter(FlightAirlineContract::class.java, emptySet(), "airline")

   private val locationAdapter: JsonAdapter<FlightLocationContract?> =
      moshi.adapter(FlightLocationContract::class.java, emptySet(), "location")

   public override fun fromJson(reader: JsonReader): FlightResponseItem {
      var greatCircleDistance: GreatCircleDistance? = null
      var departure: FlightAirportMovementContract? = null
      var arrival: FlightAirportMovementContract? = null
      var lastUpdatedUtc: String? = null
      var number: String? = null
      var callSign: String? = null
      var adbStatus: AdbStatus? = null
      var codeshareStatus: String? = null
      var isCargo: Boolean? = null
      var aircraft: FlightAircraftContract? = null
      var airline: FlightAirlineContract? = null
      var location: FlightLocationContract? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            -1 -> {
               reader.skipName()
               reader.skipValue()
            }
            0 -> {
               greatCircleDistance = greatCircleDistanceAdapter.fromJson(reader)
               if (greatCircleDistance == null) {
                  throw Util.unexpectedNull("greatCircleDistance",
                      "greatCircleDistance", reader)
               }
            }
            1 -> {
               departure = airportMovementAdapter.fromJson(reader)
               if (departure == null) {
                  throw Util.unexpectedNull("departure", "departure", reader)
               }
            }
            2 -> {
               arrival = airportMovementAdapter.fromJson(reader)
               if (arrival == null) {
                  throw Util.unexpectedNull("arrival", "arrival", reader)
               }
            }
            3 -> {
               lastUpdatedUtc = stringAdapter.fromJson(reader)
               if (lastUpdatedUtc == null) {
                  throw Util.unexpectedNull("lastUpdatedUtc",
                      "lastUpdatedUtc", reader)
               }
            }
            4 -> {
               number = stringAdapter.fromJson(reader)
               if (number == null) {
                  throw Util.unexpectedNull("number", "number", reader)
               }
            }
            // Optional, so there is no null check; a second callSign key simply overwrites the
            // first.
            5 -> callSign = optionalStringAdapter.fromJson(reader)
            6 -> {
               adbStatus = adbStatusAdapter.fromJson(reader)
               // The error carries both names, the property adbStatus and the JSON key status, so
               // a report can be traced to either.
               if (adbStatus == null) {
                  throw Util.unexpectedNull("adbStatus", "status", reader)
               }
            }
            7 -> {
               codeshareStatus = stringAdapter.fromJson(reader)
               if (codeshareStatus == null) {
                  throw Util.unexpectedNull("codeshareStatus",
                      "codeshareStatus", reader)
               }
            }
            8 -> {
               isCargo = booleanAdapter.fromJson(reader)
               if (isCargo == null) {
                  throw Util.unexpectedNull("isCargo", "isCargo", reader)
               }
            }
            // Each nested object is decoded by its own adapter, and a null value leaves the field
            // null.
            9 -> aircraft = aircraftAdapter.fromJson(reader)
            10 -> airline = airlineAdapter.fromJson(reader)
            11 -> location = locationAdapter.fromJson(reader)
         }
      }
      reader.endObject()
      // Required fields are checked in parameter order, so an object missing both departure and
      // number reports departure. The four optional fields go through as read, and stay null if
      // never seen.
      return FlightResponseItem(
         greatCircleDistance = greatCircleDistance ?: throw
             Util.missingProperty("greatCircleDistance", "greatCircleDistance", reader),
         departure = departure ?: throw Util.missingProperty("departure", "departure", reader),
         arrival = arrival ?: throw Util.missingProperty("arrival", "arrival", reader),
         lastUpdatedUtc = lastUpdatedUtc ?: throw Util.missingProperty("lastUpdatedUtc",
            "lastUpdatedUtc", reader),
         number = number ?: throw Util.missingProperty("number", "number", reader),
         callSign = callSign,
         adbStatus = adbStatus ?: throw Util.missingProperty("adbStatus", "status", reader),
         codeshareStatus = codeshareStatus ?: throw Util.missingProperty("codeshareStatus",
            "codeshareStatus", reader),
         isCargo = isCargo ?: throw Util.missingProperty("isCargo", "isCargo", reader),
         aircraft = aircraft,
         airline = airline,
         location = location
      )
   }

   /**
    * Capacity 40 is the exact length: 21 for "GeneratedJsonAdapter(", 18 for FlightResponseItem
    * and 1 for the closing parenthesis.
    */
   public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("FlightResponseItem").append(')')
   }

   // Only reading is supported
   public override fun toJson(writer: JsonWriter, value: FlightResponseItem?) {
      throw UnsupportedOperationException()
   }
}
