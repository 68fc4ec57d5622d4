/*
 * Converts Favorite to and from its JSON object. fromJson walks the object's keys, matching the
 * single known key and skipping the rest. It throws JsonDataException when the identifier is null
 * or absent. toJson writes just that one field.
 */
package com.jaltetix.charts.models.chart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FavoriteJsonAdapter(moshi: Moshi) : JsonAdapter<Favorite>() {
  /**
   * Index 0 of these options matches branch 0 in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("icao_airport_identifier")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("Favorite").append(')') }

  override fun fromJson(reader: JsonReader): Favorite {
    var icao: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the key repeats, the last value wins.
        0 -> icao = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'icao' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, icao is still null here and reading fails.
    return Favorite(
        icao = icao ?: throw JsonDataException("Required property 'icao' missing at ${reader.path}")
        )
  }

  override fun toJson(writer: JsonWriter, value: Favorite?) {
    if (value == null) {
      // Writing a null Favorite fails unless the adapter is wrapped with nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icao_airport_identifier")
    stringAdapter.toJson(writer, value.icao)
    writer.endObject()
  }
}
