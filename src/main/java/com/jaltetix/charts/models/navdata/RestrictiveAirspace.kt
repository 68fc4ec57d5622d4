/*
 * Holds one restrictive airspace record from navdata JSON as plain string fields, plus the
 * SuperSearchable identifier, presentation text and type tag, with the JSON key names mapped onto
 * Kotlin properties.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is a mutable var, and only identifier and presentationText accept null.
 */
@JsonClass(generateAdapter = true)
class RestrictiveAirspace(
    @Json(name = "id") var id: String,
    @Json(name = "type_designation_ident") var typeDesignationIdent: String,
    @Json(name = "name") var name: String,
    @Json(name = "icao_code") override var identifier: String?,
    @Json(name = "level") var level: String,
    @Json(name = "level_text") var levelText: String,
    @Json(name = "type_text") var typeText: String,
    @Json(name = "time_code") var timeCode: String,
    @Json(name = "lower_limit") var lowerLimit: String,
    @Json(name = "lower_limit_unit_indicator") var lowerLimitUnitIndicator: String,
    @Json(name = "upper_limit") var upperLimit: String,
    @Json(name = "upper_limit_unit_indicator") var upperLimitUnitIndicator: String,
    @Json(name = "cycle_date") var cycleDate: String,
    @Json(name = "geometry") var geometry: String,
    @Json(name = "presentation_text") override var presentationText: String?
): SuperSearchable {
    /**
     * Not a constructor parameter, so it always starts as "RestrictiveAirspace";
     * RestrictiveAirspaceJsonAdapter overwrites it after construction when the JSON carries a
     * "type" key.
     */
    override var type = "RestrictiveAirspace"

}
