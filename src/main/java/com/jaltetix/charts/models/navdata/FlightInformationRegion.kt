/*
 * Holds one FIR/UIR record with every JSON key named through @Json, fills the SuperSearchable
 * contract through identifier, presentationText and type, and is read and written by
 * FlightInformationRegionJsonAdapter.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FlightInformationRegion(
        @Json(name = "name")
        var name: String,
        @Json(name = "identifier")
        override var identifier: String?,
        @Json(name = "indicator")
        var indicator: String,
        @Json(name = "address")
        var address: String,
        @Json(name = "fir_upper_limit")
        var firUpperLimit: String,
        @Json(name = "uir_lower_limit")
        var uirLowerLimit: String,
        @Json(name = "uir_upper_limit")
        var uirUpperLimit: String,
        @Json(name = "cycle_date")
        var cycleDate: String,
        @Json(name = "geometry")
        var geometry: String,
        @Json(name = "id")
        var id: String,
        @Json(name = "presentation_text")
        override var presentationText: String?
): SuperSearchable {
    /**
     * This is not a constructor parameter, so every new instance starts as FIR/UIR; the adapter
     * overwrites it only when the JSON carries a type key.
     */
    override var type: String = "FIR/UIR"
}
