/*
 * Reads and writes Geometry objects as JSON objects with the keys type and coordinates, using
 * Moshi. The constructor takes two non-null adapters from the given Moshi, one for String and one
 * for lists of lists of Double, and fromJson and toJson pass each field to them. fromJson accepts
 * the keys in any order and skips keys it does not know. Both fields must be present before it
 * builds the Geometry.
 */
package com.jaltetix.charts.models.geometry

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GeometryJsonAdapter(moshi: Moshi) : JsonAdapter<Geometry>() {
    /**
     * selectName returns the index of the matched name in this list, so 0 selects type and 1
     * selects coordinates below, and changing the order would swap the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "coordinates")

    private val stringAdapter = moshi.adapter(String::class.java).nonNull()

    /**
     * Double::class.javaObjectType is the boxed java.lang.Double, which is needed because generic
     * list elements cannot be primitive.
     */
    private val listOfListOfDoubleAdapter =
            moshi.adapter<List<List<Double>>>(
                            Types.newParameterizedType(
                                    List::class.java,
                                    Types.newParameterizedType(
                                            List::class.java,
                                            Double::class.javaObjectType
                                    )
                            )
                    )
                    .nonNull()

    override fun fromJson(reader: JsonReader): Geometry {
        var type: String? = null
        var coordinates: List<List<Double>>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'type' was null at " + reader.path
                )
                1 -> coordinates =
                        listOfListOfDoubleAdapter.fromJson(reader)
                                ?: throw JsonDataException(
                                        "Non-null value 'coordinates' was null at " + reader.path
                                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its variable null, while a key present with a JSON null
        // has already thrown inside the loop.
        if (type == null) throw JsonDataException("Required property 'type' missing at " + reader.path)
        if (coordinates == null)
                throw JsonDataException("Required property 'coordinates' missing at " + reader.path)
        return Geometry(type, coordinates)
    }

    override fun toJson(writer: JsonWriter, value: Geometry?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("coordinates")
        listOfListOfDoubleAdapter.toJson(writer, value.coordinates)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Geometry)"
    }
}
