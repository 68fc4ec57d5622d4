package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *
 * LegGeometry model
 *
 */
@JsonClass(generateAdapter = true)
class LegGeometry(
    /** The type of geometry of leg */
    @Json(name = "type") val type: String,
    /** The coordinate points for the leg geometry */
    @Json(name = "coordinates") val coordinates: List<List<Double>>,
)
