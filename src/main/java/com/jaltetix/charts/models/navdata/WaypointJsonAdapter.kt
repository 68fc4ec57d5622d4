/*
 * Converts Waypoint objects to and from JSON objects through Moshi, mapping snake_case keys such
 * as "usage_rnav" and "ident" onto the model's properties. fromJson reads the keys in any order.
 * It matches each key against a fixed name list by index and holds the value in a local. After the
 * object closes, it calls the Waypoint constructor with the ten values it takes, then copies the
 * remaining optional values onto the new instance. toJson writes every property back under the
 * same keys, so its output can be read by fromJson. The four typed adapters are built once from
 * the Moshi instance and shared by both directions.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WaypointJsonAdapter(moshi: Moshi) : JsonAdapter<Waypoint>() {
    /**
     * Each name's position in this list is the index that selectName returns and that the when
     * branches in fromJson match on, so inserting or reordering a name shifts every branch after
     * it; the JSON key "ident" feeds the identifier property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name", "compulsory", "usage_rnav", "usage_level", "type_1", "type_2",
        "type_3", "type_1_text", "type_2_text", "type_3_text", "id", "ident",
        "latitude", "longitude", "magnetic_variation", "object_type", "presentation_text",
        "role", "type"
    )

    /**
     * nonNull makes a JSON null fail inside the adapter with JsonDataException, so the elvis
     * throws after each required read are a second guard.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    /**
     * nullSafe returns null for a JSON null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): Waypoint {
        // Every local starts as null so that, after the loop, a required value that is still null
        // means its key never appeared.
        var name: String? = null
        var compulsory: String? = null
        var usageRnav: Boolean? = null
        var usageLevel: String? = null
        var type1: String? = null
        var type2: String? = null
        var type3: String? = null
        var type1Text: String? = null
        var type2Text: String? = null
        var type3Text: String? = null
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
        // These flags separate a key sent as null from a key left out: an explicit null later
        // overwrites the property's value, while a missing key leaves it as the instance holds it.
        var idSet = false
        var identifierSet = false
        var latitudeSet = false
        var longitudeSet = false
        var magneticVariationSet = false
        var objectTypeSet = false
        var presentationTextSet = false
        var roleSet = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returned -1 and did not consume the name, so both the name and
                    // its value are skipped and unknown keys are ignored instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }
                // A duplicate key is not an error: each occurrence overwrites the previous value,
                // so the last one wins.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                // compulsory has no flag because it goes straight to the constructor, where an
                // absent key and a null value both give null.
                1 -> compulsory = nullableStringAdapter.fromJson(reader)
                2 -> usageRnav = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'usageRnav' was null at ${reader.path}")
                3 -> usageLevel = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'usageLevel' was null at ${reader.path}")
                4 -> type1 = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type1' was null at ${reader.path}")
                5 -> type2 = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type2' was null at ${reader.path}")
                6 -> type3 = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type3' was null at ${reader.path}")
                7 -> type1Text = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type1Text' was null at ${reader.path}")
                8 -> type2Text = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type2Text' was null at ${reader.path}")
                9 -> type3Text = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type3Text' was null at ${reader.path}")
                10 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    idSet = true
                }
                11 -> {
                    identifier = nullableStringAdapter.fromJson(reader)
                    identifierSet = true
                }
                12 -> {
                    latitude = nullableDoubleAdapter.fromJson(reader)
                    latitudeSet = true
                }
                13 -> {
                    longitude = nullableDoubleAdapter.fromJson(reader)
                    longitudeSet = true
                }
                14 -> {
                    magneticVariation = nullableDoubleAdapter.fromJson(reader)
                    magneticVariationSet = true
                }
                15 -> {
                    objectType = nullableStringAdapter.fromJson(reader)
                    objectTypeSet = true
                }
                16 -> {
                    presentationText = nullableStringAdapter.fromJson(reader)
                    presentationTextSet = true
                }
                17 -> {
                    role = nullableStringAdapter.fromJson(reader)
                    roleSet = true
                }
                // type must be non-null when present but may be absent; a null local therefore
                // means the key was absent, which the elvis at the end relies on.
                18 -> type = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
            }
        }
        reader.endObject()

        // Arguments are evaluated left to right, so when several required keys are missing only
        // the first in this order is reported; for example, {"name":"A"} fails on usageRnav.
        return Waypoint(
            name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            compulsory,
            usageRnav ?: throw JsonDataException("Required property 'usageRnav' missing at ${reader.path}"),
            usageLevel ?: throw JsonDataException("Required property 'usageLevel' missing at ${reader.path}"),
            type1 ?: throw JsonDataException("Required property 'type1' missing at ${reader.path}"),
            type2 ?: throw JsonDataException("Required property 'type2' missing at ${reader.path}"),
            type3 ?: throw JsonDataException("Required property 'type3' missing at ${reader.path}"),
            type1Text ?: throw JsonDataException("Required property 'type1Text' missing at ${reader.path}"),
            type2Text ?: throw JsonDataException("Required property 'type2Text' missing at ${reader.path}"),
            type3Text ?: throw JsonDataException("Required property 'type3Text' missing at ${reader.path}")
        ).apply {
            // Each optional property is overwritten only when its key appeared, even with null:
            // {"latitude":null} sets latitude to null, while an object without "latitude" leaves
            // whatever the new instance already holds.
            this.id = if (idSet) id else this.id
            this.identifier = if (identifierSet) identifier else this.identifier
            this.latitude = if (latitudeSet) latitude else this.latitude
            this.longitude = if (longitudeSet) longitude else this.longitude
            this.magneticVariation = if (magneticVariationSet) magneticVariation else this.magneticVariation
            this.objectType = if (objectTypeSet) objectType else this.objectType
            this.presentationText = if (presentationTextSet) presentationText else this.presentationText
            this.role = if (roleSet) role else this.role
            // type has no flag; a key sent as null has already failed during reading, so a null
            // here can only mean the key was absent.
            this.type = type ?: this.type
        }
    }

    /**
     * Refuses a null Waypoint; callers that need to write JSON null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Waypoint?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the options order and with the same names, including "ident" for
        // identifier; nullable properties go through the null-safe adapters.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("compulsory")
        nullableStringAdapter.toJson(writer, value.compulsory)
        writer.name("usage_rnav")
        booleanAdapter.toJson(writer, value.usageRnav)
        writer.name("usage_level")
        stringAdapter.toJson(writer, value.usageLevel)
        writer.name("type_1")
        stringAdapter.toJson(writer, value.type1)
        writer.name("type_2")
        stringAdapter.toJson(writer, value.type2)
        writer.name("type_3")
        stringAdapter.toJson(writer, value.type3)
        writer.name("type_1_text")
        stringAdapter.toJson(writer, value.type1Text)
        writer.name("type_2_text")
        stringAdapter.toJson(writer, value.type2Text)
        writer.name("type_3_text")
        stringAdapter.toJson(writer, value.type3Text)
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
     * Text returned when the adapter is printed or interpolated into a string.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Waypoint)"
}
