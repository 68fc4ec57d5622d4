/*
 * Reads and writes a TrafficSystem as a JSON object with boolean "paused" and "slew" keys, using
 * one shared Boolean adapter. Reading stores each value in a nullable local variable. It then
 * builds a default TrafficSystem and copies over only the keys that appeared. Unknown keys are
 * skipped, and writing always emits both keys.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TrafficSystemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrafficSystem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("paused",
        "slew")

    /**
     * nonNull makes a JSON null for either flag fail with JsonDataException instead of producing a
     * null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java).nonNull()

    override fun fromJson(reader: JsonReader): TrafficSystem {
        var pausedField: Boolean? = null
        var slewField: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pausedField = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'paused' was null at ${reader.path}")
                }
                1 -> {
                    slewField = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'slew' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = TrafficSystem()
        // A null local here means the key was absent, since a present key either yields a Boolean
        // or throws. For example, {"slew":true} gives paused=false and slew=true.
        result.paused = pausedField ?: result.paused
        result.slew = slewField ?: result.slew
        return result
    }

    override fun toJson(writer: JsonWriter, value: TrafficSystem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("paused")
        booleanAdapter.toJson(writer, value.paused)
        writer.name("slew")
        booleanAdapter.toJson(writer, value.slew)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TrafficSystem)"
}
