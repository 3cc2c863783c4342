/*
 * Reads a GeoCoordinatesContract from a JSON object holding lat and lon, both read through one
 * shared Float adapter. Other keys are skipped and nulls are rejected on read. A missing
 * coordinate is raised only after the object closes, and writing throws.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GeoCoordinatesContractJsonAdapter(moshi: Moshi) : JsonAdapter<GeoCoordinatesContract>() {
   private val options: JsonReader.Options = JsonReader.Options.of("lat", "lon")

   private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType!!, emptySet(),
      "lat")

   public override fun fromJson(reader: JsonReader): GeoCoordinatesContract {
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
               lat = floatAdapter.fromJson(reader)
               if (lat == null) {
                  throw Util.unexpectedNull("lat", "lat", reader)
               }
            }
            1 -> {
               lon = floatAdapter.fromJson(reader)
               if (lon == null) {
                  throw Util.unexpectedNull("lon", "lon", reader)
               }
            }
         }
      }
      reader.endObject()
      // lat is checked first, so an object with neither key reports lat, and {"lon":3.0} also
      // reports lat.
      return GeoCoordinatesContract(lat = lat ?: throw Util.missingProperty("lat", "lat",reader), lon = lon ?: throw
          Util.missingProperty("lon", "lon", reader))
   }

   /**
    * 44 = 21 for "GeneratedJsonAdapter(" + 22 for the class name + 1 for the parenthesis.
    */
   public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("GeoCoordinatesContract").append(')')
   }

   // Only reading is supported
   public override fun toJson(writer: JsonWriter, value: GeoCoordinatesContract?) {
      throw UnsupportedOperationException()
   }
}
