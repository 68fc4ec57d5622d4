package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Runway class stores runway information.
 * It is designed to be used with Moshi so it can be parsed from JSON automatically.
 */
@JsonClass(generateAdapter = true)
class Runway(
    @Json(name = "airport_icao_identifier")
    var airportIcaoIdentifier: String,

    @Json(name = "icao_code")
    var icaoCode: String,

    @Json(name = "runway_identifier")
    var runwayIdentifier: String,

    @Json(name = "runway_length")
    var runwayLength: Int,

    @Json(name = "runway_magnetic_bearing")
    var runwayMagneticBearing: Double,

    @Json(name = "runway_magnetic_true_indicator")
    var runwayMagneticTrueIndicator: String,

    @Json(name = "runway_gradient")
    var runwayGradient: Int,

    @Json(name = "landing_threshold_elevation")
    var landingTresholdElevation: Int,

    @Json(name = "displaced_threshold_distance")
    var displacedThresholdDistance: Int,

    @Json(name = "threshold_crossing_height")
    var tresholdCrossingHeight: Int,

    @Json(name = "runway_width")
    var runwayWidth: Int,

    @Json(name = "localizer_ref_path_indifier")
    var localizerRefPathIndifier: String,

    @Json(name = "localizer_class")
    var localizerClass: String,

    @Json(name = "stopway")
    var stopway: Int,

    @Json(name = "runway_latitude")
    var latitude: Double,

    @Json(name = "runway_longitude")
    var longitude: Double
)
