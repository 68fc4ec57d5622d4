/*
 * Converts a Traffic to and from a JSON object with "aircraft" and "system" keys. Each value goes
 * through a Moshi adapter for Aircraft or TrafficSystem, wrapped in nullSafe so that a JSON null
 * reads as null. Reading starts from a freshly built Traffic and overwrites only the keys that
 * appeared, so a missing key leaves whatever that new instance already holds.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TrafficJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Traffic>() {
    /**
     * Order matters: selectName returns 0 for "aircraft", 1 for "system", and -1 for any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aircraft",
        "system")

    private val nullableAircraftAdapter: JsonAdapter<Aircraft?> =
        moshi.adapter<Aircraft>(Aircraft::class.java).nullSafe()

    private val nullableTrafficSystemAdapter: JsonAdapter<TrafficSystem?> =
        moshi.adapter<TrafficSystem>(TrafficSystem::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): Traffic {
        var aircraftField: Aircraft? = null
        var systemField: TrafficSystem? = null
        reader.beginObject()
        // These flags tell an absent key apart from an explicit JSON null, because both cases
        // leave the field variable null.
        var aircraftisSet = false
        var systemisSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    aircraftField = nullableAircraftAdapter.fromJson(reader)
                    aircraftisSet = true
                }
                1 -> {
                    systemField = nullableTrafficSystemAdapter.fromJson(reader)
                    systemisSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = Traffic()
        // For example, {"aircraft":null} sets aircraft to null, while {} keeps the value Traffic()
        // starts with.
        result.aircraft = if (aircraftisSet) aircraftField else result.aircraft
        result.system = if (systemisSet) systemField else result.system
        return result
    }

    override fun toJson(writer: JsonWriter, value: Traffic?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aircraft")
        nullableAircraftAdapter.toJson(writer, value.aircraft)
        writer.name("system")
        nullableTrafficSystemAdapter.toJson(writer, value.system)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Traffic)"
}
