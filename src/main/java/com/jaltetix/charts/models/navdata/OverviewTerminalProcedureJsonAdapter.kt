/*
 * Converts OverviewTerminalProcedure to and from JSON with Moshi. Every field is nullable, so
 * fromJson never throws for missing or null keys: whatever is absent simply stays null. The nested
 * procedure is handled by the TerminalProcedure adapter that Moshi provides.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class OverviewTerminalProcedureJsonAdapter(moshi: Moshi) :
    JsonAdapter<OverviewTerminalProcedure>() {
  /**
   * The order of these names gives the indices 0 to 4 that the when in fromJson matches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("procedure", "offset", "type",
      "pre_selected_rw", "pre_selected_fix")

  private val nullableTerminalProcedureAdapter: JsonAdapter<TerminalProcedure?> =
      moshi.adapter<TerminalProcedure>(TerminalProcedure::class.java).nullSafe()

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int>(Int::class.java).nullSafe()

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java).nullSafe()

  public override fun fromJson(reader: JsonReader): OverviewTerminalProcedure {
    var procedure: TerminalProcedure? = null
    var offset: Int? = null
    var type: String? = null
    var preSelectedRunway: String? = null
    var preSelectedFix: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Later duplicates of a key overwrite earlier ones. A JSON null and a missing key both
        // produce null.
        0 -> procedure = nullableTerminalProcedureAdapter.fromJson(reader)
        1 -> offset = nullableIntAdapter.fromJson(reader)
        2 -> type = nullableStringAdapter.fromJson(reader)
        3 -> preSelectedRunway = nullableStringAdapter.fromJson(reader)
        4 -> preSelectedFix = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown members are consumed as a name and value pair, which keeps the reader
          // positioned on the next member.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OverviewTerminalProcedure(
        procedure = procedure,
        offset = offset,
        type = type,
        preSelectedRunway = preSelectedRunway,
        preSelectedFix = preSelectedFix
    )
  }

  /**
   * Writes all five keys in a fixed order. A null value throws, so callers must use nullSafe() for
   * nullable values.
   */
  public override fun toJson(writer: JsonWriter, value: OverviewTerminalProcedure?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("procedure")
    nullableTerminalProcedureAdapter.toJson(writer, value.procedure)
    writer.name("offset")
    nullableIntAdapter.toJson(writer, value.offset)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("pre_selected_rw")
    nullableStringAdapter.toJson(writer, value.preSelectedRunway)
    writer.name("pre_selected_fix")
    nullableStringAdapter.toJson(writer, value.preSelectedFix)
    writer.endObject()
  }

  /**
   * The output is GeneratedJsonAdapter(OverviewTerminalProcedure); the argument only sets the
   * builder's initial capacity.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("OverviewTerminalProcedure").append(')') }
}
