/*
 * Holds a plan view's local integer bounding box and geographic double bounding box, both
 * nullable.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PlanView(
    @Json(name = "bbox_local") var bboxLocal: List<Int>? = null,
    @Json(name = "bbox_geo") var bboxGeo: List<Double>? = null,
)
