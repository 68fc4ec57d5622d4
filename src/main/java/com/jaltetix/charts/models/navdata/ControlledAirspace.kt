/*
 * Holds a controlled airspace record whose Moshi adapter is generated from the annotated
 * constructor, with each property read from the snake_case key named in its @Json annotation.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ControlledAirspace(
  @Json(name = "id") override var identifier: String?,
  @Json(name = "name") var name: String,
  @Json(name = "type_designation_ident") var typeDesignationIdent: String?,
  @Json(name = "center_name") var centerName: String,
  @Json(name = "type_text") var typeText: String,
  @Json(name = "level") var level: String,
  @Json(name = "lower_limit") var lowerLimit: String,
  @Json(name = "upper_limit") var upperLimit: String,
  @Json(name = "geometry") var geometry: String,
  @Json(name = "presentation_text") override var presentationText: String?,
) : SuperSearchable {
  /**
   * Not a constructor parameter, so every instance starts with "Airspace" unless this property is
   * assigned later.
   */
  override var type: String = "Airspace"
}
