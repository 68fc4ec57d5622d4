/*
 * Converts Cycle objects to and from a flat JSON object with six required fields, one of them read
 * from the key charts_cycle. Reading matches each key against a prebuilt name table and parses its
 * value with a shared string or boolean adapter. The Cycle is built only after the whole object is
 * consumed, so a missing field fails with JsonDataException naming the reader path. Writing emits
 * all six keys in a fixed order.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CycleJsonAdapter(moshi: Moshi) : JsonAdapter<Cycle>() {
  /**
   * Positions here must match the when branches in fromJson: selectName returns 0 for id through 5
   * for version, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options
      .of("id", "cycle", "charts_cycle", "wef", "current", "version")
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java).nonNull()
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType).nonNull()

  override fun fromJson(reader: JsonReader): Cycle {
    var id: String? = null
    var cycle: String? = null
    var chartsCycle: String? = null
    var wef: String? = null
    var current: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice overwrites the earlier value, so the last one wins.
      when (reader.selectName(options)) {
        // A JSON null is rejected with JsonDataException instead of being stored, since every
        // field is required and non-null.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> cycle = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'cycle' was null at ${reader.path}")
        2 -> chartsCycle = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'chartsCycle' was null at ${reader.path}")
        3 -> wef = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'wef' was null at ${reader.path}")
        4 -> current = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'current' was null at ${reader.path}")
        5 -> version = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'version' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are checked in declaration order after endObject, so for {"id":"a"} the error
    // reports cycle as missing.
    return Cycle(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        cycle = cycle ?: throw JsonDataException(
            "Required property 'cycle' missing at ${reader.path}"),
        chartsCycle = chartsCycle ?: throw JsonDataException(
            "Required property 'chartsCycle' missing at ${reader.path}"),
        wef = wef ?: throw JsonDataException("Required property 'wef' missing at ${reader.path}"),
        current = current ?: throw JsonDataException(
            "Required property 'current' missing at ${reader.path}"),
        version = version ?: throw JsonDataException(
            "Required property 'version' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Cycle?) {
    // A null input throws instead of writing JSON null, so callers that need null output must use
    // the nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("cycle")
    stringAdapter.toJson(writer, value.cycle)
    writer.name("charts_cycle")
    stringAdapter.toJson(writer, value.chartsCycle)
    writer.name("wef")
    stringAdapter.toJson(writer, value.wef)
    writer.name("current")
    booleanAdapter.toJson(writer, value.current)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("Cycle").append(')')
  }
}
