/*
 * Converts ControlledAirspace objects to and from JSON objects with snake_case keys, using
 * hand-written Moshi reader and writer logic. Reading matches each key against a fixed options
 * table, stores the value in a local variable, and builds the object only after the whole JSON
 * object has been consumed. Two String adapters from the same Moshi instance handle every field: a
 * null-tolerant one for optional fields and a strict one for required fields. Writing emits the
 * same eleven keys in table order, so a written object can be read back by fromJson.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi is used only in the constructor, to fetch the two String adapters, so one instance can be
 * reused for any number of reads and writes.
 */
@Suppress("unused")
class ControlledAirspaceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ControlledAirspace>() {
    /**
     * selectName returns a key's position in this list, or -1 if the key is not in it, and the
     * when branches in fromJson depend on that order. For example, "level" is at index 5, so its
     * value goes to the level variable; reordering or inserting a key here requires renumbering
     * those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "name",
            "type_designation_ident",
            "center_name",
            "type_text",
            "level",
            "lower_limit",
            "upper_limit",
            "geometry",
            "presentation_text",
            "type",
        )

    /**
     * Used for the optional fields id, type_designation_ident and presentation_text, where both a
     * JSON null and an absent key leave the property null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
        ).nullSafe()

    /**
     * Used for every required field and for type; a JSON null for any of them makes the read fail
     * instead of producing a null String.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(
            String::class.java,
        ).nonNull()

    /**
     * Each local variable stays null until its key is read, and a repeated key overwrites the
     * earlier value. The checks after endObject then reject an object in which a required key
     * never appeared.
     */
    override fun fromJson(reader: JsonReader): ControlledAirspace {
        var identifier: String? = null
        var name: String? = null
        var typeDesignationIdent: String? = null
        var centerName: String? = null
        var typeText: String? = null
        var level: String? = null
        var lowerLimit: String? = null
        var upperLimit: String? = null
        var geometry: String? = null
        var presentationText: String? = null
        var type: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // Keys may arrive in any order, because the branch is picked by the matched index and
            // not by position in the JSON.
            when (reader.selectName(options)) {
                0 -> {
                    identifier = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonDataException(
                            "Non-null value 'name' was null at " + reader.path,
                        )
                    }
                }
                2 -> {
                    typeDesignationIdent = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    centerName = stringAdapter.fromJson(reader)
                    if (centerName == null) {
                        throw JsonDataException(
                            "Non-null value 'centerName' was null at " + reader.path,
                        )
                    }
                }
                4 -> {
                    typeText = stringAdapter.fromJson(reader)
                    if (typeText == null) {
                        throw JsonDataException(
                            "Non-null value 'typeText' was null at " + reader.path,
                        )
                    }
                }
                5 -> {
                    level = stringAdapter.fromJson(reader)
                    if (level == null) {
                        throw JsonDataException(
                            "Non-null value 'level' was null at " + reader.path,
                        )
                    }
                }
                6 -> {
                    lowerLimit = stringAdapter.fromJson(reader)
                    if (lowerLimit == null) {
                        throw JsonDataException(
                            "Non-null value 'lowerLimit' was null at " + reader.path,
                        )
                    }
                }
                7 -> {
                    upperLimit = stringAdapter.fromJson(reader)
                    if (upperLimit == null) {
                        throw JsonDataException(
                            "Non-null value 'upperLimit' was null at " + reader.path,
                        )
                    }
                }
                8 -> {
                    geometry = stringAdapter.fromJson(reader)
                    if (geometry == null) {
                        throw JsonDataException(
                            "Non-null value 'geometry' was null at " + reader.path,
                        )
                    }
                }
                9 -> {
                    presentationText = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonDataException(
                            "Non-null value 'type' was null at " + reader.path,
                        )
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // These checks cover keys that were missing entirely, since an absent key never reaches
        // the in-loop checks; type and the three optional fields are not checked.
        if (name == null) {
            throw JsonDataException("Required property 'name' missing at " + reader.path)
        }
        if (centerName == null) {
            throw JsonDataException("Required property 'centerName' missing at " + reader.path)
        }
        if (typeText == null) {
            throw JsonDataException("Required property 'typeText' missing at " + reader.path)
        }
        if (level == null) {
            throw JsonDataException("Required property 'level' missing at " + reader.path)
        }
        if (lowerLimit == null) {
            throw JsonDataException("Required property 'lowerLimit' missing at " + reader.path)
        }
        if (upperLimit == null) {
            throw JsonDataException("Required property 'upperLimit' missing at " + reader.path)
        }
        if (geometry == null) {
            throw JsonDataException("Required property 'geometry' missing at " + reader.path)
        }

        // The arguments are passed by position, so their order must match the ControlledAirspace
        // constructor. type is assigned afterwards because it is not a constructor parameter.
        return ControlledAirspace(
            identifier,
            name,
            typeDesignationIdent,
            centerName,
            typeText,
            level,
            lowerLimit,
            upperLimit,
            geometry,
            presentationText,
        ).apply {
            // type is not a constructor parameter; keep its default when absent
            this.type = type ?: this.type
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: ControlledAirspace?,
    ) {
        // A null airspace is rejected outright; callers that need to write null should use a
        // nullSafe wrapper of this adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // Every key is written on every call, in the same order as the options table, including
        // the optional ones whose values may be null.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.identifier)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("type_designation_ident")
        nullableStringAdapter.toJson(writer, value.typeDesignationIdent)

        writer.name("center_name")
        stringAdapter.toJson(writer, value.centerName)

        writer.name("type_text")
        stringAdapter.toJson(writer, value.typeText)

        writer.name("level")
        stringAdapter.toJson(writer, value.level)

        writer.name("lower_limit")
        stringAdapter.toJson(writer, value.lowerLimit)

        writer.name("upper_limit")
        stringAdapter.toJson(writer, value.upperLimit)

        writer.name("geometry")
        stringAdapter.toJson(writer, value.geometry)

        writer.name("presentation_text")
        nullableStringAdapter.toJson(writer, value.presentationText)

        writer.name("type")
        // type goes through the strict adapter, so an airspace whose type is null cannot be
        // written.
        stringAdapter.toJson(writer, value.type)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ControlledAirspace)"
}
