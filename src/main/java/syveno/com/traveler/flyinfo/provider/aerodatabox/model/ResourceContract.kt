/*
 * Moshi model of a linked resource whose url and license are required, with optional descriptive
 * text and an optional list of HTML attributions.
 */
package syveno.com.traveler.flyinfo.provider.aerodatabox.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class ResourceContract(
    val url: String,
    val webUrl: String?,
    val author: String?,
    val title: String?,
    val description: String?,
    val license: String,
    val htmlAttributions: List<String>?,
)
