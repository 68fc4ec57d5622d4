/*
 * Holds one airport decoded by Moshi from snake_case JSON keys, and exposes it as a
 * SuperSearchable. elevation and longestRunway fall back to 0 when their keys are absent, and the
 * nullable properties accept null. identifier is filled from the icao_code key and
 * presentationText from presentation_text, and both can be reassigned later. type is declared in
 * the class body rather than the constructor and starts as AIRPORT for every instance.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Airport(
        @Json(name = "country_code") val countryCode: String,
        @Json(name = "country_name") val countryName: String,
        @Json(name = "chart_modes") val chartMode: Int?,
        @Json(name = "day_light_indicator") val dayLightIndicator: Boolean,
        @Json(name = "elevation") val elevation: Int = 0,
        @Json(name = "iata_code") val iata: String,
        @Json(name = "icao_code") override var identifier: String?,
        @Json(name = "ifr_capability") val ifrCapability: Boolean,
        @Json(name = "longitude") val longitude: Double,
        @Json(name = "latitude") val latitude: Double,
        @Json(name = "longest_runway") val longestRunway: Int = 0,
        @Json(name = "magnetic_variation") val magneticVariation: Double,
        @Json(name = "name") val name: String,
        @Json(name = "public_military_indicator") val publicMilitaryIndicator: String,
        @Json(name = "serving_city") val servingCity: String,
        @Json(name = "state_name") val stateName: String?,
        @Json(name = "time_zone") val timeZone: String,
        @Json(name = "selected_runway") val selectedRunway: String?,
        @Json(name = "presentation_text") override var presentationText: String?,
        @Json(name = "charts") var charts: Int?,
        @Json(name = "runways") var runways: List<String>?
) : SuperSearchable {
    override var type: String = "AIRPORT"
}
