/*
 * Converts NdbNavaid to and from JSON with Moshi, pairing snake_case keys with Kotlin property
 * names. fromJson reads the object in one pass into local variables, and uses flags to record
 * which nullable keys were actually present. It then builds the instance in two constructor calls
 * and overwrites the mutable properties, so absent keys keep the class's defaults while explicit
 * JSON nulls replace them. toJson writes all twenty keys in a fixed order, using the same delegate
 * adapters that are created once from the Moshi instance.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Delegate adapters are looked up in the constructor, so one adapter instance can be reused for
 * many reads and writes.
 */
public class NdbNavaidJsonAdapter(moshi: Moshi) : JsonAdapter<NdbNavaid>() {
  /**
   * The position of each name here is the index that selectName returns, and the when branches in
   * fromJson match on those indices (0 is facility, 19 is role); reordering or inserting a key
   * means renumbering those branches as well. The key "ident" fills the identifier property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "facility", "frequency", "range_or_power", "range_or_power_text",
    "additional_information_text", "collocation_text", "additional_information",
    "collocation", "compulsory", "name", "morse_identifier", "type", "id",
    "ident", "latitude", "longitude", "magnetic_variation", "object_type",
    "presentation_text", "role")

  /**
   * The nonNull adapters reject a JSON null, so a null for any key read through them ends in
   * JsonDataException rather than a Kotlin null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()
  /**
   * The nullSafe adapters turn a JSON null into a Kotlin null instead of failing, which the
   * optional keys need.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java).nullSafe()
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double>(Double::class.java).nullSafe()

  /**
   * Unknown keys are ignored. If a key appears twice, the later value wins because each branch
   * simply reassigns its local. Nine string keys are required, and a missing one throws
   * JsonDataException after the whole object has been read.
   */
  public override fun fromJson(reader: JsonReader): NdbNavaid {
    var facility: String? = null
    var frequency: Double? = null
    var rangeOrPower: String? = null
    var rangeOrPowerText: String? = null
    var additionalInformationText: String? = null
    var collocationText: String? = null
    var additionalInformation: String? = null
    var collocation: String? = null
    var compulsory: String? = null
    var name: String? = null
    var morseIdentifier: String? = null
    var type: String? = null
    var id: String? = null
    var identifier: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var magneticVariation: Double? = null
    var objectType: String? = null
    var presentationText: String? = null
    var role: String? = null
    // These flags separate "key absent" from "key present with null": both cases leave the local
    // null, but only a present key may overwrite the instance's default later.
    var idSet: Boolean = false
    var identifierSet: Boolean = false
    var latitudeSet: Boolean = false
    var longitudeSet: Boolean = false
    var magneticVariationSet: Boolean = false
    var objectTypeSet: Boolean = false
    var presentationTextSet: Boolean = false
    var roleSet: Boolean = false
    // The input must be a JSON object, otherwise beginObject throws.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> facility = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'facility' was null at ${reader.path}")
        1 -> frequency = doubleAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'frequency' was null at ${reader.path}")
        2 -> rangeOrPower = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'rangeOrPower' was null at ${reader.path}")
        3 -> rangeOrPowerText = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'rangeOrPowerText' was null at ${reader.path}")
        4 -> additionalInformationText = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'additionalInformationText' was null at ${reader.path}")
        5 -> collocationText = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'collocationText' was null at ${reader.path}")
        6 -> additionalInformation = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'additionalInformation' was null at ${reader.path}")
        7 -> collocation = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'collocation' was null at ${reader.path}")
        // compulsory is the only constructor parameter read with the nullable adapter, so a JSON
        // null here is accepted.
        8 -> compulsory = nullableStringAdapter.fromJson(reader)
        9 -> name = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'name' was null at ${reader.path}")
        10 -> morseIdentifier = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'morseIdentifier' was null at ${reader.path}")
        11 -> type = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'type' was null at ${reader.path}")
        // Each key from id onward sets its flag even when the value read is null, for example
        // "id": null gives id = null and idSet = true.
        12 -> {
          id = nullableStringAdapter.fromJson(reader)
          idSet = true
        }
        13 -> {
          identifier = nullableStringAdapter.fromJson(reader)
          identifierSet = true
        }
        14 -> {
          latitude = nullableDoubleAdapter.fromJson(reader)
          latitudeSet = true
        }
        15 -> {
          longitude = nullableDoubleAdapter.fromJson(reader)
          longitudeSet = true
        }
        16 -> {
          magneticVariation = nullableDoubleAdapter.fromJson(reader)
          magneticVariationSet = true
        }
        17 -> {
          objectType = nullableStringAdapter.fromJson(reader)
          objectTypeSet = true
        }
        18 -> {
          presentationText = nullableStringAdapter.fromJson(reader)
          presentationTextSet = true
        }
        19 -> {
          role = nullableStringAdapter.fromJson(reader)
          roleSet = true
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, so the "missing" errors below report the path after
    // the object has been read.
    reader.endObject()
    // The first instance supplies the constructor defaults for values absent from the JSON.
    var result = NdbNavaid(
        facility = facility ?: throw
            JsonDataException("Required property 'facility' missing at ${reader.path}"),
        rangeOrPower = rangeOrPower ?: throw
            JsonDataException("Required property 'rangeOrPower' missing at ${reader.path}"),
        rangeOrPowerText = rangeOrPowerText ?: throw
            JsonDataException("Required property 'rangeOrPowerText' missing at ${reader.path}"),
        additionalInformationText = additionalInformationText ?: throw
            JsonDataException("Required property 'additionalInformationText' missing at ${reader.path}"),
        collocationText = collocationText ?: throw
            JsonDataException("Required property 'collocationText' missing at ${reader.path}"),
        additionalInformation = additionalInformation ?: throw
            JsonDataException("Required property 'additionalInformation' missing at ${reader.path}"),
        collocation = collocation ?: throw
            JsonDataException("Required property 'collocation' missing at ${reader.path}"),
        compulsory = compulsory,
        name = name ?: throw
            JsonDataException("Required property 'name' missing at ${reader.path}"),
        morseIdentifier = morseIdentifier ?: throw
            JsonDataException("Required property 'morseIdentifier' missing at ${reader.path}")
    )
    // The second instance is the one returned. A missing frequency takes the value the first
    // instance got from the constructor default, and every other argument repeats the validated
    // values.
    result = NdbNavaid(
        facility = facility,
        frequency = frequency ?: result.frequency,
        rangeOrPower = rangeOrPower,
        rangeOrPowerText = rangeOrPowerText,
        additionalInformationText = additionalInformationText,
        collocationText = collocationText,
        additionalInformation = additionalInformation,
        collocation = collocation,
        compulsory = compulsory ?: result.compulsory,
        name = name,
        morseIdentifier = morseIdentifier
    )
    // type can only be null here if the key was absent, because a present null already threw, so
    // the elvis keeps the instance's own value in that case.
    result.type = type ?: result.type
    // With {"latitude": null} the result's latitude becomes null; if the latitude key is missing
    // entirely, whatever value NdbNavaid gave it is kept.
    result.id = if (idSet) id else result.id
    result.identifier = if (identifierSet) identifier else result.identifier
    result.latitude = if (latitudeSet) latitude else result.latitude
    result.longitude = if (longitudeSet) longitude else result.longitude
    result.magneticVariation = if (magneticVariationSet) magneticVariation else result.magneticVariation
    result.objectType = if (objectTypeSet) objectType else result.objectType
    result.presentationText = if (presentationTextSet) presentationText else result.presentationText
    result.role = if (roleSet) role else result.role
    return result
  }

  /**
   * Writes every property in the fixed key order given below. Passing a null value throws, so
   * callers with nullable values need the nullSafe() wrapper.
   */
  public override fun toJson(writer: JsonWriter, value: NdbNavaid?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("facility")
    stringAdapter.toJson(writer, value.facility)
    // frequency is always written through the non-null adapter, so an object read without
    // frequency is written back with its default value.
    writer.name("frequency")
    doubleAdapter.toJson(writer, value.frequency)
    writer.name("range_or_power")
    stringAdapter.toJson(writer, value.rangeOrPower)
    writer.name("range_or_power_text")
    stringAdapter.toJson(writer, value.rangeOrPowerText)
    writer.name("additional_information_text")
    stringAdapter.toJson(writer, value.additionalInformationText)
    writer.name("collocation_text")
    stringAdapter.toJson(writer, value.collocationText)
    writer.name("additional_information")
    stringAdapter.toJson(writer, value.additionalInformation)
    writer.name("collocation")
    stringAdapter.toJson(writer, value.collocation)
    writer.name("compulsory")
    // Nullable properties are written with the nullable adapters, and whether a null member
    // appears in the output depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.compulsory)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("morse_identifier")
    stringAdapter.toJson(writer, value.morseIdentifier)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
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
    writer.endObject()
  }

  /**
   * The buildString argument only presizes the builder; the resulting text is
   * GeneratedJsonAdapter(NdbNavaid).
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("NdbNavaid").append(')') }
}
