/*
 * Reads and writes AircraftPosition as a JSON object with latitude and longitude, both parsed by
 * one null-tolerant Double adapter; unknown keys are skipped and missing ones stay null.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AircraftPositionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AircraftPosition>() {
  private val options: JsonReader.Options = JsonReader.Options.of("latitude",
      "longitude")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(AircraftPosition)"

  override fun fromJson(reader: JsonReader): AircraftPosition {
    var latitude: Double? = null
    var longitude: Double? = null
    var latitude_set = false
    var longitude_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 or 1 by position in options, or -1 for any other key, which is then
      // skipped together with its value, so nested objects under unknown keys are consumed whole.
      when (reader.selectName(options)) {
        0 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          latitude_set = true
        }
        1 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          longitude_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = AircraftPosition()
    return result.apply {
      this.latitude = if (latitude_set) latitude else this.latitude
      this.longitude = if (longitude_set) longitude else this.longitude
    }
  }

  override fun toJson(writer: JsonWriter, value: AircraftPosition?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always emitted in this order; a null coordinate goes out as a JSON null
    // through the nullable adapter.
    writer.beginObject()
    writer.name("latitude")
    nullableDoubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    nullableDoubleAdapter.toJson(writer, value.longitude)
    writer.endObject()
  }
}
