/*
 * Reads and writes FlightPlanAirport as a JSON object whose keys icao_code and plan_rwy map to
 * icao and runway. fromJson fills both through a shared null-safe string adapter and discards
 * unknown keys with their values. toJson emits icao then runway in a fixed order through the same
 * adapter.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FlightPlanAirportJsonAdapter(moshi: Moshi) : JsonAdapter<FlightPlanAirport>() {
  /**
   * selectName returns 0 for icao_code and 1 for plan_rwy, so reordering these names would swap
   * the fields in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("icao_code", "plan_rwy")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(FlightPlanAirport)"

  override fun fromJson(reader: JsonReader): FlightPlanAirport {
    var icao: String? = null
    var runway: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> icao = nullableStringAdapter.fromJson(reader)
        1 -> runway = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key leaves its field null, e.g. {"plan_rwy":"27L"} gives icao null and runway
    // "27L".
    return FlightPlanAirport(
      icao = icao,
      runway = runway
    )
  }

  override fun toJson(writer: JsonWriter, value: FlightPlanAirport?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icao_code")
    nullableStringAdapter.toJson(writer, value.icao)
    writer.name("plan_rwy")
    nullableStringAdapter.toJson(writer, value.runway)
    writer.endObject()
  }
}
