/*
 * Converts FlightPlanGeneral to and from a JSON object whose only mapped key is route_jaltetix.
 * fromJson keeps that value, read through a null-safe string adapter, and drops every other key
 * with its value. toJson writes just that one key, so the other keys dropped on reading are not
 * written back.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FlightPlanGeneralJsonAdapter(moshi: Moshi) : JsonAdapter<FlightPlanGeneral>() {
  /**
   * With a single option, selectName yields 0 for route_jaltetix and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("route_jaltetix")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(FlightPlanGeneral)"

  override fun fromJson(reader: JsonReader): FlightPlanGeneral {
    var route: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null value becomes null through nullSafe, and if the key repeats, the last
        // occurrence wins.
        0 -> route = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If route_jaltetix never appears, route stays null.
    return FlightPlanGeneral(
      route = route
    )
  }

  override fun toJson(writer: JsonWriter, value: FlightPlanGeneral?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("route_jaltetix")
    nullableStringAdapter.toJson(writer, value.route)
    writer.endObject()
  }
}
