/*
 * Converts airway segment records between JSON objects and AirwaySegment instances with Moshi.
 * fromJson reads keys in any order into nullable locals, checks that every required one arrived,
 * then builds the object and patches identifier and type afterwards. toJson writes every property
 * back under the same snake_case keys, so its output can be read by fromJson. The Options table
 * and the three typed adapters are built once per adapter instance and shared by both directions.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AirwaySegmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AirwaySegment>() {
  /**
   * selectName returns the position of a matched key in this list, and the when branches in
   * fromJson match on those positions, so inserting or reordering a name here shifts every branch
   * below.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "route_identifier", "route_type", "level",
      "cruise_table_indicator", "direction_restriction", "distance", "magnetic_course_start",
      "magnetic_variation_start", "magnetic_course_end", "magnetic_variation_end",
      "minimum_altitude", "maximum_altitude", "fix_identifier_start", "fix_identifier_end",
      "latitude_start", "latitude_end", "longitude_start", "longitude_end", "sequence_number",
      "identifier", "type")

  /**
   * Reading a JSON null through a nonNull adapter raises JsonDataException, so a present-but-null
   * required string is rejected; the type key is read through it too.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * nullSafe turns a JSON null into a Kotlin null when reading and writes JSON null for a Kotlin
   * null; only route_identifier and identifier use it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  /**
   * Shared by distance, both magnetic courses and variations, and all four coordinates.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

  override fun fromJson(reader: JsonReader): AirwaySegment {
    // Every local starts as null so that the checks after the loop can tell which required keys
    // never appeared; if a key is repeated in the object, the later value overwrites the earlier
    // one.
    var id: String? = null
    var routeIdentifier: String? = null
    var routeType: String? = null
    var level: String? = null
    var cruiseTableIndicator: String? = null
    var directionRestriction: String? = null
    var distance: Double? = null
    var magneticCourseStart: Double? = null
    var magneticVariationStart: Double? = null
    var magneticCourseEnd: Double? = null
    var magneticVariationEnd: Double? = null
    var minimumAltitude: String? = null
    var maximumAltitude: String? = null
    var fixIdentifierStart: String? = null
    var fixIdentifierEnd: String? = null
    var latitudeStart: Double? = null
    var latitudeEnd: Double? = null
    var longitudeStart: Double? = null
    var longitudeEnd: Double? = null
    var sequenceNumber: String? = null
    var identifier: String? = null
    // A null in identifier cannot tell an absent key from an explicit JSON null, so this flag
    // records that the key was seen at all.
    var identifierSet = false
    var type: String? = null

    reader.beginObject()

    while (reader.hasNext()) {
      // A name that is not in options gives -1 and is left unconsumed.
      when (reader.selectName(this.options)) {
        0 -> {
          id = this.stringAdapter.fromJson(reader)
          if (id == null) {
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
          }
        }
        1 -> {
          // Optional: whether the key is missing or null, this stays null, and the value is later
          // passed to the constructor as presentationText.
          routeIdentifier = this.nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          routeType = this.stringAdapter.fromJson(reader)
          if (routeType == null) {
            throw JsonDataException("Non-null value 'routeType' was null at ${reader.path}")
          }
        }
        3 -> {
          level = this.stringAdapter.fromJson(reader)
          if (level == null) {
            throw JsonDataException("Non-null value 'level' was null at ${reader.path}")
          }
        }
        4 -> {
          cruiseTableIndicator = this.stringAdapter.fromJson(reader)
          if (cruiseTableIndicator == null) {
            throw JsonDataException("Non-null value 'cruiseTableIndicator' was null at ${reader.path}")
          }
        }
        5 -> {
          directionRestriction = this.stringAdapter.fromJson(reader)
          if (directionRestriction == null) {
            throw JsonDataException("Non-null value 'directionRestriction' was null at ${reader.path}")
          }
        }
        6 -> {
          distance = this.doubleAdapter.fromJson(reader)
          if (distance == null) {
            throw JsonDataException("Non-null value 'distance' was null at ${reader.path}")
          }
        }
        7 -> {
          magneticCourseStart = this.doubleAdapter.fromJson(reader)
          if (magneticCourseStart == null) {
            throw JsonDataException("Non-null value 'magneticCourseStart' was null at ${reader.path}")
          }
        }
        8 -> {
          magneticVariationStart = this.doubleAdapter.fromJson(reader)
          if (magneticVariationStart == null) {
            throw JsonDataException("Non-null value 'magneticVariationStart' was null at ${reader.path}")
          }
        }
        9 -> {
          magneticCourseEnd = this.doubleAdapter.fromJson(reader)
          if (magneticCourseEnd == null) {
            throw JsonDataException("Non-null value 'magneticCourseEnd' was null at ${reader.path}")
          }
        }
        10 -> {
          magneticVariationEnd = this.doubleAdapter.fromJson(reader)
          if (magneticVariationEnd == null) {
            throw JsonDataException("Non-null value 'magneticVariationEnd' was null at ${reader.path}")
          }
        }
        11 -> {
          minimumAltitude = this.stringAdapter.fromJson(reader)
          if (minimumAltitude == null) {
            throw JsonDataException("Non-null value 'minimumAltitude' was null at ${reader.path}")
          }
        }
        12 -> {
          maximumAltitude = this.stringAdapter.fromJson(reader)
          if (maximumAltitude == null) {
            throw JsonDataException("Non-null value 'maximumAltitude' was null at ${reader.path}")
          }
        }
        13 -> {
          fixIdentifierStart = this.stringAdapter.fromJson(reader)
          if (fixIdentifierStart == null) {
            throw JsonDataException("Non-null value 'fixIdentifierStart' was null at ${reader.path}")
          }
        }
        14 -> {
          fixIdentifierEnd = this.stringAdapter.fromJson(reader)
          if (fixIdentifierEnd == null) {
            throw JsonDataException("Non-null value 'fixIdentifierEnd' was null at ${reader.path}")
          }
        }
        15 -> {
          latitudeStart = this.doubleAdapter.fromJson(reader)
          if (latitudeStart == null) {
            throw JsonDataException("Non-null value 'latitudeStart' was null at ${reader.path}")
          }
        }
        16 -> {
          latitudeEnd = this.doubleAdapter.fromJson(reader)
          if (latitudeEnd == null) {
            throw JsonDataException("Non-null value 'latitudeEnd' was null at ${reader.path}")
          }
        }
        17 -> {
          longitudeStart = this.doubleAdapter.fromJson(reader)
          if (longitudeStart == null) {
            throw JsonDataException("Non-null value 'longitudeStart' was null at ${reader.path}")
          }
        }
        18 -> {
          longitudeEnd = this.doubleAdapter.fromJson(reader)
          if (longitudeEnd == null) {
            throw JsonDataException("Non-null value 'longitudeEnd' was null at ${reader.path}")
          }
        }
        19 -> {
          sequenceNumber = this.stringAdapter.fromJson(reader)
          if (sequenceNumber == null) {
            throw JsonDataException("Non-null value 'sequenceNumber' was null at ${reader.path}")
          }
        }
        20 -> {
          // Explicit nulls are accepted only if this field is present, so don't invoke the nullability check
          identifier = this.nullableStringAdapter.fromJson(reader)
          identifierSet = true
        }
        21 -> {
          type = this.stringAdapter.fromJson(reader)
          if (type == null) {
            throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName must run first because selectName did not consume the unmatched name;
          // skipValue then drops the whole value, nested objects or arrays included, so unknown
          // keys are ignored instead of failing the read.
          reader.skipValue()
        }
      }
    }
    // The required-property checks below run only after the closing brace is consumed, so a
    // missing key is reported once the whole object has been read.
    reader.endObject()

    // Example: an object with every key except "distance" passes the loop without error and stops
    // at the distance check with "Required property 'distance' missing"; the checks run in this
    // order, so only the first missing key is named.
    if (id == null) {
      throw JsonDataException("Required property 'id' missing at ${reader.path}")
    }
    if (routeType == null) {
      throw JsonDataException("Required property 'routeType' missing at ${reader.path}")
    }
    if (level == null) {
      throw JsonDataException("Required property 'level' missing at ${reader.path}")
    }
    if (cruiseTableIndicator == null) {
      throw JsonDataException("Required property 'cruiseTableIndicator' missing at ${reader.path}")
    }
    if (directionRestriction == null) {
      throw JsonDataException("Required property 'directionRestriction' missing at ${reader.path}")
    }
    if (distance == null) {
      throw JsonDataException("Required property 'distance' missing at ${reader.path}")
    }
    if (magneticCourseStart == null) {
      throw JsonDataException("Required property 'magneticCourseStart' missing at ${reader.path}")
    }
    if (magneticVariationStart == null) {
      throw JsonDataException("Required property 'magneticVariationStart' missing at ${reader.path}")
    }
    if (magneticCourseEnd == null) {
      throw JsonDataException("Required property 'magneticCourseEnd' missing at ${reader.path}")
    }
    if (magneticVariationEnd == null) {
      throw JsonDataException("Required property 'magneticVariationEnd' missing at ${reader.path}")
    }
    if (minimumAltitude == null) {
      throw JsonDataException("Required property 'minimumAltitude' missing at ${reader.path}")
    }
    if (maximumAltitude == null) {
      throw JsonDataException("Required property 'maximumAltitude' missing at ${reader.path}")
    }
    if (fixIdentifierStart == null) {
      throw JsonDataException("Required property 'fixIdentifierStart' missing at ${reader.path}")
    }
    if (fixIdentifierEnd == null) {
      throw JsonDataException("Required property 'fixIdentifierEnd' missing at ${reader.path}")
    }
    if (latitudeStart == null) {
      throw JsonDataException("Required property 'latitudeStart' missing at ${reader.path}")
    }
    if (latitudeEnd == null) {
      throw JsonDataException("Required property 'latitudeEnd' missing at ${reader.path}")
    }
    if (longitudeStart == null) {
      throw JsonDataException("Required property 'longitudeStart' missing at ${reader.path}")
    }
    if (longitudeEnd == null) {
      throw JsonDataException("Required property 'longitudeEnd' missing at ${reader.path}")
    }
    if (sequenceNumber == null) {
      throw JsonDataException("Required property 'sequenceNumber' missing at ${reader.path}")
    }
    // The constructor takes only the values checked above, plus the optional routeIdentifier as
    // presentationText; identifier and type are not constructor arguments and are assigned in the
    // apply block.
    return AirwaySegment(id = id ,
        presentationText = routeIdentifier,
        routeType = routeType,
        level = level,
        cruiseTableIndicator = cruiseTableIndicator,
        directionRestriction = directionRestriction,
        distance = distance,
        magneticCourseStart = magneticCourseStart,
        magneticVariationStart = magneticVariationStart,
        magneticCourseEnd = magneticCourseEnd,
        magneticVariationEnd = magneticVariationEnd,
        minimumAltitude = minimumAltitude,
        maximumAltitude = maximumAltitude,
        fixIdentifierStart = fixIdentifierStart,
        fixIdentifierEnd = fixIdentifierEnd,
        latitudeStart = latitudeStart,
        latitudeEnd = latitudeEnd,
        longitudeStart = longitudeStart,
        longitudeEnd = longitudeEnd,
        sequenceNumber = sequenceNumber
    ).apply {
      // If "identifier" appeared, its value is used even when it is null; if the key was absent,
      // the value the constructor gave the property is kept. Example: {"identifier": null, ...}
      // sets it to null, while omitting the key keeps the constructor's value.
      this.identifier = if (identifierSet) identifier else this.identifier
      // type can only be null here when the key was absent, since a present null is rejected while
      // reading, so the constructor's value is kept in that case.
      this.type = type ?: this.type
    }
  }

  /**
   * Writes a non-null segment as one JSON object; a null value throws instead of writing a JSON
   * null.
   */
  override fun toJson(writer: JsonWriter, value: AirwaySegment?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order and spelling as the options table, including
    // route_identifier for presentationText, so fromJson reads this output back into the same
    // fields.
    writer.beginObject()
    writer.name("id")
    this.stringAdapter.toJson(writer, value.id)
    writer.name("route_identifier")
    this.nullableStringAdapter.toJson(writer, value.presentationText)
    writer.name("route_type")
    this.stringAdapter.toJson(writer, value.routeType)
    writer.name("level")
    this.stringAdapter.toJson(writer, value.level)
    writer.name("cruise_table_indicator")
    this.stringAdapter.toJson(writer, value.cruiseTableIndicator)
    writer.name("direction_restriction")
    this.stringAdapter.toJson(writer, value.directionRestriction)
    writer.name("distance")
    this.doubleAdapter.toJson(writer, value.distance)
    writer.name("magnetic_course_start")
    this.doubleAdapter.toJson(writer, value.magneticCourseStart)
    writer.name("magnetic_variation_start")
    this.doubleAdapter.toJson(writer, value.magneticVariationStart)
    writer.name("magnetic_course_end")
    this.doubleAdapter.toJson(writer, value.magneticCourseEnd)
    writer.name("magnetic_variation_end")
    this.doubleAdapter.toJson(writer, value.magneticVariationEnd)
    writer.name("minimum_altitude")
    this.stringAdapter.toJson(writer, value.minimumAltitude)
    writer.name("maximum_altitude")
    this.stringAdapter.toJson(writer, value.maximumAltitude)
    writer.name("fix_identifier_start")
    this.stringAdapter.toJson(writer, value.fixIdentifierStart)
    writer.name("fix_identifier_end")
    this.stringAdapter.toJson(writer, value.fixIdentifierEnd)
    writer.name("latitude_start")
    this.doubleAdapter.toJson(writer, value.latitudeStart)
    writer.name("latitude_end")
    this.doubleAdapter.toJson(writer, value.latitudeEnd)
    writer.name("longitude_start")
    this.doubleAdapter.toJson(writer, value.longitudeStart)
    writer.name("longitude_end")
    this.doubleAdapter.toJson(writer, value.longitudeEnd)
    writer.name("sequence_number")
    this.stringAdapter.toJson(writer, value.sequenceNumber)
    writer.name("identifier")
    // Written through the nullable adapter, so a null identifier comes out as an explicit JSON
    // null, which fromJson then reads back as present.
    this.nullableStringAdapter.toJson(writer, value.identifier)
    writer.name("type")
    this.stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  /**
   * Only a label for debugging output; it plays no part in reading or writing.
   */
  override fun toString(): String = "GeneratedJsonAdapter(AirwaySegment)"
}
