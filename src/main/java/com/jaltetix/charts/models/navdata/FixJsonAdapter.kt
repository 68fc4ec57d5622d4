/*
 * Converts Fix objects to and from JSON objects with Moshi. Reading walks the object's keys once
 * and matches each against a fixed name table by index, recording both the value and whether the
 * key appeared. Only after that does it build a Fix with its no-argument constructor and copy the
 * values in, so keys left out keep whatever Fix starts with. Writing emits all nine keys in table
 * order. The three field adapters are fetched from the given Moshi once, at construction, and
 * reused on every call.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FixJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Fix>() {
  /**
   * The order of these names is the contract with the when branches in fromJson: index 0 is id and
   * index 8 is type, so inserting or reordering a name shifts every branch. The JSON key "ident"
   * feeds the identifier property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "ident", "latitude",
      "longitude", "magnetic_variation", "object_type", "presentation_text", "role", "type")

  /**
   * Passes JSON null through as Kotlin null in both directions; every Fix field except type goes
   * through this adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.java).nullSafe()

  /**
   * Rejects JSON null, so type is the one Fix field that may be absent but never null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): Fix {
    var id: String? = null
    var identifier: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var magneticVariation: Double? = null
    var objectType: String? = null
    var presentationText: String? = null
    var role: String? = null
    var type: String? = null

    reader.beginObject()

    // These flags tell a key that was absent apart from a key whose value was JSON null. Both
    // leave the local variable null, but only absence keeps the value Fix() starts with.
    var _id_present = false
    var _identifier_present = false
    var _latitude_present = false
    var _longitude_present = false
    var _magneticVariation_present = false
    var _objectType_present = false
    var _presentationText_present = false
    var _role_present = false
    var _type_present = false

    while (reader.hasNext()) {
      // selectName returns the index of the matched name, or -1 for a key not in options; a
      // repeated key is read again and the last value wins.
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          _id_present = true
        }
        1 -> {
          identifier = nullableStringAdapter.fromJson(reader)
          _identifier_present = true
        }
        2 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          _latitude_present = true
        }
        3 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          _longitude_present = true
        }
        4 -> {
          magneticVariation = nullableDoubleAdapter.fromJson(reader)
          _magneticVariation_present = true
        }
        5 -> {
          objectType = nullableStringAdapter.fromJson(reader)
          _objectType_present = true
        }
        6 -> {
          presentationText = nullableStringAdapter.fromJson(reader)
          _presentationText_present = true
        }
        7 -> {
          role = nullableStringAdapter.fromJson(reader)
          _role_present = true
        }
        8 -> {
          var _v = stringAdapter.fromJson(reader)
          if (_v == null) {
            throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
          }
          type = _v
          _type_present = true
        }
        -1 -> {
          // Unknown keys are skipped as a name and value pair, so the reader stays positioned on
          // the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Built only after the whole object is consumed. Example: {"ident":"KX1","latitude":null} sets
    // identifier to KX1 and latitude to null, while longitude, never mentioned, keeps the value
    // Fix() gave it.
    val _result = Fix()

    if (!_id_present) { id = _result.id }
    _result.id = id
    if (!_identifier_present) { identifier = _result.identifier }
    _result.identifier = identifier
    if (!_latitude_present) { latitude = _result.latitude }
    _result.latitude = latitude
    if (!_longitude_present) { longitude = _result.longitude }
    _result.longitude = longitude
    if (!_magneticVariation_present) { magneticVariation = _result.magneticVariation }
    _result.magneticVariation = magneticVariation
    if (!_objectType_present) { objectType = _result.objectType }
    _result.objectType = objectType
    if (!_presentationText_present) { presentationText = _result.presentationText }
    _result.presentationText = presentationText
    if (!_role_present) { role = _result.role }
    _result.role = role
    // type is assigned only when present, and the !! cannot fail because branch 8 stores a value
    // only after the null check.
    _result.type = if (_type_present) type!! else _result.type

    return _result
  }

  override fun toJson(writer: JsonWriter, value: Fix?) {
    // A null Fix is refused here rather than written as JSON null; writing nulls needs a nullSafe
    // wrapper around this adapter.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written on each call, in table order. Whether a null nullable field shows up as
    // JSON null or is dropped depends on the writer's serializeNulls setting.
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("ident")
    nullableStringAdapter.toJson(writer, value.identifier)
    writer.name("latitude")
    nullableDoubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    nullableDoubleAdapter.toJson(writer, value.longitude)
    writer.name("magnetic_variation")
    nullableDoubleAdapter.toJson(writer, value.magneticVariation)
    writer.name("object_type")
    nullableStringAdapter.toJson(writer, value.objectType)
    writer.name("presentation_text")
    nullableStringAdapter.toJson(writer, value.presentationText)
    writer.name("role")
    nullableStringAdapter.toJson(writer, value.role)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  /**
   * Returns a fixed label naming Fix; 38 is only the builder's starting capacity and does not
   * limit the text.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("Fix").append(')')
    }
}
