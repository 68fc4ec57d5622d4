/*
 * Holds one airport communication record decoded by Moshi from snake_case JSON keys. All seven
 * properties are non-null strings without defaults, so every key must be present with a value.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true  )
class AirportCommunication(
    @Json(name = "id") var id: String,
    @Json(name = "airport_identifier") var airportIdentifier: String,
    @Json(name = "communications_type") var communicationsType: String,
    @Json(name = "frequency_units") var frequencyUnits: String,
    @Json(name = "comm_frequency_display") var commFrequencyDisplay: String,
    @Json(name = "h24_indicator") var h24Indicator: String,
    @Json(name = "callsign") var callsign: String,
)
