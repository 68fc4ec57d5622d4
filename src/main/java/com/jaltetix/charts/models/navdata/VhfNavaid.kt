/*
 * Models a VHF navaid as a Fix subclass that Moshi reads from JSON through a generated adapter.
 * The Fix property type is overridden and filled from the JSON key "facility". The frequency is a
 * Double, dmeElevation is the only nullable property, and every property is a var that can be
 * changed after parsing.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class VhfNavaid(
    @Json(name = "facility") override var type: String,
    @Json(name = "frequency") var frequency: Double,
    @Json(name = "range_or_power") var rangeOrPower: String,
    @Json(name = "range_or_power_text") var rangeOrPowerText: String,
    @Json(name = "additional_information_text") var additionalInformationText: String,
    @Json(name = "dme_elevation") var dmeElevation: String?,
    @Json(name = "collocation_text") var collocationText: String,
    @Json(name = "compulsory") var compulsory: String,
    @Json(name = "additional_information") var additionalInformation: String,
    @Json(name = "collocation") var collocation: String,
    @Json(name = "name") var name: String,
    @Json(name = "morse_identifier") var morseIdentifier: String
) : Fix()
