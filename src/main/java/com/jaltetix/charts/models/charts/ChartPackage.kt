/*
 * Holds the list of charts read from a JSON object's charts key.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ChartPackage (
    @Json(name = "charts")
    var charts: List<Chart>
)
