/*
 * Holds one airport record parsed from JSON by Moshi, with each property bound to a snake_case key
 * and given a default, so a missing key yields null, zero or false rather than a parse failure.
 * The companion holds short string codes and single-bit values that fit the integer chart_modes
 * field.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's code generator builds the JSON adapter for this class at compile time, so no reflection
 * is needed to read it.
 */
@JsonClass(generateAdapter = true)
class ChartAirport(
    @Json(name = "icao_airport_identifier") var icaoAirportIdentifier: String? = null,
    @Json(name = "chart_modes") var chartMode: Int = 0,
    @Json(name = "country_name") var countryName: String? = null,
    @Json(name = "iata_airport_designator") var iataAirportDesignator: String? = null,
    @Json(name = "revision_date") var revisionDate: String? = null,
    @Json(name = "longest_runway") var longestRunway: Int = 0,
    @Json(name = "longitude") var longitude: Double = 0.0,
    @Json(name = "latitude") var latitude: Double = 0.0,
    @Json(name = "magnetic_variation") var magneticVariation: Float = 0f,
    @Json(name = "elevation") var airportElevation: Int = 0,
    @Json(name = "name") var airportName: String? = null,
    @Json(name = "city") var city: String? = null,
    @Json(name = "state_province_code") var stateProvinceCode: String? = null,
    @Json(name = "state_province_name") var stateProvinceName: String? = null,
    @Json(name = "country_code") var countryCode: String? = null,
    @Json(name = "landing_fee") var landingFee: Boolean = false,
    @Json(name = "jet_starting_unit") var jetStartingUnit: Boolean = false,
    @Json(name = "precision_airport") var precisionAirport: Boolean = false,
    @Json(name = "beacon") var beacon: Boolean = false,
    @Json(name = "customs") var customs: Boolean = false,
    @Json(name = "airport_type") var airportType: String? = null,
    @Json(name = "time_zone") var timeZone: String? = null,
    @Json(name = "icao_code") var icaoCode: String? = null,
    @Json(name = "daylight_savings") var daylightSavings: Boolean = false,
    @Json(name = "datum_code") var datumCode: String? = null,
    @Json(name = "fuel_types") var fuelTypes: List<String>? = null,
    @Json(name = "oxygen") var oxygen: List<String>? = null,
    @Json(name = "repairs") var repairs: List<String>? = null,
    @Json(name = "password") var password: String? = null
)
{
    // ARRIVAL, DEPARTURE and ALTERNATIVE are vars, so a write anywhere changes the value every
    // reader sees.
    companion object {
        var ARRIVAL = "arr"
        var DEPARTURE = "dep"
        var ALTERNATIVE = "alt"

        /**
         * Each value is a distinct single bit, so they can be OR-ed together; for example STD or
         * VFR gives 0x0005, and (chartMode and VFR) != 0 tests for VFR.
         */
        val STD = 0x0001
        val CAO = 0x0002
        val VFR = 0x0004
    }
}
