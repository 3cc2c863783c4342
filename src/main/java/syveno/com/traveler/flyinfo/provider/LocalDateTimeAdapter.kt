/*
 * A Moshi adapter that maps JSON strings to LocalDateTime. Reading trims the string and parses it
 * with ISO_OFFSET_DATE_TIME, so the input needs an offset, which the result drops. A null input
 * gives null, and writing always emits null.
 */
package syveno.com.traveler.flyinfo.provider

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeAdapter {
    @ToJson
    fun ldt(ldt: LocalDateTime?): String? = null

    @FromJson
    fun localDateTimeFromJson(date: String?): LocalDateTime? {
        return if (date == null) null else {
            val str = date.trim().toString()
            val range = str.indices
            val subStr = str.subSequence(range.first, range.last+1)
            LocalDateTime.parse(subStr, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        }
    }
}
