/*
 * Converts PinboardResponseAirport to and from a JSON object with the keys icao, role and
 * chart_ids, using non-null String and List<String> adapters from the Moshi instance. fromJson
 * fills three nullable locals while it walks the object and builds the value only after endObject,
 * so the keys may come in any order. toJson writes the three keys in a fixed order.
 */
package com.jaltetix.charts.models.flights

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PinboardResponseAirportJsonAdapter(moshi: Moshi) : JsonAdapter<PinboardResponseAirport>() {
  /**
   * selectName returns the position of a name in this list, so the branches 0, 1 and 2 in fromJson
   * must stay in this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("icao", "role", "chart_ids")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
      .nonNull()

  override fun fromJson(reader: JsonReader): PinboardResponseAirport {
    var icao: String? = null
    var role: String? = null
    var chartIds: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // An unknown name returns -1 and is skipped with its value; a repeated known key overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        0 -> icao = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'icao' was null at ${reader.path}")
        1 -> role = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'role' was null at ${reader.path}")
        2 -> chartIds = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'chartIds' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and fails here with JsonDataException and
    // the JSON path; e.g. an object with only icao and role reports chartIds missing.
    return PinboardResponseAirport(
        icao = icao ?: throw JsonDataException("Required property 'icao' missing at ${reader.path}"),
        role = role ?: throw JsonDataException("Required property 'role' missing at ${reader.path}"),
        chartIds = chartIds ?: throw JsonDataException(
            "Required property 'chartIds' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: PinboardResponseAirport?) {
    // This adapter cannot write null; callers must wrap it with nullSafe() to emit JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icao")
    stringAdapter.toJson(writer, value.icao)
    writer.name("role")
    stringAdapter.toJson(writer, value.role)
    writer.name("chart_ids")
    listOfStringAdapter.toJson(writer, value.chartIds)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PinboardResponseAirport)"
}
