/*
 * Model of one airway segment, mapped to JSON keys through the generated-adapter annotation, and
 * implementing SuperSearchable the same way Airway does.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AirwaySegment(
    @Json(name="id")
    var id: String,
    @Json(name="route_identifier")
    override var presentationText: String?,
    @Json(name="route_type")
    var routeType: String,
    @Json(name="level")
    var level: String,
    @Json(name="cruise_table_indicator")
    var cruiseTableIndicator: String,
    @Json(name="direction_restriction")
    var directionRestriction: String,
    @Json(name="distance")
    var distance: Double,
    @Json(name="magnetic_course_start")
    var magneticCourseStart: Double,
    @Json(name="magnetic_variation_start")
    var magneticVariationStart: Double,
    @Json(name="magnetic_course_end")
    var magneticCourseEnd: Double,
    @Json(name="magnetic_variation_end")
    var magneticVariationEnd: Double,
    @Json(name="minimum_altitude")
    var minimumAltitude: String,
    @Json(name="maximum_altitude")
    var maximumAltitude: String,
    @Json(name="fix_identifier_start")
    var fixIdentifierStart: String,
    @Json(name="fix_identifier_end")
    var fixIdentifierEnd: String,
    @Json(name="latitude_start")
    var latitudeStart: Double,
    @Json(name="latitude_end")
    var latitudeEnd: Double,
    @Json(name="longitude_start")
    var longitudeStart: Double,
    @Json(name="longitude_end")
    var longitudeEnd: Double,
    @Json(name="sequence_number")
    var sequenceNumber: String
) : SuperSearchable {
    override var type: String = "Airway Segment"
    /**
     * Set from presentationText once at construction, so for a segment it starts as the
     * route_identifier value.
     */
    override var identifier: String? = presentationText
}
