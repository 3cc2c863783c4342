/*
 * Reads a GreatCircleDistance from a JSON object that holds one distance in meter, km, mile, nm
 * and feet, all as Double through one shared adapter. Values are taken as given, with no check
 * that the five units agree. Unknown keys are skipped, every unit is required, and a null or
 * absent unit fails the read.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class GreatCircleDistanceJsonAdapter(moshi: Moshi) : JsonAdapter<GreatCircleDistance>() {
   /**
    * Indices 0 to 4 match the when branches below, in the same order as the constructor
    * parameters.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("meter", "km", "mile", "nm", "feet")

   private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(),
      "meter")

   public override fun fromJson(reader: JsonReader): GreatCircleDistance {
      var meter: Double? = null
      var km: Double? = null
      var mile: Double? = null
      var nm: Double? = null
      var feet: Double? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            -1 -> {
               reader.skipName()
               reader.skipValue()
            }
            0 -> {
               meter = doubleAdapter.fromJson(reader)
               // A JSON null for any unit is refused at once, naming the field, before the rest of
               // the object is read.
               if (meter == null) {
                  throw Util.unexpectedNull("meter", "meter", reader)
               }
            }
            1 -> {
               km = doubleAdapter.fromJson(reader)
               if (km == null) {
                  throw Util.unexpectedNull("km", "km", reader)
               }
            }
            2 -> {
               mile = doubleAdapter.fromJson(reader)
               if (mile == null) {
                  throw Util.unexpectedNull("mile", "mile", reader)
               }
            }
            3 -> {
               nm = doubleAdapter.fromJson(reader)
               if (nm == null) {
                  throw Util.unexpectedNull("nm", "nm", reader)
               }
            }
            4 -> {
               feet = doubleAdapter.fromJson(reader)
               if (feet == null) {
                  throw Util.unexpectedNull("feet", "feet", reader)
               }
            }
         }
      }
      reader.endObject()
      // Missing units are reported in the order meter, km, mile, nm, feet, so {"km":1.0} fails on
      // meter.
      return GreatCircleDistance(
         meter = meter ?: throw Util.missingProperty("meter", "meter", reader),
         km = km ?: throw Util.missingProperty("km", "km", reader),
         mile = mile ?: throw Util.missingProperty("mile", "mile", reader),
         nm = nm ?: throw Util.missingProperty("nm", "nm", reader),
         feet = feet ?: throw Util.missingProperty("feet", "feet", reader)
      )
   }

   /**
    * 41 is the exact length: 21 for "GeneratedJsonAdapter(" + 19 for GreatCircleDistance + 1 for
    * the parenthesis.
    */
   public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GreatCircleDistance").append(')')
   }

   // Only reading is supported
   public override fun toJson(writer: JsonWriter, value: GreatCircleDistance?) {
      throw UnsupportedOperationException()
   }
}
