/*
 * Converts between a JSON object with snake_case keys and a HoldingPattern, in both directions.
 * Reading walks the object's keys once and matches each against a fixed option list. Each value is
 * decoded through one of five delegate adapters, chosen by type and by whether the field may be
 * null. The HoldingPattern is built only after the whole object has been consumed. Writing emits
 * the same keys in the same order, so output from toJson can be fed back to fromJson. The options
 * list, the index branches in fromJson and the key names in toJson must be kept in step whenever a
 * field is added or renamed.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Built from a Moshi instance, which supplies the String, Int and Double adapters below. The
 * adapter keeps no mutable state between calls: every field is a val and all parsing state lives
 * in fromJson's locals, so one instance can serve any number of reads and writes.
 */
class HoldingPatternJsonAdapter(moshi: Moshi) : JsonAdapter<HoldingPattern>() {
    /**
     * The position in this list is what selectName returns, so "id" is 0 and "type" is 20. The
     * when branches in fromJson depend on this order, and inserting a key anywhere but the end
     * shifts every later branch. Entries are JSON spellings, not property names; for example
     * "fix_ident" feeds the identifier property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "fix_ident",
            "duplicate_identifier_col1",
            "duplicate_identifier_col2",
            "inbound_holding_course",
            "turn_direction",
            "leg_length",
            "leg_time",
            "minimum_altitude",
            "maximum_altitude",
            "minimum_altitude_num",
            "maximum_altitude_num",
            "holding_speed",
            "cycle_date",
            "fix_longitude",
            "fix_latitude",
            "fix_magnetic_variation",
            "presentation_text",
            "geometry",
            "name",
            "type",
        )

    /**
     * nonNull makes a JSON null fail with a JsonDataException instead of decoding to null, and it
     * also refuses to write a Kotlin null. Every required String field uses it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java).nonNull()
    /**
     * nullSafe reads a JSON null as a Kotlin null and writes a null value on output. Only
     * fix_ident and presentation_text go through it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()
    /**
     * Used only for inbound_holding_course. A value that is not an integer fitting in an Int fails
     * to read, so 270 is accepted but 270.5 is not.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java).nonNull()
    /**
     * Shared by every required decimal field. An integer literal such as 5 in the JSON reads as
     * 5.0.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java).nonNull()
    /**
     * Used only for holding_speed, which may be absent or null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.java).nullSafe()

    /**
     * Each local starts as null, meaning the key has not been seen yet. If a key repeats within
     * the object, the later value overwrites the earlier one, so the last occurrence wins. A
     * required field fails in one of two places: a JSON null fails where it is read, and a key
     * that never appears fails when the HoldingPattern is built after endObject.
     */
    override fun fromJson(reader: JsonReader): HoldingPattern {
        var id: String? = null
        var identifier: String? = null
        var duplicateIdentiferCol1: String? = null
        var duplicateIdentiferCol2: String? = null
        var inboundHoldingCourse: Int? = null
        var turnDirection: String? = null
        var legLength: Double? = null
        var legTime: String? = null
        var minimumAltitude: String? = null
        var maximumAltitude: String? = null
        var minimumAltitudeNum: Double? = null
        var maximumAltitudeNum: Double? = null
        var holdingSpeed: Double? = null
        var cycleDate: String? = null
        var fixLongitude: Double? = null
        var fixLatitude: Double? = null
        var fixMagneticVariation: Double? = null
        var presentationText: String? = null
        var geometry: String? = null
        var name: String? = null
        var type: String? = null
        reader.beginObject()
        // Keys may arrive in any order; selectName compares each name against the prepared options
        // and returns its index, or -1 when it matches none.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are discarded together with their values, however deeply nested
                    // those values are, so extra fields in the input do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    id =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                // fix_ident may be missing or null; either way identifier stays null.
                1 -> identifier = nullableStringAdapter.fromJson(reader)
                2 ->
                    duplicateIdentiferCol1 =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'duplicateIdentiferCol1' was null at ${reader.path}",
                            )
                3 ->
                    duplicateIdentiferCol2 =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'duplicateIdentiferCol2' was null at ${reader.path}",
                            )
                4 ->
                    inboundHoldingCourse =
                        intAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'inboundHoldingCourse' was null at ${reader.path}",
                            )
                5 ->
                    turnDirection =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'turnDirection' was null at ${reader.path}",
                            )
                6 ->
                    legLength =
                        doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'legLength' was null at ${reader.path}")
                7 ->
                    legTime =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'legTime' was null at ${reader.path}")
                8 ->
                    minimumAltitude =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'minimumAltitude' was null at ${reader.path}",
                            )
                9 ->
                    maximumAltitude =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'maximumAltitude' was null at ${reader.path}",
                            )
                10 ->
                    minimumAltitudeNum =
                        doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'minimumAltitudeNum' was null at ${reader.path}",
                            )
                11 ->
                    maximumAltitudeNum =
                        doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'maximumAltitudeNum' was null at ${reader.path}",
                            )
                // holding_speed stays null when it is absent or null, and that null passes
                // straight to the constructor.
                12 -> holdingSpeed = nullableDoubleAdapter.fromJson(reader)
                13 ->
                    cycleDate =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'cycleDate' was null at ${reader.path}")
                14 ->
                    fixLongitude =
                        doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'fixLongitude' was null at ${reader.path}")
                15 ->
                    fixLatitude =
                        doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'fixLatitude' was null at ${reader.path}")
                16 ->
                    fixMagneticVariation =
                        doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException(
                                "Non-null value 'fixMagneticVariation' was null at ${reader.path}",
                            )
                // presentation_text behaves like fix_ident: absent and null both leave it null.
                17 ->
                    presentationText =
                        nullableStringAdapter.fromJson(reader)
                18 ->
                    geometry =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'geometry' was null at ${reader.path}")
                19 ->
                    name =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                20 ->
                    type =
                        stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
            }
        }
        // endObject runs before the required-field checks, so a missing key is reported only after
        // every key has been examined. The path in those messages therefore names the object's
        // position rather than a single field.
        reader.endObject()
        // type is not a constructor argument here; it is applied in the apply block once the
        // object exists.
        return HoldingPattern(
            id = id
                ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            identifier = identifier,
            duplicateIdentiferCol1 = duplicateIdentiferCol1
                ?: throw JsonDataException("Required property 'duplicateIdentiferCol1' missing at ${reader.path}"),
            duplicateIdentiferCol2 = duplicateIdentiferCol2
                ?: throw JsonDataException("Required property 'duplicateIdentiferCol2' missing at ${reader.path}"),
            inboundHoldingCourse = inboundHoldingCourse
                ?: throw JsonDataException("Required property 'inboundHoldingCourse' missing at ${reader.path}"),
            turnDirection = turnDirection
                ?: throw JsonDataException("Required property 'turnDirection' missing at ${reader.path}"),
            legLength = legLength
                ?: throw JsonDataException("Required property 'legLength' missing at ${reader.path}"),
            legTime = legTime
                ?: throw JsonDataException("Required property 'legTime' missing at ${reader.path}"),
            minimumAltitude = minimumAltitude
                ?: throw JsonDataException("Required property 'minimumAltitude' missing at ${reader.path}"),
            maximumAltitude = maximumAltitude
                ?: throw JsonDataException("Required property 'maximumAltitude' missing at ${reader.path}"),
            minimumAltitudeNum = minimumAltitudeNum
                ?: throw JsonDataException("Required property 'minimumAltitudeNum' missing at ${reader.path}"),
            maximumAltitudeNum = maximumAltitudeNum
                ?: throw JsonDataException("Required property 'maximumAltitudeNum' missing at ${reader.path}"),
            holdingSpeed = holdingSpeed,
            cycleDate = cycleDate
                ?: throw JsonDataException("Required property 'cycleDate' missing at ${reader.path}"),
            fixLongitude = fixLongitude
                ?: throw JsonDataException("Required property 'fixLongitude' missing at ${reader.path}"),
            fixLatitude = fixLatitude
                ?: throw JsonDataException("Required property 'fixLatitude' missing at ${reader.path}"),
            fixMagneticVariation = fixMagneticVariation
                ?: throw JsonDataException("Required property 'fixMagneticVariation' missing at ${reader.path}"),
            presentationText = presentationText,
            geometry = geometry
                ?: throw JsonDataException("Required property 'geometry' missing at ${reader.path}"),
            name = name
                ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        ).apply {
            // Without a type key, the value the HoldingPattern holds after construction is kept,
            // and a type key with a string replaces it. For example, {"type":"X", ...} sets type
            // to X, while leaving type out keeps the object's own value. A type key set to null
            // never reaches this point, because it already failed while being read.
            this.type = type ?: this.type
        }
    }

    /**
     * Writes all 21 keys, in the same order as the options list.
     */
    override fun toJson(
        writer: JsonWriter,
        value: HoldingPattern?,
    ) {
        // A null pattern is rejected outright rather than written as JSON null; callers that need
        // null output must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("fix_ident")
        // For a null identifier, a null value is written. Whether the key then appears depends on
        // the writer's serializeNulls setting, but reading the output back yields a null
        // identifier either way.
        nullableStringAdapter.toJson(writer, value.identifier)
        writer.name("duplicate_identifier_col1")
        stringAdapter.toJson(writer, value.duplicateIdentiferCol1)
        writer.name("duplicate_identifier_col2")
        stringAdapter.toJson(writer, value.duplicateIdentiferCol2)
        writer.name("inbound_holding_course")
        intAdapter.toJson(writer, value.inboundHoldingCourse)
        writer.name("turn_direction")
        stringAdapter.toJson(writer, value.turnDirection)
        writer.name("leg_length")
        // The same rule holds for every Double field: a non-lenient writer refuses NaN and
        // infinite values, so such a value aborts the write partway through the object.
        doubleAdapter.toJson(writer, value.legLength)
        writer.name("leg_time")
        stringAdapter.toJson(writer, value.legTime)
        writer.name("minimum_altitude")
        stringAdapter.toJson(writer, value.minimumAltitude)
        writer.name("maximum_altitude")
        stringAdapter.toJson(writer, value.maximumAltitude)
        writer.name("minimum_altitude_num")
        doubleAdapter.toJson(writer, value.minimumAltitudeNum)
        writer.name("maximum_altitude_num")
        doubleAdapter.toJson(writer, value.maximumAltitudeNum)
        writer.name("holding_speed")
        // A null holding speed follows the same serializeNulls rule as fix_ident.
        nullableDoubleAdapter.toJson(writer, value.holdingSpeed)
        writer.name("cycle_date")
        stringAdapter.toJson(writer, value.cycleDate)
        writer.name("fix_longitude")
        doubleAdapter.toJson(writer, value.fixLongitude)
        writer.name("fix_latitude")
        doubleAdapter.toJson(writer, value.fixLatitude)
        writer.name("fix_magnetic_variation")
        doubleAdapter.toJson(writer, value.fixMagneticVariation)
        writer.name("presentation_text")
        nullableStringAdapter.toJson(writer, value.presentationText)
        writer.name("geometry")
        stringAdapter.toJson(writer, value.geometry)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        // type is written last and must be non-null here. A pattern whose type was kept from
        // construction is written with that value, and reading it back sets the same value again.
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming HoldingPattern, which identifies this adapter when it is
     * printed, for example in logs or while debugging.
     */
    override fun toString(): String =
        buildString {
            append("GeneratedJsonAdapter(").append("HoldingPattern").append(')')
        }
}
