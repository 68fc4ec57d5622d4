/*
 * Converts Setting objects to and from JSON objects with Moshi, matching keys by their position in
 * a fixed name list and writing all five keys back in that list's order. fromJson stores each
 * recognised value in a local and skips unknown keys. It builds the Setting only after the object
 * closes, so a missing required key is reported at that point. id, name and description must be
 * present and non-null, while user_setting_id and value may be null or absent.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SettingJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Setting>() {
  /**
   * selectName returns the index of the matched name in this list, and the when branches in
   * fromJson depend on that order, so reordering this list without renumbering the branches swaps
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "user_setting_id", "name",
      "value", "description")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(Setting)"

  override fun fromJson(reader: JsonReader): Setting {
    var id: Int? = null
    var userSettingId: Int? = null
    var name: String? = null
    var value: String? = null
    var description: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key simply overwrites the earlier value, so its last occurrence wins.
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> userSettingId = nullableIntAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        3 -> value = nullableStringAdapter.fromJson(reader)
        4 -> description = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'description' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs after endObject, so reader.path points at the enclosing level; for example, an
    // object with only "name" and "description" fails here with the 'id' message.
    return Setting(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        userSettingId = userSettingId,
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        value = value,
        description = description ?: throw JsonDataException(
            "Required property 'description' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Setting?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("user_setting_id")
    nullableIntAdapter.toJson(writer, value.userSettingId)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value.value)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
