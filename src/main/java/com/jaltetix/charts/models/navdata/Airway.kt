/*
 * Airway model whose properties map to snake_case JSON keys, carrying its segment list and search
 * fields.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Airway(
    @Json(name="id")
    var id: String? = null,
    @Json(name="route_identifier")
    var routeIdentifier: String,
    @Json(name="presentation_text")
    override var presentationText: String?,
    @Json(name="level")
    var level: String? = null,
    @Json(name="segments")
    var segments: List<AirwaySegment>
) : SuperSearchable {
    override var type: String = "Airway"
    /**
     * Copied once at construction; later presentationText changes leave it unchanged.
     */
    override var identifier: String? = presentationText
}
