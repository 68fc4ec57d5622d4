/*
 * Converts AirportCommunication objects to and from JSON objects for Moshi, mapping seven
 * snake_case keys to seven String properties. fromJson walks the object once and fills one local
 * per key, then builds the result only after the whole object has been read. Every property is
 * both non-null and required, so an explicit JSON null fails at once and a missing key fails at
 * construction. toJson writes the same seven keys with the same names, so its output can be read
 * back by fromJson.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AirportCommunicationJsonAdapter(moshi: Moshi) : JsonAdapter<AirportCommunication>() {
    /**
     * The position of each name here is the branch number that selectName returns in fromJson's
     * when. For example, "frequency_units" is index 3. Reordering or inserting names means
     * renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "airport_identifier",
            "communications_type", "frequency_units", "comm_frequency_display", "h24_indicator",
            "callsign")

    /**
     * nonNull() makes this adapter reject a JSON null instead of returning null, so no String
     * property can be filled with null.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(AirportCommunication)"

    override fun fromJson(reader: JsonReader): AirportCommunication {
        // Each local stays null until its key is read, so a null after the loop means the key
        // never appeared in the object.
        var id: String? = null
        var airportIdentifier: String? = null
        var communicationsType: String? = null
        var frequencyUnits: String? = null
        var commFrequencyDisplay: String? = null
        var h24Indicator: String? = null
        var callsign: String? = null

        reader.beginObject()

        // If a key appears twice, the later value overwrites the earlier one, because each branch
        // simply reassigns its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}")
                1 -> airportIdentifier = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'airportIdentifier' was null at ${reader.path}")
                2 -> communicationsType = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                                "Non-null value 'communicationsType' was null at ${reader.path}")
                3 -> frequencyUnits = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                                "Non-null value 'frequencyUnits' was null at ${reader.path}")
                4 -> commFrequencyDisplay = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                                "Non-null value 'commFrequencyDisplay' was null at ${reader.path}")
                5 -> h24Indicator = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'h24Indicator' was null at ${reader.path}")
                6 -> callsign = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'callsign' was null at ${reader.path}")
                -1 -> {
                    // selectName returned -1 for a name not in options, so both the name and its
                    // whole value, including nested objects or arrays, are skipped and unknown
                    // keys are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // endObject must follow the loop so the reader is positioned after this object before the
        // caller continues.
        reader.endObject()

        // Each missing key throws JsonDataException naming the Kotlin property rather than the
        // JSON key, with the reader's path for locating the object.
        return AirportCommunication(
                id = id ?: throw JsonDataException(
                        "Required property 'id' missing at ${reader.path}"),
                airportIdentifier = airportIdentifier
                        ?: throw JsonDataException(
                                "Required property 'airportIdentifier' missing at ${reader.path}"),
                communicationsType = communicationsType
                        ?: throw JsonDataException(
                                "Required property 'communicationsType' missing at ${reader.path}"),
                frequencyUnits = frequencyUnits
                        ?: throw JsonDataException(
                                "Required property 'frequencyUnits' missing at ${reader.path}"),
                commFrequencyDisplay = commFrequencyDisplay
                        ?: throw JsonDataException(
                                "Required property 'commFrequencyDisplay' missing at ${reader.path}"),
                h24Indicator = h24Indicator ?: throw JsonDataException(
                        "Required property 'h24Indicator' missing at ${reader.path}"),
                callsign = callsign ?: throw JsonDataException(
                        "Required property 'callsign' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: AirportCommunication?) {
        // This adapter does not write JSON null itself; callers that may pass null must wrap it
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, using the JSON names rather than the
        // Kotlin property names.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("airport_identifier")
        stringAdapter.toJson(writer, value.airportIdentifier)
        writer.name("communications_type")
        stringAdapter.toJson(writer, value.communicationsType)
        writer.name("frequency_units")
        stringAdapter.toJson(writer, value.frequencyUnits)
        writer.name("comm_frequency_display")
        stringAdapter.toJson(writer, value.commFrequencyDisplay)
        writer.name("h24_indicator")
        stringAdapter.toJson(writer, value.h24Indicator)
        writer.name("callsign")
        stringAdapter.toJson(writer, value.callsign)
        writer.endObject()
    }
}
