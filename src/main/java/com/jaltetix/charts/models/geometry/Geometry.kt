/*
 * Holds one geometry from JSON: a type string plus nested lists of coordinate numbers.
 */
package com.jaltetix.charts.models.geometry

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Geometry(
        @Json(name = "type") var type: String,
        @Json(name = "coordinates") var coordinates: List<List<Double>>
)
