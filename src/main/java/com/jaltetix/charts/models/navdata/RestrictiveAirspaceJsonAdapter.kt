/*
 * Converts RestrictiveAirspace to and from JSON with Moshi, covering the fifteen constructor
 * fields and also the "type" property, which is not a constructor parameter. On reading, each key
 * is matched against a fixed options table, its value is parsed into a nullable local, and the
 * object is built only once the whole JSON object has been consumed. On writing, every key is
 * emitted in one fixed order, ending with "type", so output fed back through fromJson restores the
 * same type tag. Two String adapters are shared by both directions, one that rejects null and one
 * that passes it through.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Modified generated RestrictiveAirspace JsonAdapter that also reads and writes the
 * SuperSearchable "type" field
 *
 * MUST CHANGE FIELDS IF CHANGING THE RESTRICTIVEAIRSPACE CLASS
 * */
class RestrictiveAirspaceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RestrictiveAirspace>() {
    /**
     * selectName returns the position of the matched key in this list, so the order here must
     * match the numbered branches in fromJson; for example "presentation_text" is 14 and "type" is
     * 15, and inserting a key shifts every later index.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id",
            "type_designation_ident",
            "name",
            "icao_code",
            "level",
            "level_text",
            "type_text",
            "time_code",
            "lower_limit",
            "lower_limit_unit_indicator",
            "upper_limit",
            "upper_limit_unit_indicator",
            "cycle_date",
            "geometry",
            "presentation_text",
            "type")

    /**
     * The nonNull() wrapper makes a JSON null fail with JsonDataException while reading, and makes
     * writing a null value throw.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * With nullSafe(), a JSON null reads as a Kotlin null and a null value is written as JSON
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()

    /**
     * Values are gathered into nullable locals instead of being passed straight to the
     * constructor, because keys can arrive in any order. If a key appears twice, the later value
     * replaces the earlier one.
     */
    public override fun fromJson(reader: JsonReader): RestrictiveAirspace {
        var id: String? = null
        var typeDesignationIdent: String? = null
        var name: String? = null
        var identifier: String? = null
        var level: String? = null
        var levelText: String? = null
        var typeText: String? = null
        var timeCode: String? = null
        var lowerLimit: String? = null
        var lowerLimitUnitIndicator: String? = null
        var upperLimit: String? = null
        var upperLimitUnitIndicator: String? = null
        var cycleDate: String? = null
        var geometry: String? = null
        var presentationText: String? = null
        var superSearchableType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The elvis throw reports the field name and reader path if the adapter ever
                // yields null for a required field.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}")
                1 -> {
                    typeDesignationIdent = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'typeDesignationIdent' was null at ${reader.path}")
                }
                2 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'name' was null at ${reader.path}")
                // Identifier is optional: an absent key and an explicit null both leave it null.
                3 -> identifier = nullableStringAdapter.fromJson(reader)
                4 -> level = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'level' was null at ${reader.path}")
                5 -> levelText =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'levelText' was null at ${reader.path}")
                6 -> {
                    typeText =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'typeText' was null at ${reader.path}")
                }
                7 -> timeCode =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'timeCode' was null at ${reader.path}")
                8 -> {
                    lowerLimit =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'lowerLimit' was null at ${reader.path}")
                }
                9 -> {
                    lowerLimitUnitIndicator =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'lowerLimitUnitIndicator' was null at ${reader.path}")
                }
                10 -> {
                    upperLimit =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'upperLimit' was null at ${reader.path}")
                }
                11 -> {
                    upperLimitUnitIndicator =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'upperLimitUnitIndicator' was null at ${reader.path}")
                }
                12 -> {
                    cycleDate =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'cycleDate' was null at ${reader.path}")
                }
                13 -> {
                    geometry =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'geometry' was null at ${reader.path}")
                }
                // Like identifier, presentationText stays null when the key is absent or null.
                14 -> presentationText = nullableStringAdapter.fromJson(reader)
                15 -> {
                    // An explicit null "type" is rejected, but a missing "type" key is accepted
                    // and keeps the class default.
                    superSearchableType = this.stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'type' was null at ${reader.path}")
                }
                -1 -> {
                    // selectName returns -1 without consuming an unknown key, so both the name and
                    // its value must be skipped to move to the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; it throws if the reader is not at the end of this object.
        reader.endObject()
        // Required fields are checked only here, after the whole object has been read. For
        // example, an object without "geometry" parses fully and then fails with "Required
        // property 'geometry' missing".
        return RestrictiveAirspace(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            typeDesignationIdent = typeDesignationIdent ?: throw JsonDataException(
                "Required property 'typeDesignationIdent' missing at ${reader.path}"),
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            identifier = identifier,
            level = level ?: throw JsonDataException("Required property 'level' missing at ${reader.path}"),
            levelText = levelText ?: throw JsonDataException(
                "Required property 'levelText' missing at ${reader.path}"),
            typeText = typeText ?: throw JsonDataException(
                "Required property 'typeText' missing at ${reader.path}"),
            timeCode = timeCode ?: throw JsonDataException(
                "Required property 'timeCode' missing at ${reader.path}"),
            lowerLimit = lowerLimit ?: throw JsonDataException(
                "Required property 'lowerLimit' missing at ${reader.path}"),
            lowerLimitUnitIndicator = lowerLimitUnitIndicator ?: throw JsonDataException(
                "Required property 'lowerLimitUnitIndicator' missing at ${reader.path}"),
            upperLimit = upperLimit ?: throw JsonDataException(
                "Required property 'upperLimit' missing at ${reader.path}"),
            upperLimitUnitIndicator = upperLimitUnitIndicator ?: throw JsonDataException(
                "Required property 'upperLimitUnitIndicator' missing at ${reader.path}"),
            cycleDate = cycleDate ?: throw JsonDataException(
                "Required property 'cycleDate' missing at ${reader.path}"),
            geometry = geometry ?: throw JsonDataException(
                "Required property 'geometry' missing at ${reader.path}"),
            presentationText = presentationText
        ).apply {
            // The type is set after construction because the constructor has no parameter for it;
            // when the key was absent, the value stays "RestrictiveAirspace".
            superSearchableType?.let { type = it }
        }
    }

    /**
     * Keys are written in the same order as the options table. A null identifier or
     * presentationText is passed to the nullable adapter, so whether its key appears in the output
     * depends on the writer's serializeNulls setting.
     */
    public override fun toJson(writer: JsonWriter, value: RestrictiveAirspace?) {
        // This adapter does not accept a null RestrictiveAirspace; callers that need null support
        // must wrap it in nullSafe(), as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type_designation_ident")
        stringAdapter.toJson(writer, value.typeDesignationIdent)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("icao_code")
        nullableStringAdapter.toJson(writer, value.identifier)
        writer.name("level")
        stringAdapter.toJson(writer, value.level)
        writer.name("level_text")
        stringAdapter.toJson(writer, value.levelText)
        writer.name("type_text")
        stringAdapter.toJson(writer, value.typeText)
        writer.name("time_code")
        stringAdapter.toJson(writer, value.timeCode)
        writer.name("lower_limit")
        stringAdapter.toJson(writer, value.lowerLimit)
        writer.name("lower_limit_unit_indicator")
        stringAdapter.toJson(writer, value.lowerLimitUnitIndicator)
        writer.name("upper_limit")
        stringAdapter.toJson(writer, value.upperLimit)
        writer.name("upper_limit_unit_indicator")
        stringAdapter.toJson(writer, value.upperLimitUnitIndicator)
        writer.name("cycle_date")
        stringAdapter.toJson(writer, value.cycleDate)
        writer.name("geometry")
        stringAdapter.toJson(writer, value.geometry)
        writer.name("presentation_text")
        nullableStringAdapter.toJson(writer, value.presentationText)
        // Writing "type" is what lets fromJson restore a changed type tag; without it, a read-back
        // object would fall back to the default.
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * Gives a readable label when the adapter is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(RestrictiveAirspace)"
}
