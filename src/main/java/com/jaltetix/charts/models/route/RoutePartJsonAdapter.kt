/*
 * Converts a RoutePart to and from JSON using six keys named exactly like its properties. Four of
 * them (type, text, obj and is_new) are required and reject null, while waypoint and runway are
 * optional and accept null. fromJson first builds a RoutePart from the required values, which
 * supplies the constructor's defaults for the two optional ones. It then builds a second instance
 * that replaces those defaults with any values the JSON actually contained. toJson writes all six
 * keys in a fixed order, nulls included.
 */
package com.jaltetix.charts.models.route

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RoutePartJsonAdapter(moshi: Moshi) : JsonAdapter<RoutePart>() {
  /**
   * The index of each name here is the branch number in fromJson's when, from 0 for "type" to 5
   * for "runway".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "text", "obj", "is_new",
      "waypoint", "runway")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * The runtime type of obj depends on the JSON: an object becomes a Map, an array a List, and a
   * string a String.
   */
  private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java).nonNull()

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  /**
   * This wraps the same Any adapter with nullSafe, so waypoint may be null while obj, read through
   * anyAdapter, may not.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java).nullSafe()

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): RoutePart {
    var type: String? = null
    var text: String? = null
    var obj: Any? = null
    var is_new: Boolean? = null
    var waypoint: Any? = null
    // These flags separate a key given as null from a key left out; only the required fields skip
    // this tracking because they can never be null.
    var waypointSet = false
    var runway: String? = null
    var runwaySet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'type' was null at ${reader.path}")
        1 -> text = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'text' was null at ${reader.path}")
        // Although obj is typed Any, a JSON null here throws rather than being stored.
        2 -> obj = anyAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'obj' was null at ${reader.path}")
        3 -> is_new = booleanAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'is_new' was null at ${reader.path}")
        4 -> {
          waypoint = nullableAnyAdapter.fromJson(reader)
          waypointSet = true
        }
        5 -> {
          runway = nullableStringAdapter.fromJson(reader)
          runwaySet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Built with default optional values, which fill in absent properties.
    val result = RoutePart(
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
        text = text ?: throw JsonDataException("Required property 'text' missing at ${reader.path}"),
        obj = obj ?: throw JsonDataException("Required property 'obj' missing at ${reader.path}"),
        is_new = is_new ?: throw JsonDataException("Required property 'is_new' missing at ${reader.path}")
    )
    // The required fields are copied across. waypoint and runway come from the JSON only if their
    // key appeared, so {"runway": null} yields runway = null, and an absent runway yields
    // result.runway.
    return RoutePart(
        type = result.type,
        text = result.text,
        obj = result.obj,
        is_new = result.is_new,
        waypoint = if (waypointSet) waypoint else result.waypoint,
        runway = if (runwaySet) runway else result.runway
    )
  }

  override fun toJson(writer: JsonWriter, value: RoutePart?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("obj")
    // The Any adapter chooses how to write obj from its runtime class, so a Map is written back as
    // a JSON object.
    anyAdapter.toJson(writer, value.obj)
    writer.name("is_new")
    booleanAdapter.toJson(writer, value.is_new)
    writer.name("waypoint")
    nullableAnyAdapter.toJson(writer, value.waypoint)
    writer.name("runway")
    nullableStringAdapter.toJson(writer, value.runway)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(RoutePart)"
}
