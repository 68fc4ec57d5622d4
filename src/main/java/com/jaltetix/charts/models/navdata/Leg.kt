package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *
 * Leg model
 *
 */
@JsonClass(generateAdapter = true)
class Leg(
    /** The ID of the leg */
    @Json(name = "id") val id: String? = null,
    /** The area code of the leg */
    @Json(name = "area_code") val areaCode: String? = null,
    /** The airport identifier of the leg */
    @Json(name = "airport_identifier") val airportIdentifier: String? = null,
    /** The identifier of the leg */
    @Json(name = "identifier") val identifier: String? = null,
    /** The route type of the leg */
    @Json(name = "route_type") val routeType: String? = null,
    /** The transition identifier of the leg */
    @Json(name = "transition_identifier") var transitionIdentifier: String? = null,
    /** The sequence number of the leg */
    @Json(name = "sequence_number") val sequenceNumber: String? = null,
    /** The fix identifier of the leg */
    @Json(name = "fix_identifier") val fixIdentifier: String? = null,
    /** The turn direction of the leg */
    @Json(name = "turn_direction") val turnDirection: String? = null,
    /** The path and termination of the leg */
    @Json(name = "path_and_termination") val pathAndTermination: String? = null,
    /** If the turn direction for the leg is valid */
    @Json(name = "turn_direction_valid") val turnDirectionValid: Boolean? = null,
    /** The recommended navaid of the leg */
    @Json(name = "recommended_navaid") val recommendedNavaid: String? = null,
    /** The arc radius of the leg */
    @Json(name = "arc_radius") val arcRadius: String? = null,
    /** The theta of the leg */
    @Json(name = "theta") val theta: String? = null,
    /** The rho of the leg */
    @Json(name = "rho") val rho: String? = null,
    /** The magnetic course of the leg */
    @Json(name = "magnetic_course") val magneticCourse: String? = null,
    /** The route distance or holding distance or time of the leg */
    @Json(name = "route_distance_or_holding_distance_or_time") val routeDistanceOrHoldingDistanceOrTime: String? = null,
    /** The altitude description of the leg */
    @Json(name = "altitude_description") val altitudeDescription: String? = null,
    /** The ATC Indicator of the leg */
    @Json(name = "atc_indicator") val atcIndicator: String? = null,
    /** The altitude 1 of the leg */
    @Json(name = "altitude1") val altitude1: String? = null,
    /** The altitude 2 of the leg */
    @Json(name = "altitude2") val altitude2: String? = null,
    /** The transition altitude of the leg */
    @Json(name = "transition_altitude") val transitionAltitude: String? = null,
    /** The speed limit of the leg */
    @Json(name = "speed_limit") val speedLimit: String? = null,
    /** The vertical angle of the leg */
    @Json(name = "vertical_angle") val verticalAngle: String? = null,
    /** The center fix or taa procedure indicator of the leg */
    @Json(name = "center_fix_or_taa_procedure_indicator") val centerFixOrTaaProcedureIndicator: String? = null,
    /** The multiple code or taa sector identifier of the leg */
    @Json(name = "multiple_code_or_taa_sector_identifier") val multipleCodeOrTaaSectorIdentifier: String? = null,
    /** The geometry of the leg */
    @Json(name = "geometry") val geometry: String? = null,
    /** The waypoint description code of the leg - col1 */
    @Json(name = "waypoint_description_code_col1") val waypointDescriptionCodeCol1: String? = null,
    /** The waypoint description code of the leg - col2 */
    @Json(name = "waypoint_description_code_col2") val waypointDescriptionCodeCol2: String? = null,
    /** The waypoint description code of the leg - col3 */
    @Json(name = "waypoint_description_code_col3") val waypointDescriptionCodeCol3: String? = null,
    /** The waypoint description code of the leg - col4 */
    @Json(name = "waypoint_description_code_col4") val waypointDescriptionCodeCol4: String? = null,
    /** The fix name of the leg */
    @Json(name = "fix_name") val fixName: String? = null,
    /** True, if this leg is part of a transition */
    @Json(name = "is_transition") val isTransition: Boolean? = null,
    /** True, if this leg is the end of a STAR or the beginning of an APP */
    @Json(name = "is_end_of_star_or_beginning_of_app") val isEndOfStarOrBeginningOfApp: Boolean? = null,
    /** True, if this leg is part of the missed approach */
    @Json(name = "is_missed_approach") val isMissedApproach: Boolean? = null,
)
