package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is required and non-null, so a missing or null one fails parsing with
 * JsonDataException.
 */
@JsonClass(generateAdapter = true)
class Cycle (
    @Json(name = "id")
    val id: String, // Id of the AIRAC Cycle
    @Json(name = "cycle")
    val cycle: String, // AIRAC number of the Cycle
    @Json(name = "charts_cycle")
    val chartsCycle: String,  // AIRAC number of the Chart
    @Json(name = "wef")
    val wef: String, // When the cycle comes into effect
    @Json(name = "current")
    val current: Boolean, // If the cycle is current
    @Json(name = "version")
    val version: String // Chart cycle version
){}
