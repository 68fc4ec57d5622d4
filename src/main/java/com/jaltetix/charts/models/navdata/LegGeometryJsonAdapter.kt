/*
 * Reads and writes a LegGeometry as a JSON object with Moshi, handing each field to a non-null
 * child adapter built once in the constructor. fromJson accepts the two keys in any order, skips
 * unknown keys, and builds the model only after the closing brace. A field that is missing or null
 * ends in a JsonDataException.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 *
 * LegGeometry model adapter
 *
 */
class LegGeometryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LegGeometry>() {
    /**
     * The index of each name drives the when branches in fromJson: 0 is type and 1 is coordinates,
     * so reordering these names would swap the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "coordinates")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    /**
     * The inner element uses the boxed Double type because a generic list cannot hold primitive
     * doubles, and nonNull turns a JSON null into an error.
     */
    private val listOfListOfDoubleAdapter: JsonAdapter<List<List<Double>>> =
        moshi
            .adapter<List<List<Double>>>(
                Types.newParameterizedType(
                    MutableList::class.java,
                    Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
                ),
            ).nonNull()

    override fun fromJson(reader: JsonReader): LegGeometry {
        var type: String? = null
        var coordinates: List<List<Double>>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, and both that name and its whole
            // value, nested or not, are then skipped.
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> coordinates = listOfListOfDoubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'coordinates' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // If a key appears twice, the later value wins, because each branch overwrites its local
        // variable.
        return LegGeometry(
            type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
            coordinates ?: throw JsonDataException("Required property 'coordinates' missing at ${reader.path}"),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: LegGeometry?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Output always puts type before coordinates, whatever order the input used.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        listOfListOfDoubleAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LegGeometry)"
}
