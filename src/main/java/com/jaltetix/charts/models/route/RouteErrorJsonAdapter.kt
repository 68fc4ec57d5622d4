/*
 * Reads and writes RouteError as a JSON object with the keys "message" and "wrong_value", using
 * one null-safe string adapter in both directions. fromJson skips unknown keys and keeps a flag
 * for each known key. A key given as null therefore yields null, while a missing key takes its
 * value from a default-constructed RouteError.
 */
package com.jaltetix.charts.models.route

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RouteErrorJsonAdapter(moshi: Moshi) : JsonAdapter<RouteError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message", "wrong_value")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): RouteError {
        var message: String? = null
        var errorValue: String? = null

        reader.beginObject()
        var messageSet = false
        var errorValueSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    messageSet = true
                }
                1 -> {
                    errorValue = nullableStringAdapter.fromJson(reader)
                    errorValueSet = true
                }
            }
        }
        reader.endObject()

        // A fresh RouteError supplies the constructor defaults for absent keys; for example,
        // {"message":"x"} gives message "x" and takes errorValue from these defaults.
        val defaults = RouteError()
        return RouteError(
            if (messageSet) message else defaults.message,
            if (errorValueSet) errorValue else defaults.errorValue
        )
    }

    /**
     * Refuses a null value; wrap this adapter with nullSafe() to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: RouteError?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("wrong_value")
        nullableStringAdapter.toJson(writer, value.errorValue)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RouteError)"
}
