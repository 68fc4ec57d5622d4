/*
 * Converts Pinboard to and from JSON with one optional key, charts, holding a list of strings.
 * Unknown keys are skipped. The charts_set flag lets an absent key take its default from a fresh
 * Pinboard while an explicit null is kept. Writing always emits charts, using JSON null for a null
 * list.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PinboardJsonAdapter(moshi: Moshi) : JsonAdapter<Pinboard>() {
  private val options: JsonReader.Options = JsonReader.Options.of("charts")
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
      String::class.java)).nullSafe()

  override fun fromJson(reader: JsonReader): Pinboard {
    var charts: List<String>? = null
    // The flag is needed because a null charts value cannot, by itself, tell an absent key from
    // one set to null.
    var charts_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          charts = nullableListOfStringAdapter.fromJson(reader)
          charts_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = Pinboard()
    return Pinboard(
        charts = if (charts_set) charts else result.charts
    )
  }

  override fun toJson(writer: JsonWriter, value: Pinboard?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("charts")
    nullableListOfStringAdapter.toJson(writer, value.charts)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("Pinboard").append(')')
  }
}
