/*
 * Converts Leg objects to and from JSON objects with snake_case keys for Moshi, with one key for
 * each Leg property. Reading walks the object key by key and matches each name against a prepared
 * options table. It stores each value in a local variable, together with a flag saying that the
 * key was seen. After the object closes, a fresh default Leg fills in every property whose key
 * never appeared. Writing emits the same keys in the same order, and both directions share two
 * adapters taken from the Moshi instance at construction: one for nullable strings and one for
 * nullable booleans.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated Moshi adapter for Leg field-by-field parsing.
 */
class LegJsonAdapter(moshi: Moshi) : JsonAdapter<Leg>() {
  /**
   * Key names in the order selectName reports them: a match returns the position in this list, so
   * "id" gives 0, "rho" gives 14 and "is_missed_approach" gives 34. Inserting or reordering a name
   * here shifts every later index, and the when branches in fromJson must be changed to match. The
   * toJson names are written separately and must stay spelled the same, so that a read finds what
   * a write produced.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "area_code",
      "airport_identifier", "identifier", "route_type", "transition_identifier", "sequence_number",
      "fix_identifier", "turn_direction", "path_and_termination", "turn_direction_valid",
      "recommended_navaid", "arc_radius", "theta", "rho", "magnetic_course",
      "route_distance_or_holding_distance_or_time", "altitude_description", "atc_indicator",
      "altitude1", "altitude2", "transition_altitude", "speed_limit", "vertical_angle",
      "center_fix_or_taa_procedure_indicator", "multiple_code_or_taa_sector_identifier", "geometry",
      "waypoint_description_code_col1", "waypoint_description_code_col2",
      "waypoint_description_code_col3", "waypoint_description_code_col4", "fix_name",
      "is_transition", "is_end_of_star_or_beginning_of_app", "is_missed_approach")

  /**
   * Built once from the Moshi instance and shared by every string field. nullSafe lets a JSON null
   * read back as Kotlin null, and lets a null property be written without the inner adapter ever
   * seeing it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java).nullSafe()

  /**
   * Same arrangement for the four boolean fields: turn_direction_valid, is_transition,
   * is_end_of_star_or_beginning_of_app and is_missed_approach. A value that is neither a JSON
   * boolean nor null makes the read fail.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.java).nullSafe()

  /**
   * Reads one JSON object into a Leg. Each property gets a nullable local plus a Set flag, because
   * null alone cannot tell an absent key from an explicit null. With {"theta": null}, theta is
   * null in the result, while an object with no theta key takes the default Leg's theta.
   */
  override fun fromJson(reader: JsonReader): Leg {
    // Every local starts unset. A flag turns true only once its key has been consumed, whatever
    // value that key held.
    var id: String? = null
    var idSet = false
    var areaCode: String? = null
    var areaCodeSet = false
    var airportIdentifier: String? = null
    var airportIdentifierSet = false
    var identifier: String? = null
    var identifierSet = false
    var routeType: String? = null
    var routeTypeSet = false
    var transitionIdentifier: String? = null
    var transitionIdentifierSet = false
    var sequenceNumber: String? = null
    var sequenceNumberSet = false
    var fixIdentifier: String? = null
    var fixIdentifierSet = false
    var turnDirection: String? = null
    var turnDirectionSet = false
    var pathAndTermination: String? = null
    var pathAndTerminationSet = false
    var turnDirectionValid: Boolean? = null
    var turnDirectionValidSet = false
    var recommendedNavaid: String? = null
    var recommendedNavaidSet = false
    var arcRadius: String? = null
    var arcRadiusSet = false
    var theta: String? = null
    var thetaSet = false
    var rho: String? = null
    var rhoSet = false
    var magneticCourse: String? = null
    var magneticCourseSet = false
    var routeDistanceOrHoldingDistanceOrTime: String? = null
    var routeDistanceOrHoldingDistanceOrTimeSet = false
    var altitudeDescription: String? = null
    var altitudeDescriptionSet = false
    var atcIndicator: String? = null
    var atcIndicatorSet = false
    var altitude1: String? = null
    var altitude1Set = false
    var altitude2: String? = null
    var altitude2Set = false
    var transitionAltitude: String? = null
    var transitionAltitudeSet = false
    var speedLimit: String? = null
    var speedLimitSet = false
    var verticalAngle: String? = null
    var verticalAngleSet = false
    var centerFixOrTaaProcedureIndicator: String? = null
    var centerFixOrTaaProcedureIndicatorSet = false
    var multipleCodeOrTaaSectorIdentifier: String? = null
    var multipleCodeOrTaaSectorIdentifierSet = false
    var geometry: String? = null
    var geometrySet = false
    var waypointDescriptionCodeCol1: String? = null
    var waypointDescriptionCodeCol1Set = false
    var waypointDescriptionCodeCol2: String? = null
    var waypointDescriptionCodeCol2Set = false
    var waypointDescriptionCodeCol3: String? = null
    var waypointDescriptionCodeCol3Set = false
    var waypointDescriptionCodeCol4: String? = null
    var waypointDescriptionCodeCol4Set = false
    var fixName: String? = null
    var fixNameSet = false
    var isTransition: Boolean? = null
    var isTransitionSet = false
    var isEndOfStarOrBeginningOfApp: Boolean? = null
    var isEndOfStarOrBeginningOfAppSet = false
    var isMissedApproach: Boolean? = null
    var isMissedApproachSet = false
    // Fails unless the next token opens an object, so a top-level null or array is rejected here
    // instead of producing a default Leg.
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the matched position in options, or -1 for a name not in the list. Names are
      // compared exactly, so "ID" or "areaCode" count as unknown.
      when (reader.selectName(options)) {
        // A key that appears twice is read twice and the later value wins, since each branch
        // simply overwrites its local.
        0 -> {
          // id
          id = nullableStringAdapter.fromJson(reader)
          idSet= true
        }
        1 -> {
          // area_code
          areaCode = nullableStringAdapter.fromJson(reader)
          areaCodeSet = true
        }
        2 -> {
          // airport_identifier
          airportIdentifier = nullableStringAdapter.fromJson(reader)
          airportIdentifierSet= true
        }
        3 -> {
          // identifier
          identifier = nullableStringAdapter.fromJson(reader)
          identifierSet= true
        }
        4 -> {
          // route_type
          routeType = nullableStringAdapter.fromJson(reader)
          routeTypeSet= true
        }
        5 -> {
          // transition_identifier
          transitionIdentifier = nullableStringAdapter.fromJson(reader)
          transitionIdentifierSet = true
        }
        6 -> {
          // sequence_number
          sequenceNumber = nullableStringAdapter.fromJson(reader)
          sequenceNumberSet = true
        }
        7 -> {
          // fix_identifier
          fixIdentifier = nullableStringAdapter.fromJson(reader)
          fixIdentifierSet = true
        }
        8 -> {
          // turn_direction
          turnDirection = nullableStringAdapter.fromJson(reader)
          turnDirectionSet = true
        }
        9 -> {
          // path_and_termination
          pathAndTermination = nullableStringAdapter.fromJson(reader)
          pathAndTerminationSet = true
        }
        // First boolean key; because it goes through nullableBooleanAdapter, a quoted "true" fails
        // here instead of being accepted as text.
        10 -> {
          // turn_direction_valid
          turnDirectionValid = nullableBooleanAdapter.fromJson(reader)
          turnDirectionValidSet = true
        }
        11 -> {
          // recommended_navaid
          recommendedNavaid = nullableStringAdapter.fromJson(reader)
          recommendedNavaidSet = true
        }
        12 -> {
          // arc_radius
          arcRadius = nullableStringAdapter.fromJson(reader)
          arcRadiusSet = true
        }
        13 -> {
          // theta
          theta = nullableStringAdapter.fromJson(reader)
          thetaSet = true
        }
        14 -> {
          // rho
          rho = nullableStringAdapter.fromJson(reader)
          rhoSet = true
        }
        15 -> {
          // magnetic_course
          magneticCourse = nullableStringAdapter.fromJson(reader)
          magneticCourseSet = true
        }
        16 -> {
          // route_distance_or_holding_distance_or_time
          routeDistanceOrHoldingDistanceOrTime = nullableStringAdapter.fromJson(reader)
          routeDistanceOrHoldingDistanceOrTimeSet = true
        }
        17 -> {
          // altitude_description
          altitudeDescription = nullableStringAdapter.fromJson(reader)
          altitudeDescriptionSet = true
        }
        18 -> {
          // atc_indicator
          atcIndicator = nullableStringAdapter.fromJson(reader)
          atcIndicatorSet = true
        }
        19 -> {
          // altitude1
          altitude1 = nullableStringAdapter.fromJson(reader)
          altitude1Set = true
        }
        20 -> {
          // altitude2
          altitude2 = nullableStringAdapter.fromJson(reader)
          altitude2Set = true
        }
        21 -> {
          // transition_altitude
          transitionAltitude = nullableStringAdapter.fromJson(reader)
          transitionAltitudeSet = true
        }
        22 -> {
          // speed_limit
          speedLimit = nullableStringAdapter.fromJson(reader)
          speedLimitSet = true
        }
        23 -> {
          // vertical_angle
          verticalAngle = nullableStringAdapter.fromJson(reader)
          verticalAngleSet = true
        }
        24 -> {
          // center_fix_or_taa_procedure_indicator
          centerFixOrTaaProcedureIndicator = nullableStringAdapter.fromJson(reader)
          centerFixOrTaaProcedureIndicatorSet = true
        }
        25 -> {
          // multiple_code_or_taa_sector_identifier
          multipleCodeOrTaaSectorIdentifier = nullableStringAdapter.fromJson(reader)
          multipleCodeOrTaaSectorIdentifierSet = true
        }
        26 -> {
          // geometry
          geometry = nullableStringAdapter.fromJson(reader)
          geometrySet = true
        }
        27 -> {
          // waypoint_description_code_col1
          waypointDescriptionCodeCol1 = nullableStringAdapter.fromJson(reader)
          waypointDescriptionCodeCol1Set = true
        }
        28 -> {
          // waypoint_description_code_col2
          waypointDescriptionCodeCol2 = nullableStringAdapter.fromJson(reader)
          waypointDescriptionCodeCol2Set = true
        }
        29 -> {
          // waypoint_description_code_col3
          waypointDescriptionCodeCol3 = nullableStringAdapter.fromJson(reader)
          waypointDescriptionCodeCol3Set = true
        }
        30 -> {
          // waypoint_description_code_col4
          waypointDescriptionCodeCol4 = nullableStringAdapter.fromJson(reader)
          waypointDescriptionCodeCol4Set = true
        }
        31 -> {
          // fix_name
          fixName = nullableStringAdapter.fromJson(reader)
          fixNameSet = true
        }
        32 -> {
          // is_transition
          isTransition = nullableBooleanAdapter.fromJson(reader)
          isTransitionSet = true
        }
        33 -> {
          // is_end_of_star_or_beginning_of_app
          isEndOfStarOrBeginningOfApp = nullableBooleanAdapter.fromJson(reader)
          isEndOfStarOrBeginningOfAppSet = true
        }
        34 -> {
          // is_missed_approach
          isMissedApproach = nullableBooleanAdapter.fromJson(reader)
          isMissedApproachSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed after skipName. Otherwise the next hasNext/selectName round
          // would meet the unread value where a name belongs, and the read would fail. A nested
          // object or array is skipped whole in this one call.
          reader.skipValue()
        }
      }
    }
    // Closes the object so the reader sits after it, which lets a caller reading a list of legs go
    // on to the next element.
    reader.endObject()
    // The fallbacks come from Leg's no-argument constructor, so Leg must keep a default for every
    // parameter. This object is built on each call, even when every key was present.
    val defaults = Leg()
    // Each argument takes the parsed value when its flag is set, and the default otherwise. For
    // {"id": "A", "rho": null}, id is "A", rho is null, and the other 33 properties copy the
    // defaults object.
    val result = Leg(
        id = if (idSet) id else defaults.id,
        areaCode = if (areaCodeSet) areaCode else defaults.areaCode,
        airportIdentifier = if (airportIdentifierSet) airportIdentifier
            else defaults.airportIdentifier,
        identifier = if (identifierSet) identifier else defaults.identifier,
        routeType = if (routeTypeSet) routeType else defaults.routeType,
        transitionIdentifier = if (transitionIdentifierSet) transitionIdentifier
            else defaults.transitionIdentifier,
        sequenceNumber = if (sequenceNumberSet) sequenceNumber else defaults.sequenceNumber,
        fixIdentifier = if (fixIdentifierSet) fixIdentifier else defaults.fixIdentifier,
        turnDirection = if (turnDirectionSet) turnDirection else defaults.turnDirection,
        pathAndTermination = if (pathAndTerminationSet) pathAndTermination
            else defaults.pathAndTermination,
        turnDirectionValid = if (turnDirectionValidSet) turnDirectionValid
            else defaults.turnDirectionValid,
        recommendedNavaid = if (recommendedNavaidSet) recommendedNavaid
            else defaults.recommendedNavaid,
        arcRadius = if (arcRadiusSet) arcRadius else defaults.arcRadius,
        theta = if (thetaSet) theta else defaults.theta,
        rho = if (rhoSet) rho else defaults.rho,
        magneticCourse = if (magneticCourseSet) magneticCourse else defaults.magneticCourse,
        routeDistanceOrHoldingDistanceOrTime =
            if (routeDistanceOrHoldingDistanceOrTimeSet) routeDistanceOrHoldingDistanceOrTime
            else defaults.routeDistanceOrHoldingDistanceOrTime,
        altitudeDescription = if (altitudeDescriptionSet) altitudeDescription
            else defaults.altitudeDescription,
        atcIndicator = if (atcIndicatorSet) atcIndicator else defaults.atcIndicator,
        altitude1 = if (altitude1Set) altitude1 else defaults.altitude1,
        altitude2 = if (altitude2Set) altitude2 else defaults.altitude2,
        transitionAltitude = if (transitionAltitudeSet) transitionAltitude
            else defaults.transitionAltitude,
        speedLimit = if (speedLimitSet) speedLimit else defaults.speedLimit,
        verticalAngle = if (verticalAngleSet) verticalAngle else defaults.verticalAngle,
        centerFixOrTaaProcedureIndicator = if (centerFixOrTaaProcedureIndicatorSet)
            centerFixOrTaaProcedureIndicator else defaults.centerFixOrTaaProcedureIndicator,
        multipleCodeOrTaaSectorIdentifier = if (multipleCodeOrTaaSectorIdentifierSet)
            multipleCodeOrTaaSectorIdentifier else defaults.multipleCodeOrTaaSectorIdentifier,
        geometry = if (geometrySet) geometry else defaults.geometry,
        waypointDescriptionCodeCol1 = if (waypointDescriptionCodeCol1Set) waypointDescriptionCodeCol1
            else defaults.waypointDescriptionCodeCol1,
        waypointDescriptionCodeCol2 = if (waypointDescriptionCodeCol2Set) waypointDescriptionCodeCol2
            else defaults.waypointDescriptionCodeCol2,
        waypointDescriptionCodeCol3 = if (waypointDescriptionCodeCol3Set) waypointDescriptionCodeCol3
            else defaults.waypointDescriptionCodeCol3,
        waypointDescriptionCodeCol4 = if (waypointDescriptionCodeCol4Set) waypointDescriptionCodeCol4
            else defaults.waypointDescriptionCodeCol4,
        fixName = if (fixNameSet) fixName else defaults.fixName,
        isTransition = if (isTransitionSet) isTransition else defaults.isTransition,
        isEndOfStarOrBeginningOfApp = if (isEndOfStarOrBeginningOfAppSet) isEndOfStarOrBeginningOfApp
            else defaults.isEndOfStarOrBeginningOfApp,
        isMissedApproach = if (isMissedApproachSet) isMissedApproach else defaults.isMissedApproach
    )
    // Returned as built, with no check across fields, so reading {} gives a Leg whose every
    // property comes from the defaults object.
    return result
  }

  /**
   * Writes every Leg property under the same key spelling and in the same order as options.
   * Whether null properties appear as explicit nulls or are dropped depends on the writer's
   * serializeNulls setting. Dropped ones read back as the default Leg's values, which need not be
   * null.
   */
  override fun toJson(writer: JsonWriter, value: Leg?) {
    // A null Leg is rejected outright. Callers that may pass null need the nullSafe wrapper, which
    // handles null before this method is reached.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("area_code")
    nullableStringAdapter.toJson(writer, value.areaCode)
    writer.name("airport_identifier")
    nullableStringAdapter.toJson(writer, value.airportIdentifier)
    writer.name("identifier")
    nullableStringAdapter.toJson(writer, value.identifier)
    writer.name("route_type")
    nullableStringAdapter.toJson(writer, value.routeType)
    writer.name("transition_identifier")
    nullableStringAdapter.toJson(writer, value.transitionIdentifier)
    writer.name("sequence_number")
    nullableStringAdapter.toJson(writer, value.sequenceNumber)
    writer.name("fix_identifier")
    nullableStringAdapter.toJson(writer, value.fixIdentifier)
    writer.name("turn_direction")
    nullableStringAdapter.toJson(writer, value.turnDirection)
    writer.name("path_and_termination")
    nullableStringAdapter.toJson(writer, value.pathAndTermination)
    // Boolean properties go through the boolean adapter, so they are written as JSON true, false
    // or null, not as strings.
    writer.name("turn_direction_valid")
    nullableBooleanAdapter.toJson(writer, value.turnDirectionValid)
    writer.name("recommended_navaid")
    nullableStringAdapter.toJson(writer, value.recommendedNavaid)
    writer.name("arc_radius")
    nullableStringAdapter.toJson(writer, value.arcRadius)
    writer.name("theta")
    nullableStringAdapter.toJson(writer, value.theta)
    writer.name("rho")
    nullableStringAdapter.toJson(writer, value.rho)
    writer.name("magnetic_course")
    nullableStringAdapter.toJson(writer, value.magneticCourse)
    writer.name("route_distance_or_holding_distance_or_time")
    nullableStringAdapter.toJson(writer, value.routeDistanceOrHoldingDistanceOrTime)
    writer.name("altitude_description")
    nullableStringAdapter.toJson(writer, value.altitudeDescription)
    writer.name("atc_indicator")
    nullableStringAdapter.toJson(writer, value.atcIndicator)
    writer.name("altitude1")
    nullableStringAdapter.toJson(writer, value.altitude1)
    writer.name("altitude2")
    nullableStringAdapter.toJson(writer, value.altitude2)
    writer.name("transition_altitude")
    nullableStringAdapter.toJson(writer, value.transitionAltitude)
    writer.name("speed_limit")
    nullableStringAdapter.toJson(writer, value.speedLimit)
    writer.name("vertical_angle")
    nullableStringAdapter.toJson(writer, value.verticalAngle)
    writer.name("center_fix_or_taa_procedure_indicator")
    nullableStringAdapter.toJson(writer, value.centerFixOrTaaProcedureIndicator)
    writer.name("multiple_code_or_taa_sector_identifier")
    nullableStringAdapter.toJson(writer, value.multipleCodeOrTaaSectorIdentifier)
    writer.name("geometry")
    nullableStringAdapter.toJson(writer, value.geometry)
    writer.name("waypoint_description_code_col1")
    nullableStringAdapter.toJson(writer, value.waypointDescriptionCodeCol1)
    writer.name("waypoint_description_code_col2")
    nullableStringAdapter.toJson(writer, value.waypointDescriptionCodeCol2)
    writer.name("waypoint_description_code_col3")
    nullableStringAdapter.toJson(writer, value.waypointDescriptionCodeCol3)
    writer.name("waypoint_description_code_col4")
    nullableStringAdapter.toJson(writer, value.waypointDescriptionCodeCol4)
    writer.name("fix_name")
    nullableStringAdapter.toJson(writer, value.fixName)
    writer.name("is_transition")
    nullableBooleanAdapter.toJson(writer, value.isTransition)
    writer.name("is_end_of_star_or_beginning_of_app")
    nullableBooleanAdapter.toJson(writer, value.isEndOfStarOrBeginningOfApp)
    writer.name("is_missed_approach")
    nullableBooleanAdapter.toJson(writer, value.isMissedApproach)
    // Closing here completes the object. Every name written above is followed by exactly one
    // value, which keeps the writer's name/value pairing valid.
    writer.endObject()
  }

  /**
   * Gives a readable label when this adapter is printed or logged.
   */
  override fun toString(): String = "GeneratedJsonAdapter(Leg)"
}
