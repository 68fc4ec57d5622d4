/*
 * Converts a Route to and from JSON with the keys "departure", "destination", "segments" and
 * "errors", and every property accepts null. For each key, fromJson records whether it appeared.
 * An explicit JSON null is therefore kept as null, while an absent key takes its value from a
 * Route built with no arguments. toJson always writes all four keys, writing null for null
 * properties. Decoding of Airport and RouteSegment is delegated to adapters from the same Moshi
 * instance.
 */
package com.jaltetix.charts.models.route

import com.jaltetix.charts.models.navdata.Airport
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class RouteJsonAdapter(moshi: Moshi) : JsonAdapter<Route>() {
  /**
   * The JSON key "segments" feeds the property routeSegments; the order of these names matches the
   * indexes 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("departure", "destination",
      "segments", "errors")

  private val nullableAirportAdapter: JsonAdapter<Airport?> =
      moshi.adapter(Airport::class.java).nullSafe()

  private val nullableListOfRouteSegmentAdapter: JsonAdapter<List<RouteSegment>?> =
      moshi.adapter<List<RouteSegment>?>(Types.newParameterizedType(List::class.java, RouteSegment::class.java)).nullSafe()

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java)).nullSafe()

  override fun fromJson(reader: JsonReader): Route {
    var departure: Airport? = null
    // Each flag tells "present as null" apart from "absent". For example, {"errors": null} gives
    // errors = null, while the missing departure takes Route().departure instead of being
    // overwritten with null.
    var departureSet = false
    var destination: Airport? = null
    var destinationSet = false
    var routeSegments: List<RouteSegment>? = null
    var segmentsSet = false
    var errors: List<String>? = null
    var errorsSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          departure = nullableAirportAdapter.fromJson(reader)
          departureSet = true
        }
        1 -> {
          destination = nullableAirportAdapter.fromJson(reader)
          destinationSet = true
        }
        2 -> {
          routeSegments = nullableListOfRouteSegmentAdapter.fromJson(reader)
          segmentsSet = true
        }
        3 -> {
          errors = nullableListOfStringAdapter.fromJson(reader)
          errorsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent properties fall back to the defaults of Route's constructor.
    val result = Route()
    return Route(
        departure = if (departureSet) departure else result.departure,
        destination = if (destinationSet) destination else result.destination,
        routeSegments = if (segmentsSet) routeSegments else result.routeSegments,
        errors = if (errorsSet) errors else result.errors
    )
  }

  override fun toJson(writer: JsonWriter, value: Route?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // No key is ever omitted, so a null property appears as an explicit JSON null and reads back
    // as null rather than as Route's default.
    writer.beginObject()
    writer.name("departure")
    nullableAirportAdapter.toJson(writer, value.departure)
    writer.name("destination")
    nullableAirportAdapter.toJson(writer, value.destination)
    writer.name("segments")
    nullableListOfRouteSegmentAdapter.toJson(writer, value.routeSegments)
    writer.name("errors")
    nullableListOfStringAdapter.toJson(writer, value.errors)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Route)"
}
