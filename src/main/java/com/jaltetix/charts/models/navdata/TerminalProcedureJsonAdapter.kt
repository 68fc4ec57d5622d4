/*
 * Reads and writes TerminalProcedure as JSON by hand, using a Moshi name table whose positions
 * drive a when-switch over field slots. fromJson collects each field into a local, rejects missing
 * or null required fields, then builds the object. For the three optional fields it tracks whether
 * the key appeared, so an explicit JSON null and an absent key are told apart. toJson writes the
 * nine keys in the same order as the table.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TerminalProcedureJsonAdapter(moshi: Moshi) : JsonAdapter<TerminalProcedure>() {
    /**
     * The position of each name here is the index that selectName returns, so it must stay in step
     * with the branches 0 to 8 in fromJson.
     */
    private val options = JsonReader.Options.of(
        "identifier", "airport", "runways",
        "presentation_text", "legs", "transition_points",
        "selected_transition_point", "pre_selected_rw", "pre_selected_fix"
    )
    /**
     * nonNull makes this adapter reject a JSON null, so the six required fields cannot be filled
     * with null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java)
        ).nonNull()
    private val listOfLegAdapter: JsonAdapter<List<Leg>> =
        moshi.adapter<List<Leg>>(
            Types.newParameterizedType(List::class.java, Leg::class.java)
        ).nonNull()
    /**
     * nullSafe lets the three optional fields read and write JSON null as Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(TerminalProcedure)"

    /**
     * Keys may come in any order and unknown keys are ignored. Each required field ends in a
     * JsonDataException if it is null or missing, which leaves the reader partway through the
     * input.
     */
    override fun fromJson(reader: JsonReader): TerminalProcedure {
        var identifier: String? = null
        var airport: String? = null
        var runways: List<String>? = null
        var presentationText: String? = null
        var legs: List<Leg>? = null
        var transitionPoints: List<String>? = null
        var selectedTransitionPoint: String? = null
        // Each Set flag records that the key appeared even with a null value, so that null is kept
        // instead of the constructor default.
        var selectedTransitionPointSet = false
        var preSelectedRunway: String? = null
        var preSelectedRunwaySet = false
        var preSelectedFix: String? = null
        var preSelectedFixSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    identifier = stringAdapter.fromJson(reader)
                    if (identifier == null) throw JsonDataException("Non-null value 'identifier' was null at ${reader.path}")
                }
                1 -> {
                    airport = stringAdapter.fromJson(reader)
                    if (airport == null) throw JsonDataException("Non-null value 'airport' was null at ${reader.path}")
                }
                2 -> {
                    runways = listOfStringAdapter.fromJson(reader)
                    if (runways == null) throw JsonDataException("Non-null value 'runways' was null at ${reader.path}")
                }
                3 -> {
                    presentationText = stringAdapter.fromJson(reader)
                    if (presentationText == null) throw JsonDataException("Non-null value 'presentationText' was null at ${reader.path}")
                }
                4 -> {
                    legs = listOfLegAdapter.fromJson(reader)
                    if (legs == null) throw JsonDataException("Non-null value 'legs' was null at ${reader.path}")
                }
                5 -> {
                    transitionPoints = listOfStringAdapter.fromJson(reader)
                    if (transitionPoints == null) throw JsonDataException("Non-null value 'transitionPoints' was null at ${reader.path}")
                }
                6 -> {
                    selectedTransitionPoint = nullableStringAdapter.fromJson(reader)
                    selectedTransitionPointSet = true
                }
                7 -> {
                    preSelectedRunway = nullableStringAdapter.fromJson(reader)
                    preSelectedRunwaySet = true
                }
                8 -> {
                    preSelectedFix = nullableStringAdapter.fromJson(reader)
                    preSelectedFixSet = true
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a required key that never appeared is reported with
        // the reader's path at the end of the object.
        if (identifier == null) throw JsonDataException("Required property 'identifier' missing at ${reader.path}")
        if (airport == null) throw JsonDataException("Required property 'airport' missing at ${reader.path}")
        if (runways == null) throw JsonDataException("Required property 'runways' missing at ${reader.path}")
        if (presentationText == null) throw JsonDataException("Required property 'presentationText' missing at ${reader.path}")
        if (legs == null) throw JsonDataException("Required property 'legs' missing at ${reader.path}")
        if (transitionPoints == null) throw JsonDataException("Required property 'transitionPoints' missing at ${reader.path}")
        // Optional properties absent from the JSON keep the constructor defaults
        val result = TerminalProcedure(identifier, airport, runways, presentationText, legs, transitionPoints)
        // The first object exists only to read the defaults. For example, with "pre_selected_rw":
        // null present and "pre_selected_fix" absent, preSelectedRunway takes the parsed null, and
        // preSelectedFix takes result.preSelectedFix.
        return TerminalProcedure(
            identifier, airport, runways, presentationText, legs, transitionPoints,
            if (selectedTransitionPointSet) selectedTransitionPoint else result.selectedTransitionPoint,
            if (preSelectedRunwaySet) preSelectedRunway else result.preSelectedRunway,
            if (preSelectedFixSet) preSelectedFix else result.preSelectedFix
        )
    }

    override fun toJson(writer: JsonWriter, value: TerminalProcedure?) {
        // A null TerminalProcedure throws here instead of being written as JSON null.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Every field is written in the fixed order of the options table, and the optional ones go
        // through the null-safe adapter.
        writer.beginObject()
        writer.name("identifier")
        stringAdapter.toJson(writer, value.identifier)
        writer.name("airport")
        stringAdapter.toJson(writer, value.airport)
        writer.name("runways")
        listOfStringAdapter.toJson(writer, value.runways)
        writer.name("presentation_text")
        stringAdapter.toJson(writer, value.presentationText)
        writer.name("legs")
        listOfLegAdapter.toJson(writer, value.legs)
        writer.name("transition_points")
        listOfStringAdapter.toJson(writer, value.transitionPoints)
        writer.name("selected_transition_point")
        nullableStringAdapter.toJson(writer, value.selectedTransitionPoint)
        writer.name("pre_selected_rw")
        nullableStringAdapter.toJson(writer, value.preSelectedRunway)
        writer.name("pre_selected_fix")
        nullableStringAdapter.toJson(writer, value.preSelectedFix)
        writer.endObject()
    }
}
