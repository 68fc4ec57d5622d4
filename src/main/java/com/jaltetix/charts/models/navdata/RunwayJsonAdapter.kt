/*
 * Converts a Runway to and from a single JSON object with Moshi, using the same sixteen snake_case
 * keys in both directions. The constructor fetches non-null String, Int and Double adapters from
 * the given Moshi once, and both methods reuse them for every field. fromJson matches each key
 * against a prebuilt name table, stores the value in a nullable local, and builds the Runway only
 * after the object closes and every key has been seen. toJson writes all sixteen keys in a fixed
 * order, so its output can be read back by fromJson.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * GENERATED
 */
class RunwayJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Runway>() {
  /**
   * The position of each name here is the number that selectName returns, so it must match the
   * branch numbers in fromJson; for example "runway_length" sits at index 3 and lands in the
   * runwayLength branch, and reordering this list without renumbering those branches would put
   * values in the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("airport_icao_identifier",
      "icao_code", "runway_identifier", "runway_length", "runway_magnetic_bearing",
      "runway_magnetic_true_indicator", "runway_gradient", "landing_threshold_elevation",
      "displaced_threshold_distance", "threshold_crossing_height", "runway_width",
      "localizer_ref_path_indifier", "localizer_class", "stopway", "runway_latitude",
      "runway_longitude")

  /**
   * nonNull() makes this adapter reject a JSON null with a JsonDataException instead of returning
   * null, and the Int and Double adapters below do the same.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

  /**
   * Keys may appear in any order; a repeated key simply overwrites the earlier value, and keys not
   * listed in options are skipped rather than rejected.
   */
  override fun fromJson(reader: JsonReader): Runway {
    // Each local starts as null to mean "not seen yet"; any local still null once the object ends
    // means that key was absent from the input.
    var airportIcaoIdentifier: String? = null
    var icaoCode: String? = null
    var runwayIdentifier: String? = null
    var runwayLength: Int? = null
    var runwayMagneticBearing: Double? = null
    var runwayMagneticTrueIndicator: String? = null
    var runwayGradient: Int? = null
    var landingTresholdElevation: Int? = null
    var displacedThresholdDistance: Int? = null
    var tresholdCrossingHeight: Int? = null
    var runwayWidth: Int? = null
    var localizerRefPathIndifier: String? = null
    var localizerClass: String? = null
    var stopway: Int? = null
    var latitude: Double? = null
    var longitude: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any name it does not list.
      when (reader.selectName(options)) {
        0 -> airportIcaoIdentifier = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'airportIcaoIdentifier' was null at ${reader.path}")
        1 -> icaoCode = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'icaoCode' was null at ${reader.path}")
        2 -> runwayIdentifier = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'runwayIdentifier' was null at ${reader.path}")
        // The Int adapter reads the token as a whole number, so a value such as 1.5, or one
        // outside the Int range, fails in the reader rather than being rounded or truncated.
        3 -> runwayLength = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'runwayLength' was null at ${reader.path}")
        4 -> runwayMagneticBearing = doubleAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'runwayMagneticBearing' was null at ${reader.path}")
        5 -> runwayMagneticTrueIndicator = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'runwayMagneticTrueIndicator' was null at ${reader.path}")
        6 -> runwayGradient = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'runwayGradient' was null at ${reader.path}")
        7 -> landingTresholdElevation = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'landingTresholdElevation' was null at ${reader.path}")
        8 -> displacedThresholdDistance = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'displacedThresholdDistance' was null at ${reader.path}")
        9 -> tresholdCrossingHeight = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'tresholdCrossingHeight' was null at ${reader.path}")
        10 -> runwayWidth = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'runwayWidth' was null at ${reader.path}")
        11 -> localizerRefPathIndifier = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'localizerRefPathIndifier' was null at ${reader.path}")
        12 -> localizerClass = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'localizerClass' was null at ${reader.path}")
        13 -> stopway = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'stopway' was null at ${reader.path}")
        14 -> latitude = doubleAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
        15 -> longitude = doubleAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including a nested object or array, so parsing
          // resumes at the next key of this object.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace before any missing-key check, leaving the reader positioned just
    // past this object for whatever reads next.
    reader.endObject()
    // Every property is required: for example, input carrying all keys except "stopway" reaches
    // this point with stopway still null and throws "Required property 'stopway' missing", so no
    // Runway is built from partial data.
    return Runway(
        airportIcaoIdentifier = airportIcaoIdentifier ?: throw JsonDataException("Required property 'airportIcaoIdentifier' missing at ${reader.path}"),
        icaoCode = icaoCode ?: throw JsonDataException("Required property 'icaoCode' missing at ${reader.path}"),
        runwayIdentifier = runwayIdentifier ?: throw JsonDataException("Required property 'runwayIdentifier' missing at ${reader.path}"),
        runwayLength = runwayLength ?: throw JsonDataException("Required property 'runwayLength' missing at ${reader.path}"),
        runwayMagneticBearing = runwayMagneticBearing ?: throw JsonDataException("Required property 'runwayMagneticBearing' missing at ${reader.path}"),
        runwayMagneticTrueIndicator = runwayMagneticTrueIndicator ?: throw JsonDataException("Required property 'runwayMagneticTrueIndicator' missing at ${reader.path}"),
        runwayGradient = runwayGradient ?: throw JsonDataException("Required property 'runwayGradient' missing at ${reader.path}"),
        landingTresholdElevation = landingTresholdElevation ?: throw JsonDataException("Required property 'landingTresholdElevation' missing at ${reader.path}"),
        displacedThresholdDistance = displacedThresholdDistance ?: throw JsonDataException("Required property 'displacedThresholdDistance' missing at ${reader.path}"),
        tresholdCrossingHeight = tresholdCrossingHeight ?: throw JsonDataException("Required property 'tresholdCrossingHeight' missing at ${reader.path}"),
        runwayWidth = runwayWidth ?: throw JsonDataException("Required property 'runwayWidth' missing at ${reader.path}"),
        localizerRefPathIndifier = localizerRefPathIndifier ?: throw JsonDataException("Required property 'localizerRefPathIndifier' missing at ${reader.path}"),
        localizerClass = localizerClass ?: throw JsonDataException("Required property 'localizerClass' missing at ${reader.path}"),
        stopway = stopway ?: throw JsonDataException("Required property 'stopway' missing at ${reader.path}"),
        latitude = latitude ?: throw JsonDataException("Required property 'latitude' missing at ${reader.path}"),
        longitude = longitude ?: throw JsonDataException("Required property 'longitude' missing at ${reader.path}")
    )
  }

  /**
   * Always writes every property, with no key omitted, using the same names that fromJson
   * recognises.
   */
  override fun toJson(writer: JsonWriter, value: Runway?) {
    if (value == null) {
      // A null Runway cannot be written as a JSON null here; a caller that needs null output must
      // use the nullSafe() wrapper that the message names.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table, although fromJson accepts them in
    // any order.
    writer.beginObject()
    writer.name("airport_icao_identifier")
    stringAdapter.toJson(writer, value.airportIcaoIdentifier)
    writer.name("icao_code")
    stringAdapter.toJson(writer, value.icaoCode)
    writer.name("runway_identifier")
    stringAdapter.toJson(writer, value.runwayIdentifier)
    writer.name("runway_length")
    intAdapter.toJson(writer, value.runwayLength)
    writer.name("runway_magnetic_bearing")
    doubleAdapter.toJson(writer, value.runwayMagneticBearing)
    writer.name("runway_magnetic_true_indicator")
    stringAdapter.toJson(writer, value.runwayMagneticTrueIndicator)
    writer.name("runway_gradient")
    intAdapter.toJson(writer, value.runwayGradient)
    writer.name("landing_threshold_elevation")
    intAdapter.toJson(writer, value.landingTresholdElevation)
    writer.name("displaced_threshold_distance")
    intAdapter.toJson(writer, value.displacedThresholdDistance)
    writer.name("threshold_crossing_height")
    intAdapter.toJson(writer, value.tresholdCrossingHeight)
    writer.name("runway_width")
    intAdapter.toJson(writer, value.runwayWidth)
    writer.name("localizer_ref_path_indifier")
    stringAdapter.toJson(writer, value.localizerRefPathIndifier)
    writer.name("localizer_class")
    stringAdapter.toJson(writer, value.localizerClass)
    writer.name("stopway")
    intAdapter.toJson(writer, value.stopway)
    writer.name("runway_latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("runway_longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.endObject()
  }

  /**
   * The capacity of 28 is exactly the length of "GeneratedJsonAdapter(Runway)": 21 characters for
   * the prefix with its opening parenthesis, 6 for "Runway" and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Runway").append(')') }
}
