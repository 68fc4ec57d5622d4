/*
 * Converts a RouteItem to and from a JSON object with the keys "type", "is_valid" and "item_data",
 * using one Moshi adapter per property type, each obtained once in the constructor. fromJson
 * accepts the keys in any order and matches them against the options table by index. It builds the
 * RouteItem only after the whole object has been read, and all three properties are required and
 * non-null. toJson writes the same three keys in a fixed order.
 */
package com.jaltetix.charts.models.route

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class RouteItemJsonAdapter(moshi: Moshi) : JsonAdapter<RouteItem>() {
  /**
   * The index of each name is the branch number in fromJson's when, so reordering these names
   * means reordering those branches; "is_valid" feeds the property valid and "item_data" feeds
   * itemData.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "is_valid",
      "item_data")

  private val routeItemTypeAdapter: JsonAdapter<RouteItem.RouteItemType> =
      moshi.adapter(RouteItem.RouteItemType::class.java).nonNull()

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  /**
   * The values are decoded by Moshi's adapter for Any, so a nested JSON object becomes a Map and
   * an array becomes a List.
   */
  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java,
        Any::class.java)).nonNull()

  override fun fromJson(reader: JsonReader): RouteItem {
    var type: RouteItem.RouteItemType? = null
    var valid: Boolean? = null
    var itemData: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present but holds JSON null fails here with "was null"; a key that is
        // absent fails later, after endObject, with "missing".
        0 -> type = routeItemTypeAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'type' was null at ${reader.path}")
        1 -> valid = booleanAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'valid' was null at ${reader.path}")
        2 -> itemData = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'itemData' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key is repeated, the later value overwrites the earlier one, so the last occurrence
    // wins.
    return RouteItem(
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
        valid = valid ?: throw JsonDataException("Required property 'valid' missing at ${reader.path}"),
        itemData = itemData ?: throw JsonDataException("Required property 'itemData' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: RouteItem?) {
    // This adapter never writes null itself; a nullable RouteItem needs the adapter wrapped with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    routeItemTypeAdapter.toJson(writer, value.type)
    writer.name("is_valid")
    booleanAdapter.toJson(writer, value.valid)
    writer.name("item_data")
    mapOfStringNullableAnyAdapter.toJson(writer, value.itemData)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RouteItem)"
}
