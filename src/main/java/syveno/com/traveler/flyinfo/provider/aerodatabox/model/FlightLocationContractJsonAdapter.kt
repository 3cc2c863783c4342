/*
 * Reads a FlightLocationContract from one JSON object: three Int readings, a report time as a
 * String and a Float position. fromJson matches each key against options by index, keeps each
 * value in a local and skips unknown keys. Only after endObject does it build the contract,
 * raising missingProperty for any of the six fields it never saw. Writing is not supported.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class FlightLocationContractJsonAdapter(moshi: Moshi) : JsonAdapter<FlightLocationContract>() {
   /**
    * Index order here must match the when branches in fromJson: position 0 is pressureAltFt and 5
    * is lon. Reordering one without the other would store values in the wrong field.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("pressureAltFt", "gsKt", "trackDeg", "reportedAtUtc", "lat",
      "lon")

   private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(),
      "pressureAltFt")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "reportedAtUtc")

   /**
    * Shared by lat and lon; as Float, each coordinate keeps about seven significant digits.
    */
   private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType!!, emptySet(),
      "lat")

   public override fun fromJson(reader: JsonReader): FlightLocationContract {
      var pressureAltFt: Int? = null
      var gsKt: Int? = null
      var trackDeg: Int? = null
      var reportedAtUtc: String? = null
      var lat: Float? = null
      var lon: Float? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            -1 -> {
               reader.skipName()
               reader.skipValue()
            }
            0 -> {
               pressureAltFt = intAdapter.fromJson(reader)
               // An explicit null is rejected here instead of being left for the missing-field
               // check, so the error says the value was null, not absent.
               if (pressureAltFt == null) {
                  throw Util.unexpectedNull("pressureAltFt", "pressureAltFt", reader)
               }
            }
            1 -> {
               gsKt = intAdapter.fromJson(reader)
               if (gsKt == null) {
                  throw Util.unexpectedNull("gsKt", "gsKt", reader)
               }
            }
            2 -> {
               trackDeg = intAdapter.fromJson(reader)
               if (trackDeg == null) {
                  throw Util.unexpectedNull("trackDeg", "trackDeg", reader)
               }
            }
            3 -> {
               reportedAtUtc = stringAdapter.fromJson(reader)
               if (reportedAtUtc == null) {
                  throw Util.unexpectedNull("reportedAtUtc", "reportedAtUtc", reader)
               }
            }
            4 -> {
               lat = floatAdapter.fromJson(reader)
               if (lat == null) {
                  throw Util.unexpectedNull("lat", "lat", reader)
               }
            }
            5 -> {
               lon = floatAdapter.fromJson(reader)
               if (lon == null) {
                  throw Util.unexpectedNull("lon", "lon", reader)
               }
            }
         }
      }
      reader.endObject()
      // Fields are checked in parameter order, so {"lat":1.5,"lon":2.0,"gsKt":400} fails on
      // pressureAltFt, the first one never read. A key given twice keeps its last value.
      return FlightLocationContract(
         pressureAltFt = pressureAltFt ?: throw Util.missingProperty("pressureAltFt", "pressureAltFt", reader),
         gsKt = gsKt ?: throw Util.missingProperty("gsKt", "gsKt", reader),
         trackDeg = trackDeg ?: throw Util.missingProperty("trackDeg", "trackDeg", reader),
         reportedAtUtc = reportedAtUtc ?: throw Util.missingProperty("reportedAtUtc", "reportedAtUtc", reader),
         lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
         lon = lon ?: throw Util.missingProperty("lon", "lon", reader)
      )
   }

   public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("FlightLocationContract").append(')')
   }

   // Only reading is supported
   public override fun toJson(writer: JsonWriter, value: FlightLocationContract?) {
      throw UnsupportedOperationException()
   }
}
