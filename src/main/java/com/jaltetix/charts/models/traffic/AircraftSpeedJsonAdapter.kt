/*
 * Converts AircraftSpeed to and from a JSON object whose gs, ias and tas members are numbers or
 * null. Parsing walks the keys once, storing each known one and skipping the rest. Serialization
 * writes all three keys in a fixed order.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AircraftSpeedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AircraftSpeed>() {
  /**
   * Indexes 0, 1 and 2 here must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gs", "ias", "tas")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(AircraftSpeed)"

  override fun fromJson(reader: JsonReader): AircraftSpeed {
    var gs: Double? = null
    var ias: Double? = null
    var tas: Double? = null
    var gs_set = false
    var ias_set = false
    var tas_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // For {"ias": 140, "x": 1} the loop sets ias to 140.0, skips x, and leaves gs and tas null.
      when (reader.selectName(options)) {
        0 -> {
          gs = nullableDoubleAdapter.fromJson(reader)
          gs_set = true
        }
        1 -> {
          ias = nullableDoubleAdapter.fromJson(reader)
          ias_set = true
        }
        2 -> {
          tas = nullableDoubleAdapter.fromJson(reader)
          tas_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = AircraftSpeed()
    return result.apply {
      this.gs = if (gs_set) gs else this.gs
      this.ias = if (ias_set) ias else this.ias
      this.tas = if (tas_set) tas else this.tas
    }
  }

  override fun toJson(writer: JsonWriter, value: AircraftSpeed?) {
    // Null input is refused here; callers that need nullable output must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gs")
    nullableDoubleAdapter.toJson(writer, value.gs)
    writer.name("ias")
    nullableDoubleAdapter.toJson(writer, value.ias)
    writer.name("tas")
    nullableDoubleAdapter.toJson(writer, value.tas)
    writer.endObject()
  }
}
