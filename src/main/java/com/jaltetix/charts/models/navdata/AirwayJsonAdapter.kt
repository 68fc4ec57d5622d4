/*
 * Reads and writes Airway as a JSON object, using a key table and three delegate adapters built
 * once from the given Moshi. fromJson collects each known key into locals and skips unknown keys.
 * It then builds the Airway from its required and constructor values. Last, it overwrites the
 * defaulted properties only where the JSON supplied them. toJson emits all seven names, including
 * identifier and type, which fromJson also accepts.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class AirwayJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Airway>() {
  /**
   * The index in this table is the number selectName returns, so the branch numbers in fromJson
   * must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "route_identifier", "presentation_text", "level", "segments", "identifier", "type")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val listOfAirwaySegmentAdapter: JsonAdapter<List<AirwaySegment>> =
      moshi.adapter<List<AirwaySegment>>(Types.newParameterizedType(List::class.java,
      AirwaySegment::class.java)).nonNull()

  public override fun fromJson(reader: JsonReader): Airway {
    var id: String? = null
    // The *Set flags tell an explicit JSON null apart from an absent key, which matters for id,
    // level and identifier because each has a value already set by the constructor.
    var idSet: Boolean = false
    var route_identifier: String? = null
    var presentation_text: String? = null
    var level: String? = null
    var levelSet: Boolean = false
    var segments: List<AirwaySegment>? = null
    var identifier: String? = null
    var identifierSet: Boolean = false
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          idSet = true
        }
        1 -> {
          // nonNull already rejects a JSON null, so this throw is a fallback that also names the
          // Kotlin property.
          route_identifier = stringAdapter.fromJson(reader) ?:
              throw JsonDataException("Non-null value 'routeIdentifier' was null at ${reader.path}")
        }
        2 -> {
          presentation_text = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          level = nullableStringAdapter.fromJson(reader)
          levelSet = true
        }
        4 -> {
          segments = listOfAirwaySegmentAdapter.fromJson(reader) ?:
              throw JsonDataException("Non-null value 'segments' was null at ${reader.path}")
        }
        5 -> {
          identifier = nullableStringAdapter.fromJson(reader)
          identifierSet = true
        }
        6 -> {
          type = stringAdapter.fromJson(reader) ?:
              throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Missing required keys are detected only here, after the whole object is consumed; if
    // route_identifier or segments is absent, it throws.
    reader.endObject()
    return Airway(
        routeIdentifier = route_identifier ?: throw JsonDataException("Required property 'routeIdentifier' missing at ${reader.path}"),
        presentationText = presentation_text,
        segments = segments ?: throw JsonDataException("Required property 'segments' missing at ${reader.path}")
    ).apply {
      // Example: with presentation_text "J1 high" and no identifier key, identifierSet stays
      // false, so identifier keeps the constructor copy "J1 high"; an explicit "identifier": null
      // makes it null instead.
      this.id = if (idSet) id else this.id
      // The constructor already received presentation_text, so this line leaves the value
      // unchanged either way.
      this.presentationText = presentation_text ?: this.presentationText
      this.level = if (levelSet) level else this.level
      this.identifier = if (identifierSet) identifier else this.identifier
      // An absent type keeps the class default "Airway".
      this.type = type ?: this.type
    }
  }

  public override fun toJson(writer: JsonWriter, value: Airway?) {
    if (value == null) {
      throw NullPointerException("""value was null! Wrap in .nullSafe() to write nullable values.""")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("route_identifier")
    stringAdapter.toJson(writer, value.routeIdentifier)
    writer.name("presentation_text")
    nullableStringAdapter.toJson(writer, value.presentationText)
    writer.name("level")
    nullableStringAdapter.toJson(writer, value.level)
    writer.name("segments")
    listOfAirwaySegmentAdapter.toJson(writer, value.segments)
    writer.name("identifier")
    nullableStringAdapter.toJson(writer, value.identifier)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Airway").append(')')
    }
}
