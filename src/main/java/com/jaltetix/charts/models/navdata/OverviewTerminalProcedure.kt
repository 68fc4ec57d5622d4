/*
 * Holds one terminal procedure entry for an overview: five nullable, mutable fields whose JSON
 * keys are given by @Json annotations.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OverviewTerminalProcedure(
    @Json(name = "procedure") var procedure: TerminalProcedure?,
    @Json(name = "offset") var offset: Int?,
    @Json(name = "type") var type: String?,
    @Json(name = "pre_selected_rw") var preSelectedRunway: String?,
    @Json(name = "pre_selected_fix") var preSelectedFix: String?,
)
