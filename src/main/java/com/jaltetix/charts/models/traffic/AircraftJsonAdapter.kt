/*
 * Converts Aircraft to and from JSON with Moshi's streaming reader and writer. fromJson matches
 * each property name against a fixed options table and hands nested objects to the
 * AircraftPosition, AircraftSpeed and AircraftStatus adapters taken from the same Moshi instance.
 * It then copies the collected values onto a fresh Aircraft. toJson writes the six properties back
 * in a fixed order through the same delegate adapters.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AircraftJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Aircraft>() {
  /**
   * The order of these names fixes the indexes that selectName returns below, so reordering them
   * without renumbering the when branches would send values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("altitude",
      "position", "speed", "squawk", "status", "vertical_speed")

  /**
   * Shared by altitude and squawk, so both accept JSON null as well as numbers.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.java).nullSafe()

  private val nullableAircraftPositionAdapter: JsonAdapter<AircraftPosition?> =
      moshi.adapter<AircraftPosition?>(AircraftPosition::class.java).nullSafe()

  private val nullableAircraftSpeedAdapter: JsonAdapter<AircraftSpeed?> =
      moshi.adapter<AircraftSpeed?>(AircraftSpeed::class.java).nullSafe()

  private val nullableAircraftStatusAdapter: JsonAdapter<AircraftStatus?> =
      moshi.adapter<AircraftStatus?>(AircraftStatus::class.java).nullSafe()

  /**
   * Rejects JSON null, so an explicit null vertical_speed makes parsing fail instead of becoming
   * 0.0.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java)
      .nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(Aircraft)"

  override fun fromJson(reader: JsonReader): Aircraft {
    var altitude: Double? = null
    var position: AircraftPosition? = null
    var speed: AircraftSpeed? = null
    var squawk: Double? = null
    var status: AircraftStatus? = null
    var verticalSpeed: Double? = null
    // The _set flags record that a key appeared, even with a null value, so absent keys leave the
    // Aircraft defaults untouched.
    var altitude_set = false
    var position_set = false
    var speed_set = false
    var squawk_set = false
    var status_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier value; for example, two altitude
      // entries of 100 and 200 yield 200.
      when (reader.selectName(options)) {
        0 -> {
          altitude = nullableDoubleAdapter.fromJson(reader)
          altitude_set = true
        }
        1 -> {
          position = nullableAircraftPositionAdapter.fromJson(reader)
          position_set = true
        }
        2 -> {
          speed = nullableAircraftSpeedAdapter.fromJson(reader)
          speed_set = true
        }
        3 -> {
          squawk = nullableDoubleAdapter.fromJson(reader)
          squawk_set = true
        }
        4 -> {
          status = nullableAircraftStatusAdapter.fromJson(reader)
          status_set = true
        }
        5 -> verticalSpeed = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'verticalSpeed' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = Aircraft()
    return result.apply {
      this.altitude = if (altitude_set) altitude else this.altitude
      this.position = if (position_set) position else this.position
      this.speed = if (speed_set) speed else this.speed
      this.squawk = if (squawk_set) squawk else this.squawk
      this.status = if (status_set) status else this.status
      // verticalSpeed has no flag: a missing key leaves the local null here, so the 0.0 default
      // survives.
      this.verticalSpeed = verticalSpeed ?: this.verticalSpeed
    }
  }

  override fun toJson(writer: JsonWriter, value: Aircraft?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("altitude")
    nullableDoubleAdapter.toJson(writer, value.altitude)
    writer.name("position")
    nullableAircraftPositionAdapter.toJson(writer, value.position)
    writer.name("speed")
    nullableAircraftSpeedAdapter.toJson(writer, value.speed)
    writer.name("squawk")
    nullableDoubleAdapter.toJson(writer, value.squawk)
    writer.name("status")
    nullableAircraftStatusAdapter.toJson(writer, value.status)
    writer.name("vertical_speed")
    doubleAdapter.toJson(writer, value.verticalSpeed)
    writer.endObject()
  }
}
