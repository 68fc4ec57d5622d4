package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only route_jaltetix maps to a field, so other keys are skipped.
 */
@JsonClass(generateAdapter = true)
class FlightPlanGeneral(@Json(name = "route_jaltetix") val route: String?)
