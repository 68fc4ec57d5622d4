/*
 * Holds one en-route communication frequency record, with all fields read from JSON under the
 * snake_case names given by the @Json annotations. Moshi generates the adapter for the class, and
 * several properties have names that differ from their keys, such as communicationType for
 * communications_type.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * None of the parameters is nullable or has a default value, so the generated adapter rejects any
 * object that lacks one of these keys or has a null for it. Coordinates and magnetic variation are
 * read as numbers, and everything else is read as a string.
 */
@JsonClass(generateAdapter = true)
class EnrouteCommunication(
    @Json(name = "fir_rdo_ident") var firRdoIdent: String,
    @Json(name = "fir_uir_address") var firUirAddress: String,
    @Json(name = "indicator") var indicator: String,
    @Json(name = "remote_name") var remoteName: String,
    @Json(name = "communications_type") var communicationType: String,
    @Json(name = "comms_frequency") var commFrequency: String,
    @Json(name = "comms_frequency_display") var commFrequencyDisplay: String,
    @Json(name = "guard_transmit") var guardTransmit: String,
    @Json(name = "frequency_units") var frequencyUnits: String,
    @Json(name = "service_indicator") var serviceIndicator: String,
    @Json(name = "radar_service") var radarService: String,
    @Json(name = "modulation") var modulation: String,
    @Json(name = "signal_emission") var signalEmission: String,
    @Json(name = "facility_elevation") var facilityElevation: String,
    @Json(name = "h24_indicator") var h24Indicator: String,
    @Json(name = "altitude_description") var altitudeDescription: String,
    @Json(name = "communications_altitude") var communicationAltitude: String,
    @Json(name = "remote_facility") var remoteFacility: String,
    @Json(name = "icao_code") var icaoCode: String,
    @Json(name = "time_code") var timeCode: String,
    @Json(name = "notam") var notam: String,
    @Json(name = "time_indicator") var timeIndicator: String,
    @Json(name = "callsign") var callsign: String,
    @Json(name = "cycle_date") var cycleDate: String,
    @Json(name = "magnetic_variation") var magneticVariation: Double,
    @Json(name = "latitude") var latitude: Double,
    @Json(name = "longitude") var longitude: Double,
    @Json(name = "id") var id: String,
)
