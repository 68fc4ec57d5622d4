/*
 * Converts a ChartPackage to and from a JSON object whose only recognised key is charts, handing
 * the list itself to a Moshi adapter for List<Chart>. Reading skips unknown keys and fails if
 * charts is null or missing, and writing emits exactly the charts key.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ChartPackageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChartPackage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("charts")

  /**
   * nonNull turns a JSON null list into an error rather than a null value.
   */
  private val listOfChartAdapter: JsonAdapter<List<Chart>> =
      moshi.adapter<List<Chart>>(Types.newParameterizedType(List::class.java, Chart::class.java))
          .nonNull()

  override fun fromJson(reader: JsonReader): ChartPackage {
    var charts: List<Chart>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          charts = listOfChartAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'charts' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing charts key leaves the variable null and ends in this exception.
    return ChartPackage(
        charts = charts ?: throw JsonDataException(
            "Required property 'charts' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: ChartPackage?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("charts")
    listOfChartAdapter.toJson(writer, value.charts)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ChartPackage)"
}
