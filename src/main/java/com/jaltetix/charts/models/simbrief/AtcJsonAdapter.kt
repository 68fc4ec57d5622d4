/*
 * Converts Atc to and from a JSON object with the keys callsign and route. fromJson walks the
 * object key by key. It sends each matching value through one shared null-safe string adapter and
 * skips every other key. toJson emits both fields in a fixed order through that same adapter.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AtcJsonAdapter(moshi: Moshi) : JsonAdapter<Atc>() {
  /**
   * Position sets the selectName result, 0 for callsign and 1 for route, and the when branches in
   * fromJson depend on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("callsign", "route")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(Atc)"

  override fun fromJson(reader: JsonReader): Atc {
    var callsign: String? = null
    var route: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> callsign = nullableStringAdapter.fromJson(reader)
        1 -> route = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys absent from the input stay null, so {} yields an Atc with both fields null; a repeated
    // key keeps its last value.
    return Atc(
      callsign = callsign,
      route = route
    )
  }

  override fun toJson(writer: JsonWriter, value: Atc?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("callsign")
    nullableStringAdapter.toJson(writer, value.callsign)
    writer.name("route")
    nullableStringAdapter.toJson(writer, value.route)
    writer.endObject()
  }
}
