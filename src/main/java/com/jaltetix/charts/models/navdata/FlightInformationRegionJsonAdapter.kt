/*
 * Converts FlightInformationRegion objects to and from JSON objects with Moshi. fromJson reads
 * every key first and then calls the constructor, which needs nine non-null strings, so a missing
 * or null required key fails with JsonDataException instead of producing a partial object.
 * identifier and presentationText may be absent or null. type lives outside the constructor and is
 * set afterwards. toJson writes all twelve keys, type included, so a written region reads back
 * with the same type.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FlightInformationRegionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FlightInformationRegion>() {
  /**
   * Index order here must match the when branches in fromJson, with name at 0 and type at 11.
   * Unlike the Fix table, the identifier key is spelled out in full.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "identifier",
      "indicator", "address", "fir_upper_limit", "uir_lower_limit", "uir_upper_limit", "cycle_date",
      "geometry", "id", "presentation_text", "type")

  /**
   * Used for the nine required fields and for type; a JSON null for any of them is rejected.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * Only identifier and presentationText go through this adapter, so they are the only fields that
   * may hold null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): FlightInformationRegion {
    var name: String? = null
    var identifier: String? = null
    var indicator: String? = null
    var address: String? = null
    var firUpperLimit: String? = null
    var uirLowerLimit: String? = null
    var uirUpperLimit: String? = null
    var cycleDate: String? = null
    var geometry: String? = null
    var id: String? = null
    var presentationText: String? = null
    var type: String? = null

    reader.beginObject()

    // For required fields these flags decide between building the object and throwing; for type
    // they decide whether the FIR/UIR default survives.
    var _name_present = false
    var _identifier_present = false
    var _indicator_present = false
    var _address_present = false
    var _firUpperLimit_present = false
    var _uirLowerLimit_present = false
    var _uirUpperLimit_present = false
    var _cycleDate_present = false
    var _geometry_present = false
    var _id_present = false
    var _presentationText_present = false
    var _type_present = false

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Null and missing are reported differently: a null value throws here during the read
          // with the current path, while an absent key is caught only after endObject. Messages
          // use Kotlin property names such as firUpperLimit, not the JSON key fir_upper_limit.
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
          }
          name = _v
          _name_present = true
        }
        1 -> {
          identifier = nullableStringAdapter.fromJson(reader)
          _identifier_present = true
        }
        2 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'indicator' was null at ${reader.path}")
          }
          indicator = _v
          _indicator_present = true
        }
        3 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'address' was null at ${reader.path}")
          }
          address = _v
          _address_present = true
        }
        4 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'firUpperLimit' was null at ${reader.path}")
          }
          firUpperLimit = _v
          _firUpperLimit_present = true
        }
        5 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'uirLowerLimit' was null at ${reader.path}")
          }
          uirLowerLimit = _v
          _uirLowerLimit_present = true
        }
        6 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'uirUpperLimit' was null at ${reader.path}")
          }
          uirUpperLimit = _v
          _uirUpperLimit_present = true
        }
        7 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'cycleDate' was null at ${reader.path}")
          }
          cycleDate = _v
          _cycleDate_present = true
        }
        8 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'geometry' was null at ${reader.path}")
          }
          geometry = _v
          _geometry_present = true
        }
        9 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
          }
          id = _v
          _id_present = true
        }
        10 -> {
          presentationText = nullableStringAdapter.fromJson(reader)
          _presentationText_present = true
        }
        11 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
          }
          type = _v
          _type_present = true
        }
        -1 -> {
          // Keys not in options are skipped together with their values, so extra fields never
          // cause a failure.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Example: an object with every key except geometry gets through the loop, then throws
    // "Required property 'geometry' missing". A left-out identifier or presentationText simply
    // becomes null. Each !! cannot fail because a flag is set only alongside a non-null value.
    val _result = FlightInformationRegion(
        name = if (_name_present) name!! else throw
            JsonDataException("Required property 'name' missing at ${reader.path}"),
        identifier = identifier,
        indicator = if (_indicator_present) indicator!! else throw
            JsonDataException("Required property 'indicator' missing at ${reader.path}"),
        address = if (_address_present) address!! else throw
            JsonDataException("Required property 'address' missing at ${reader.path}"),
        firUpperLimit = if (_firUpperLimit_present) firUpperLimit!! else throw
            JsonDataException("Required property 'firUpperLimit' missing at ${reader.path}"),
        uirLowerLimit = if (_uirLowerLimit_present) uirLowerLimit!! else throw
            JsonDataException("Required property 'uirLowerLimit' missing at ${reader.path}"),
        uirUpperLimit = if (_uirUpperLimit_present) uirUpperLimit!! else throw
            JsonDataException("Required property 'uirUpperLimit' missing at ${reader.path}"),
        cycleDate = if (_cycleDate_present) cycleDate!! else throw
            JsonDataException("Required property 'cycleDate' missing at ${reader.path}"),
        geometry = if (_geometry_present) geometry!! else throw
            JsonDataException("Required property 'geometry' missing at ${reader.path}"),
        id = if (_id_present) id!! else throw
            JsonDataException("Required property 'id' missing at ${reader.path}"),
        presentationText = presentationText
    )

    // This is set after construction because type has no constructor parameter; without the type
    // key it stays FIR/UIR.
    _result.type = if (_type_present) type!! else _result.type
    return _result
  }

  override fun toJson(writer: JsonWriter, value: FlightInformationRegion?) {
    // Null regions are refused, as in the Fix adapter.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table. A null identifier or
    // presentationText goes through the nullable adapter, and the writer's serializeNulls setting
    // decides whether it appears.
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("identifier")
    nullableStringAdapter.toJson(writer, value.identifier)
    writer.name("indicator")
    stringAdapter.toJson(writer, value.indicator)
    writer.name("address")
    stringAdapter.toJson(writer, value.address)
    writer.name("fir_upper_limit")
    stringAdapter.toJson(writer, value.firUpperLimit)
    writer.name("uir_lower_limit")
    stringAdapter.toJson(writer, value.uirLowerLimit)
    writer.name("uir_upper_limit")
    stringAdapter.toJson(writer, value.uirUpperLimit)
    writer.name("cycle_date")
    stringAdapter.toJson(writer, value.cycleDate)
    writer.name("geometry")
    stringAdapter.toJson(writer, value.geometry)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("presentation_text")
    nullableStringAdapter.toJson(writer, value.presentationText)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  /**
   * Returns a fixed label naming FlightInformationRegion; 53 is only the builder's starting
   * capacity.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FlightInformationRegion").append(')')
    }
}
