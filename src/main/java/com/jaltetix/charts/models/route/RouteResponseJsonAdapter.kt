/*
 * Converts a RouteResponse to and from a JSON object with snake_case keys, using Moshi adapters
 * created once per instance for airports, terminal procedures, route item lists and string lists.
 * Reading matches each key by its position in the options table and passes the value to the
 * matching child adapter. Writing emits the keys in a fixed order. Every field is nullable, and a
 * key missing from the input leaves its field null.
 */
package com.jaltetix.charts.models.route

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RouteResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RouteResponse>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must keep the same order. Inserting a key would shift every later index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("departure", "destination", "approach", "star", "sid",
      "compact_route_items", "expanded_route_items", "errors")

  /**
   * With nullSafe, a JSON null reads back as Kotlin null and a null value is written as JSON null,
   * so the wrapped adapter never receives null.
   */
  private val nullableAirportAdapter: JsonAdapter<Airport?> =
      moshi.adapter<Airport?>(Airport::class.java).nullSafe()

  private val nullableTerminalProcedureAdapter: JsonAdapter<TerminalProcedure?> =
      moshi.adapter<TerminalProcedure?>(TerminalProcedure::class.java).nullSafe()

  private val nullableListOfRouteItemAdapter: JsonAdapter<List<RouteItem>?> =
      moshi.adapter<List<RouteItem>?>(Types.newParameterizedType(List::class.java, RouteItem::class.java)).nullSafe()

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java)).nullSafe()

  override fun fromJson(reader: JsonReader): RouteResponse {
    var departure: Airport? = null
    var destination: Airport? = null
    var approach: TerminalProcedure? = null
    var star: TerminalProcedure? = null
    var sid: TerminalProcedure? = null
    var compactRouteItems: List<RouteItem>? = null
    var expandedRouteItems: List<RouteItem>? = null
    var errors: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one. For example, two departure
      // entries leave the second airport.
      when (reader.selectName(options)) {
        0 -> departure = nullableAirportAdapter.fromJson(reader)
        1 -> destination = nullableAirportAdapter.fromJson(reader)
        2 -> approach = nullableTerminalProcedureAdapter.fromJson(reader)
        3 -> star = nullableTerminalProcedureAdapter.fromJson(reader)
        4 -> sid = nullableTerminalProcedureAdapter.fromJson(reader)
        5 -> compactRouteItems = nullableListOfRouteItemAdapter.fromJson(reader)
        6 -> expandedRouteItems = nullableListOfRouteItemAdapter.fromJson(reader)
        7 -> errors = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All eight locals are passed explicitly, so the constructor's own defaults never apply and
    // any absent key yields null.
    return RouteResponse(
        departure = departure,
        destination = destination,
        approach = approach,
        star = star,
        sid = sid,
        compactRouteItems = compactRouteItems,
        expandedRouteItems = expandedRouteItems,
        errors = errors,
    )
  }

  override fun toJson(writer: JsonWriter, value: RouteResponse?) {
    // This adapter rejects a null RouteResponse. A caller that must write one has to wrap the
    // adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("departure")
    // Each name is followed by its value. When the writer's serializeNulls is off, Moshi drops the
    // name together with a null value, so null fields may be missing from the output.
    nullableAirportAdapter.toJson(writer, value.departure)
    writer.name("destination")
    nullableAirportAdapter.toJson(writer, value.destination)
    writer.name("approach")
    nullableTerminalProcedureAdapter.toJson(writer, value.approach)
    writer.name("star")
    nullableTerminalProcedureAdapter.toJson(writer, value.star)
    writer.name("sid")
    nullableTerminalProcedureAdapter.toJson(writer, value.sid)
    writer.name("compact_route_items")
    nullableListOfRouteItemAdapter.toJson(writer, value.compactRouteItems)
    writer.name("expanded_route_items")
    nullableListOfRouteItemAdapter.toJson(writer, value.expandedRouteItems)
    writer.name("errors")
    nullableListOfStringAdapter.toJson(writer, value.errors)
    writer.endObject()
  }

  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("RouteResponse").append(')')
  }
}
