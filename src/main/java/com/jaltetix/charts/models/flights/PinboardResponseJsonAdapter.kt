/*
 * Converts PinboardResponse to and from a JSON object with a single airports key, and hands each
 * list element to the adapter Moshi supplies for PinboardResponseAirport. fromJson ignores other
 * keys and requires airports to be present and non-null. toJson writes only that key.
 */
package com.jaltetix.charts.models.flights

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PinboardResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PinboardResponse>() {
  /**
   * Index 0 here is the 0 branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("airports")

  private val listOfPinboardResponseAirportAdapter: JsonAdapter<List<PinboardResponseAirport>> =
      moshi.adapter<List<PinboardResponseAirport>>(Types.newParameterizedType(List::class.java,
      PinboardResponseAirport::class.java)).nonNull()

  override fun fromJson(reader: JsonReader): PinboardResponse {
    var airports: List<PinboardResponseAirport>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for airports fails with JsonDataException, while an empty array is accepted
        // and gives an empty list.
        0 -> airports = listOfPinboardResponseAirportAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'airports' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When the key never appears, as in an empty object {}, airports is still null and this throws
    // JsonDataException with the reader's path.
    return PinboardResponse(
        airports = airports ?: throw JsonDataException(
            "Required property 'airports' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: PinboardResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("airports")
    listOfPinboardResponseAirportAdapter.toJson(writer, value.airports)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PinboardResponse)"
}
