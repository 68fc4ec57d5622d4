/*
 * Reads and writes Subscription as a JSON object whose four keys are all optional, nullable
 * strings. fromJson records, for each key, both the value and whether the key appeared at all. It
 * then builds the result from the values it saw and falls back to a default Subscription for the
 * rest. toJson writes every key in a fixed order.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubscriptionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Subscription>() {
  /**
   * The index order of these names must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date_active", "date_expiry",
      "type", "subscription_name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(Subscription)"

  override fun fromJson(reader: JsonReader): Subscription {
    var dateActive: String? = null
    var dateExpiry: String? = null
    var type: String? = null
    var name: String? = null
    // The _set flags separate an explicit JSON null from an absent key: {"type": null} sets
    // type_set with type null, while {} leaves the flag false so the default is used.
    var dateActive_set: Boolean = false
    var dateExpiry_set: Boolean = false
    var type_set: Boolean = false
    var name_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          dateActive = nullableStringAdapter.fromJson(reader)
          dateActive_set = true
        }
        1 -> {
          dateExpiry = nullableStringAdapter.fromJson(reader)
          dateExpiry_set = true
        }
        2 -> {
          type = nullableStringAdapter.fromJson(reader)
          type_set = true
        }
        3 -> {
          name = nullableStringAdapter.fromJson(reader)
          name_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent properties fall back to the constructor defaults.
    val result = Subscription()
    return Subscription(
        dateActive = if (dateActive_set) dateActive else result.dateActive,
        dateExpiry = if (dateExpiry_set) dateExpiry else result.dateExpiry,
        type = if (type_set) type else result.type,
        name = if (name_set) name else result.name
    )
  }

  override fun toJson(writer: JsonWriter, value: Subscription?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date_active")
    nullableStringAdapter.toJson(writer, value.dateActive)
    writer.name("date_expiry")
    nullableStringAdapter.toJson(writer, value.dateExpiry)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("subscription_name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
