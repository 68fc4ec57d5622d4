package com.jaltetix.charts.models.route

import com.jaltetix.charts.models.navdata.Fix
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * This class describes a segment of the route, from one fix to another.
 *
 * @param airwayIdent Ident of the airway (R472, J28..).
 * @param tailFix Tail fix of the current segment.
 * @param headFix Head fix of the current segment.
 * @param distance Distance of the current segment.
 * @param bearing Bearing of the current segment.
 */
@JsonClass(generateAdapter = true)
class RouteSegment(
  @Json(name = "airway_ident") var airwayIdent: String? = null,

  @Json(name = "tail_fix") var tailFix: Fix? = null,

  @Json(name = "head_fix") var headFix: Fix? = null,

  @Json(name = "distance") var distance: Double? = null,

  @Json(name = "bearing") var bearing: Double? = null,
)
