/*
 * Holds one chart's metadata as mapped from JSON keys. Every property is mutable and has a
 * default, so a key missing from the JSON leaves null, 0 or false. A Chart matches another Chart
 * only by fileName.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Chart (
    @Json(name = "file_name") var fileName: String? = null,
    @Json(name = "icao_airport_identifier") var icaoAirportIdentifier: String? = null,
    @Json(name = "visibility") var visibility: Int = 0,
    @Json(name = "action") var action: String? = null,
    @Json(name = "effective_date") var effectiveDate: String? = null,
    @Json(name = "file_day") var chartFileDay: String? = null,
    @Json(name = "file_night") var chartFileNight: String? = null,
    @Json(name = "georef") var hasGeoRef: Boolean = false,
    @Json(name = "index_number") var indexNumber: String? = null,
    @Json(name = "procedure_identifier") var procedureIdentifier: String? = null,
    @Json(name = "procedure_code") var procedureCodes: List<String>? = null,
    @Json(name = "revision_date") var revisionDate: String? = null,
    @Json(name = "thumb_day") var thumbnailFileDay: String? = null,
    @Json(name = "thumb_night") var thumbnailFileNight: String? = null,
    @Json(name = "trim_size") var trimSize: String? = null,
    @Json(name = "bbox_local") var bboxLocal: List<Int>? = null,
    @Json(name = "planview") var planView: PlanView? = null,
    @Json(name = "type") var chartType: ChartType? = null,
    @Json(name = "insets") var insets: List<Inset>? = null,
    @Json(name = "route_id") var routeId: List<String>? = null,
) {
    /**
     * This overloads equals(Any?) instead of overriding it, so only calls with a Chart-typed
     * argument reach it. Two charts whose fileName values are both null also match.
     */
    fun equals(obj: Chart?): Boolean {
        if (obj == null) return false
        return fileName == obj.fileName
    }
}
