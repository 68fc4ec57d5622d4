/*
 * Holds a nullable list of chart strings read from the JSON key charts.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Pinboard(
    @Json(name = "charts") var charts: List<String>? = null
)
