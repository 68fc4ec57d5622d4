/*
 * Holds one holding-pattern record that Moshi reads from JSON, with each snake_case key mapped to
 * a property by its @Json name. It fills the SuperSearchable contract through identifier,
 * presentationText and a fixed type value.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter builds instances through this primary constructor, so a missing or null
 * JSON value for any non-nullable property fails parsing; only identifier, holdingSpeed and
 * presentationText may be null.
 */
@JsonClass(generateAdapter = true)
class HoldingPattern (
    @Json(name = "id")
    var id: String,

    @Json(name = "fix_ident")
    override var identifier: String?,

    @Json(name = "duplicate_identifier_col1")
    var duplicateIdentiferCol1: String,

    @Json(name = "duplicate_identifier_col2")
    var duplicateIdentiferCol2: String,

    @Json(name = "inbound_holding_course")
    var inboundHoldingCourse: Int,

    @Json(name = "turn_direction")
    var turnDirection: String,

    @Json(name = "leg_length")
    var legLength: Double,

    @Json(name = "leg_time")
    var legTime: String,

    @Json(name = "minimum_altitude")
    var minimumAltitude: String,

    @Json(name = "maximum_altitude")
    var maximumAltitude: String,

    @Json(name = "minimum_altitude_num")
    var minimumAltitudeNum: Double,

    @Json(name = "maximum_altitude_num")
    var maximumAltitudeNum: Double,

    @Json(name = "holding_speed")
    var holdingSpeed: Double?,

    @Json(name = "cycle_date")
    var cycleDate: String,

    @Json(name = "fix_longitude")
    var fixLongitude: Double,

    @Json(name = "fix_latitude")
    var fixLatitude: Double,

    @Json(name = "fix_magnetic_variation")
    var fixMagneticVariation: Double,

    @Json(name = "presentation_text")
    override var presentationText: String?,

    @Json(name = "geometry")
    var geometry: String,

    @Json(name = "name")
    var name: String
) : SuperSearchable {

    /**
     * Set in the class body rather than the constructor, so every instance starts with the same
     * "HoldingPattern" value for its SuperSearchable type.
     */
    override var type: String = "HoldingPattern"

}
