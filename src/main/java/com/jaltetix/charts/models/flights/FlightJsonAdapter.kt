/*
 * Converts Flight to and from a JSON object with Moshi. fromJson walks the object's keys once,
 * storing each recognised value in a nullable local and skipping unknown keys. After endObject it
 * constructs the Flight, throwing JsonDataException for any required field that never appeared.
 * Seven fields are required and non-null, while id, user_id, date_created and date_modified may be
 * null or left out, in which case they become null. toJson emits all eleven keys in the same order
 * as the options list.
 */
package com.jaltetix.charts.models.flights

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FlightJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Flight>() {
  /**
   * selectName returns an index into this list, and that index drives the when branches, so the
   * names must stay in step with branch numbers 0 to 10.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "user_id",
      "departure_airport", "destination_airport", "alternate_airports", "route_string", "name",
      "cycle", "date_created", "date_modified", "chart_mode")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * This adapter is built with a parameterized List<String> type so that Moshi picks a collection
   * adapter; nonNull means an empty array is accepted but a JSON null is not.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java,
      String::class.java)).nonNull()

  /**
   * This adapter is shared by cycle and chart_mode.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(Flight)"

  override fun fromJson(reader: JsonReader): Flight {
    // All locals start as null, so after the loop a null means the key was absent or, for the
    // nullable fields, explicitly null. No presence flags are needed to tell these cases apart
    // because Flight has no defaults.
    var id: String? = null
    var userId: String? = null
    var departureAirport: String? = null
    var destinationAirport: String? = null
    var alternateAirports: List<String>? = null
    var routeString: String? = null
    var name: String? = null
    var cycle: Int? = null
    var created: String? = null
    var modified: String? = null
    var chartMode: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order, and a key given twice keeps its last value.
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        1 -> userId = nullableStringAdapter.fromJson(reader)
        2 -> departureAirport = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'departureAirport' was null at ${reader.path}")
        3 -> destinationAirport = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'destinationAirport' was null at ${reader.path}")
        4 -> alternateAirports = listOfStringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'alternateAirports' was null at ${reader.path}")
        5 -> routeString = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'routeString' was null at ${reader.path}")
        6 -> name = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        7 -> cycle = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'cycle' was null at ${reader.path}")
        8 -> created = nullableStringAdapter.fromJson(reader)
        9 -> modified = nullableStringAdapter.fromJson(reader)
        10 -> chartMode = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'chartMode' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object holding every key except "cycle" is read to the end and then fails at the
    // cycle argument with "Required property 'cycle' missing". Arguments are evaluated in the
    // order written, so if departure_airport is also absent, that error is thrown instead.
    return Flight(
        id = id,
        userId = userId,
        departureAirport = departureAirport ?: throw JsonDataException(
            "Required property 'departureAirport' missing at ${reader.path}"),
        destinationAirport = destinationAirport ?: throw JsonDataException(
            "Required property 'destinationAirport' missing at ${reader.path}"),
        alternateAirports = alternateAirports ?: throw JsonDataException(
            "Required property 'alternateAirports' missing at ${reader.path}"),
        routeString = routeString ?: throw JsonDataException(
            "Required property 'routeString' missing at ${reader.path}"),
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        cycle = cycle ?: throw JsonDataException("Required property 'cycle' missing at ${reader.path}"),
        created = created,
        modified = modified,
        chartMode = chartMode ?: throw JsonDataException(
            "Required property 'chartMode' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Flight?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the options order regardless of the order they were read in. Nullable
    // fields go through nullValue, so whether their keys appear depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value.userId)
    writer.name("departure_airport")
    stringAdapter.toJson(writer, value.departureAirport)
    writer.name("destination_airport")
    stringAdapter.toJson(writer, value.destinationAirport)
    writer.name("alternate_airports")
    listOfStringAdapter.toJson(writer, value.alternateAirports)
    writer.name("route_string")
    stringAdapter.toJson(writer, value.routeString)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("cycle")
    intAdapter.toJson(writer, value.cycle)
    writer.name("date_created")
    nullableStringAdapter.toJson(writer, value.created)
    writer.name("date_modified")
    nullableStringAdapter.toJson(writer, value.modified)
    writer.name("chart_mode")
    intAdapter.toJson(writer, value.chartMode)
    writer.endObject()
  }
}
