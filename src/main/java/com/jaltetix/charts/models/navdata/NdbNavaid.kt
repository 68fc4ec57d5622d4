/*
 * Holds one NDB navaid record as a Fix subtype, with each property bound to a snake_case key
 * through Moshi's generated adapter. Only frequency has a default (0.0), and only compulsory
 * accepts null.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NdbNavaid(
    @Json(name = "facility") var facility: String,
    @Json(name = "frequency") var frequency: Double = 0.0,
    @Json(name = "range_or_power") var rangeOrPower: String,
    @Json(name = "range_or_power_text") var rangeOrPowerText: String,
    @Json(name = "additional_information_text") var additionalInformationText: String,
    @Json(name = "collocation_text") var collocationText: String,
    @Json(name = "additional_information") var additionalInformation: String,
    @Json(name = "collocation") var collocation: String,
    @Json(name = "compulsory") var compulsory: String?,
    @Json(name = "name") var name: String,
    @Json(name = "morse_identifier") var morseIdentifier: String
) : Fix() {
    /**
     * Fixed label replacing the inherited type property for every instance.
     */
    override var type = "NDB Navaid"
}
