/*
 * Holds a navigation fix as nullable properties that Moshi fills from the snake_case keys named in
 * @Json. It supplies identifier, presentation text and type to SuperSearchable.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Representation of a Fix
 **/
@JsonClass(generateAdapter = true)
open class Fix(): SuperSearchable {
    @Json(name = "id")
    var id: String? = null

    @Json(name = "latitude")
    var latitude: Double? = null

    @Json(name = "longitude")
    var longitude: Double? = null

    @Json(name = "magnetic_variation")
    var magneticVariation: Double? = null

    @Json(name = "ident")
    override var identifier: String? = null

    @Json(name = "object_type")
    var objectType: String? = null

    @Json(name = "presentation_text")
    override var presentationText: String? = null

    @Json(name = "role")
    var role: String? = null

    override var type = "FIX"
}
