/*
 * Converts VhfNavaid objects to and from JSON objects with Moshi, mapping snake_case keys such as
 * "facility" and "ident" onto the properties type and identifier. Reading walks the object once,
 * matches each key against a prebuilt options table and stores each value in a local. It then
 * builds VhfNavaid through its constructor from the twelve constructor fields, and afterwards
 * assigns the eight mutable properties only if their keys appeared. Writing emits all twenty keys
 * in one fixed order through the same four shared delegate adapters. A missing or null required
 * field ends reading with JsonDataException.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VhfNavaidJsonAdapter(moshi: Moshi) : JsonAdapter<VhfNavaid>() {
	/**
	 * Positions in this list are the indexes that selectName returns and that the when branches in
	 * fromJson test, so inserting or reordering a name shifts every branch after it; for example
	 * "ident" is index 13 and feeds identifier.
	 */
	private val options = JsonReader.Options.of("facility", "frequency", "range_or_power", "range_or_power_text", "additional_information_text", "dme_elevation", "collocation_text", "compulsory", "additional_information", "collocation", "name", "morse_identifier", "id", "ident", "latitude", "longitude", "magnetic_variation", "object_type", "presentation_text", "role")

	/**
	 * Rejects a JSON null with JsonDataException, so it serves the fields that VhfNavaid's
	 * constructor requires; the double variant does the same for frequency.
	 */
	private val stringAdapter = moshi.adapter(String::class.java).nonNull()

	private val doubleAdapter = moshi.adapter(Double::class.java).nonNull()

	/**
	 * Passes a JSON null through as Kotlin null, for dmeElevation and the eight properties set
	 * after construction.
	 */
	private val nullableStringAdapter = moshi.adapter(String::class.java).nullSafe()

	private val nullableDoubleAdapter = moshi.adapter(Double::class.java).nullSafe()


	override fun fromJson(reader: JsonReader): VhfNavaid {
		// Each flag records that its key was present, even with a null value; without the flags an
		// absent key and an explicit null would both end as null and overwrite whatever VhfNavaid
		// holds for that property.
		var setter_id = false
		var setter_identifier = false
		var setter_latitude = false
		var setter_longitude = false
		var setter_magneticVariation = false
		var setter_objectType = false
		var setter_presentationText = false
		var setter_role = false
		reader.beginObject()
		// All values start null, so after the loop null means the key never appeared; a key seen
		// twice keeps its last value.
		var value_type: String? = null
		var value_frequency: Double? = null
		var value_rangeOrPower: String? = null
		var value_rangeOrPowerText: String? = null
		var value_additionalInformationText: String? = null
		var value_dmeElevation: String? = null
		var value_collocationText: String? = null
		var value_compulsory: String? = null
		var value_additionalInformation: String? = null
		var value_collocation: String? = null
		var value_name: String? = null
		var value_morseIdentifier: String? = null
		var value_id: String? = null
		var value_identifier: String? = null
		var value_latitude: Double? = null
		var value_longitude: Double? = null
		var value_magneticVariation: Double? = null
		var value_objectType: String? = null
		var value_presentationText: String? = null
		var value_role: String? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> value_type = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
				1 -> value_frequency = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'frequency' was null at ${reader.path}")
				2 -> value_rangeOrPower = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rangeOrPower' was null at ${reader.path}")
				3 -> value_rangeOrPowerText = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rangeOrPowerText' was null at ${reader.path}")
				4 -> value_additionalInformationText = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'additionalInformationText' was null at ${reader.path}")
				// dme_elevation is the only constructor field allowed to be null or absent; either
				// way it reaches the constructor as null.
				5 -> value_dmeElevation = nullableStringAdapter.fromJson(reader)
				6 -> value_collocationText = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'collocationText' was null at ${reader.path}")
				7 -> value_compulsory = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'compulsory' was null at ${reader.path}")
				8 -> value_additionalInformation = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'additionalInformation' was null at ${reader.path}")
				9 -> value_collocation = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'collocation' was null at ${reader.path}")
				10 -> value_name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
				11 -> value_morseIdentifier = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'morseIdentifier' was null at ${reader.path}")
				// From here on, values go to temporaries and flags instead of the constructor, and
				// a JSON null is kept as a real value to assign.
				12 -> {
					val temp_value_id = nullableStringAdapter.fromJson(reader)

					value_id = temp_value_id
					setter_id = true
				}
				13 -> {
					val temp_value_identifier = nullableStringAdapter.fromJson(reader)

					value_identifier = temp_value_identifier
					setter_identifier = true
				}
				14 -> {
					val temp_value_latitude = nullableDoubleAdapter.fromJson(reader)

					value_latitude = temp_value_latitude
					setter_latitude = true
				}
				15 -> {
					val temp_value_longitude = nullableDoubleAdapter.fromJson(reader)

					value_longitude = temp_value_longitude
					setter_longitude = true
				}
				16 -> {
					val temp_value_magneticVariation = nullableDoubleAdapter.fromJson(reader)

					value_magneticVariation = temp_value_magneticVariation
					setter_magneticVariation = true
				}
				17 -> {
					val temp_value_objectType = nullableStringAdapter.fromJson(reader)

					value_objectType = temp_value_objectType
					setter_objectType = true
				}
				18 -> {
					val temp_value_presentationText = nullableStringAdapter.fromJson(reader)

					value_presentationText = temp_value_presentationText
					setter_presentationText = true
				}
				19 -> {
					val temp_value_role = nullableStringAdapter.fromJson(reader)

					value_role = temp_value_role
					setter_role = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// The value must be consumed too, or the reader would still be positioned on
					// it when the loop next asks for a name.
					reader.skipValue()
				}
			}
		}
		// Required fields are checked only after the whole object is read, since keys may arrive
		// in any order.
		reader.endObject()
		// Missing required values are checked in argument order, so with both "facility" and
		// "name" absent the error names 'type'; dmeElevation falls back to null.
		val result = VhfNavaid(type = value_type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"), frequency = value_frequency ?: throw JsonDataException("Required property 'frequency' missing at ${reader.path}"), rangeOrPower = value_rangeOrPower ?: throw JsonDataException("Required property 'rangeOrPower' missing at ${reader.path}"), rangeOrPowerText = value_rangeOrPowerText ?: throw JsonDataException("Required property 'rangeOrPowerText' missing at ${reader.path}"), additionalInformationText = value_additionalInformationText ?: throw JsonDataException("Required property 'additionalInformationText' missing at ${reader.path}"), dmeElevation = value_dmeElevation, collocationText = value_collocationText ?: throw JsonDataException("Required property 'collocationText' missing at ${reader.path}"), compulsory = value_compulsory ?: throw JsonDataException("Required property 'compulsory' missing at ${reader.path}"), additionalInformation = value_additionalInformation ?: throw JsonDataException("Required property 'additionalInformation' missing at ${reader.path}"), collocation = value_collocation
			?: throw JsonDataException("Required property 'collocation' missing at ${reader.path}"), name = value_name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"), morseIdentifier
			= value_morseIdentifier ?: throw JsonDataException("Required property 'morseIdentifier' missing at ${reader.path}"))

		// Assigning only flagged properties leaves VhfNavaid's own value in place when the key was
		// absent, while a present null still overwrites it.
		if (setter_id) result.id = value_id

		if (setter_identifier) result.identifier = value_identifier

		if (setter_latitude) result.latitude = value_latitude

		if (setter_longitude) result.longitude = value_longitude

		if (setter_magneticVariation) result.magneticVariation = value_magneticVariation

		if (setter_objectType) result.objectType = value_objectType

		if (setter_presentationText) result.presentationText = value_presentationText

		if (setter_role) result.role = value_role

		return result
	}

	/**
	 * A null VhfNavaid is refused; callers that need null output must wrap this adapter with
	 * nullSafe.
	 */
	override fun toJson(writer: JsonWriter, value: VhfNavaid?) {
		if (value == null) {
			throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		}
		// Keys go out in the same order as the options table, with the same renames reversed, so
		// type is written as "facility"; null optional values are handed to the writer, whose
		// serializeNulls setting decides whether the pair appears.
		writer.beginObject()
		writer.name("facility")
		stringAdapter.toJson(writer, value.type)
		writer.name("frequency")
		doubleAdapter.toJson(writer, value.frequency)
		writer.name("range_or_power")
		stringAdapter.toJson(writer, value.rangeOrPower)
		writer.name("range_or_power_text")
		stringAdapter.toJson(writer, value.rangeOrPowerText)
		writer.name("additional_information_text")
		stringAdapter.toJson(writer, value.additionalInformationText)
		writer.name("dme_elevation")
		nullableStringAdapter.toJson(writer, value.dmeElevation)
		writer.name("collocation_text")
		stringAdapter.toJson(writer, value.collocationText)
		writer.name("compulsory")
		stringAdapter.toJson(writer, value.compulsory)
		writer.name("additional_information")
		stringAdapter.toJson(writer, value.additionalInformation)
		writer.name("collocation")
		stringAdapter.toJson(writer, value.collocation)
		writer.name("name")
		stringAdapter.toJson(writer, value.name)
		writer.name("morse_identifier")
		stringAdapter.toJson(writer, value.morseIdentifier)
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
	 * Gives a readable name when the adapter is printed, for example in logs.
	 */
	override fun toString(): String = buildString(34) {
		append("GeneratedJsonAdapter(").append("VhfNavaid").append(')') }
}
