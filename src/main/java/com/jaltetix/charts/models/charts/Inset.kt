/*
 * Holds an inset's local bounding box as a nullable list of integers.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Inset(
    @Json(name = "bbox_local") var bboxLocal: List<Int>? = null
)
