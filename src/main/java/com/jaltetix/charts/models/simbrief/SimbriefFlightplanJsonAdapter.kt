/*
 * Converts SimbriefFlightplan to and from JSON by handing each of its five keys to a child adapter
 * taken from the same Moshi instance in the constructor. fromJson reads the object once. It sends
 * the nested objects and the alternate array to those adapters and skips unknown keys. toJson
 * emits the five fields in a fixed order. origin and destination share one airport adapter. The
 * child adapters are the only state and are fixed after construction.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SimbriefFlightplanJsonAdapter(moshi: Moshi) : JsonAdapter<SimbriefFlightplan>() {
  /**
   * Order sets the selectName indices 0 to 4, which the when branches in fromJson rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("origin", "destination",
      "alternate", "general", "atc")

  private val nullableFlightPlanAirportAdapter: JsonAdapter<FlightPlanAirport?> =
      moshi.adapter<FlightPlanAirport?>(FlightPlanAirport::class.java).nullSafe()

  /**
   * The parameterized List<FlightPlanAirport> type tells Moshi the element type of the alternate
   * array; nullSafe maps a JSON null alternate to null.
   */
  private val nullableListOfFlightPlanAirportAdapter: JsonAdapter<List<FlightPlanAirport>?> =
      moshi.adapter<List<FlightPlanAirport>?>(Types.newParameterizedType(List::class.java,
      FlightPlanAirport::class.java)).nullSafe()

  private val nullableFlightPlanGeneralAdapter: JsonAdapter<FlightPlanGeneral?> =
      moshi.adapter<FlightPlanGeneral?>(FlightPlanGeneral::class.java).nullSafe()

  private val nullableAtcAdapter: JsonAdapter<Atc?> = moshi.adapter<Atc?>(Atc::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(SimbriefFlightplan)"

  override fun fromJson(reader: JsonReader): SimbriefFlightplan {
    var origin: FlightPlanAirport? = null
    var destination: FlightPlanAirport? = null
    var alternate: List<FlightPlanAirport>? = null
    var general: FlightPlanGeneral? = null
    var atc: Atc? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> origin = nullableFlightPlanAirportAdapter.fromJson(reader)
        1 -> destination = nullableFlightPlanAirportAdapter.fromJson(reader)
        2 -> alternate = nullableListOfFlightPlanAirportAdapter.fromJson(reader)
        3 -> general = nullableFlightPlanGeneralAdapter.fromJson(reader)
        4 -> atc = nullableAtcAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key missing from the input leaves its field null, so an empty object yields a plan with
    // all five fields null.
    return SimbriefFlightplan(
      origin = origin,
      destination = destination,
      alternate = alternate,
      general = general,
      atc = atc
    )
  }

  override fun toJson(writer: JsonWriter, value: SimbriefFlightplan?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("origin")
    nullableFlightPlanAirportAdapter.toJson(writer, value.origin)
    writer.name("destination")
    nullableFlightPlanAirportAdapter.toJson(writer, value.destination)
    writer.name("alternate")
    nullableListOfFlightPlanAirportAdapter.toJson(writer, value.alternate)
    writer.name("general")
    nullableFlightPlanGeneralAdapter.toJson(writer, value.general)
    writer.name("atc")
    nullableAtcAdapter.toJson(writer, value.atc)
    writer.endObject()
  }
}
