/*
 * Holds a nullable ATC callsign and route, read from JSON keys of those names.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Atc(@Json(name = "callsign") val callsign: String?, @Json(name = "route") val route: String?)
