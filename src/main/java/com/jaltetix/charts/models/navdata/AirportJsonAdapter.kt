/*
 * Converts Airport objects to and from JSON objects for Moshi across twenty-two snake_case keys,
 * some required, some nullable and some that fall back to constructor defaults. fromJson reads
 * each key into a local, then builds Airport twice: the first call gets the constructor's defaults
 * for values the JSON left out, and the second merges the parsed values over those defaults. type
 * is not passed to the constructor and is assigned afterwards. toJson writes every key back under
 * the same JSON names, choosing a nullable or non-null adapter per field to match fromJson.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AirportJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Airport>() {
    /**
     * The index of each name is its branch number in fromJson's when, so order matters. Several
     * keys differ from their properties: "chart_modes" maps to chartMode, "iata_code" to iata and
     * "icao_code" to identifier.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "country_code",
            "country_name",
            "chart_modes",
            "day_light_indicator",
            "elevation",
            "iata_code",
            "icao_code",
            "ifr_capability",
            "longitude",
            "latitude",
            "longest_runway",
            "magnetic_variation",
            "name",
            "public_military_indicator",
            "serving_city",
            "state_name",
            "time_zone",
            "selected_runway",
            "presentation_text",
            "charts",
            "runways",
            "type",
        )

    /**
     * The non-null adapters reject a JSON null, while the nullSafe() adapters read null as null
     * and pass null through when writing.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java).nonNull()
    /**
     * This adapter is shared by chart_modes and charts, which both accept JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.java).nullSafe()
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java).nonNull()
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java).nonNull()
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java).nonNull()
    /**
     * Types.newParameterizedType builds the List<String> type so Moshi can supply a collection
     * adapter, and nullSafe() lets runways be null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>>(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
        ).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(Airport)"

    /**
     * All locals start null, so after the loop null means either the key was absent or, for
     * nullable keys, it was an explicit JSON null. Both cases end up the same.
     */
    override fun fromJson(reader: JsonReader): Airport {
        var countryCode: String? = null
        var countryName: String? = null
        var chartMode: Int? = null
        var dayLightIndicator: Boolean? = null
        var elevation: Int? = null
        var iata: String? = null
        var identifier: String? = null
        var ifrCapability: Boolean? = null
        var longitude: Double? = null
        var latitude: Double? = null
        var longestRunway: Int? = null
        var magneticVariation: Double? = null
        var name: String? = null
        var publicMilitaryIndicator: String? = null
        var servingCity: String? = null
        var stateName: String? = null
        var timeZone: String? = null
        var selectedRunway: String? = null
        var presentationText: String? = null
        var charts: Int? = null
        var runways: List<String>? = null
        var type: String? = null

        reader.beginObject()

        // Duplicate keys are not rejected; the last occurrence wins because each branch overwrites
        // its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    countryCode =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'countryCode' was null at ${reader.path}",
                        )
                1 ->
                    countryName =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'countryName' was null at ${reader.path}",
                        )
                // For nullable keys, a JSON null is accepted silently and later falls back to the
                // value the first Airport instance holds.
                2 -> chartMode = nullableIntAdapter.fromJson(reader)
                3 ->
                    dayLightIndicator =
                        booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'dayLightIndicator' was null at ${reader.path}",
                        )
                // elevation rejects an explicit null here but is not required. When the key is
                // absent, the constructor default is used instead.
                4 ->
                    elevation =
                        intAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'elevation' was null at ${reader.path}",
                        )
                5 ->
                    iata =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'iata' was null at ${reader.path}",
                        )
                // identifier, read from "icao_code", is optional, unlike iata, which is required.
                6 -> identifier = nullableStringAdapter.fromJson(reader)
                7 ->
                    ifrCapability =
                        booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'ifrCapability' was null at ${reader.path}",
                        )
                8 ->
                    longitude =
                        doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'longitude' was null at ${reader.path}",
                        )
                9 ->
                    latitude =
                        doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'latitude' was null at ${reader.path}",
                        )
                // longestRunway follows the same rule as elevation: explicit null fails, and a
                // missing key takes the constructor default.
                10 ->
                    longestRunway =
                        intAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'longestRunway' was null at ${reader.path}",
                        )
                11 ->
                    magneticVariation =
                        doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'magneticVariation' was null at ${reader.path}",
                        )
                12 ->
                    name =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'name' was null at ${reader.path}",
                        )
                13 ->
                    publicMilitaryIndicator =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'publicMilitaryIndicator' was null at ${reader.path}",
                        )
                14 ->
                    servingCity =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'servingCity' was null at ${reader.path}",
                        )
                15 -> stateName = nullableStringAdapter.fromJson(reader)
                16 ->
                    timeZone =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'timeZone' was null at ${reader.path}",
                        )
                17 -> selectedRunway = nullableStringAdapter.fromJson(reader)
                18 -> presentationText = nullableStringAdapter.fromJson(reader)
                19 -> charts = nullableIntAdapter.fromJson(reader)
                20 -> runways = nullableListOfStringAdapter.fromJson(reader)
                // type rejects an explicit null, but a missing key leaves the value that Airport
                // already holds.
                21 ->
                    type =
                        stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'type' was null at ${reader.path}",
                        )
                -1 -> {
                    // selectName returned -1, so the unknown name and its entire value are
                    // discarded and unknown keys do not cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object is closed before any required-property check runs, so the path in those
        // errors points past the object's fields.
        reader.endObject()
        // First instance supplies the constructor defaults for values absent from the JSON.
        var result = Airport(
            countryCode =
                countryCode ?: throw JsonDataException(
                    "Required property 'countryCode' missing at ${reader.path}",
                ),
            countryName =
                countryName ?: throw JsonDataException(
                    "Required property 'countryName' missing at ${reader.path}",
                ),
            chartMode = chartMode,
            dayLightIndicator =
                dayLightIndicator ?: throw JsonDataException(
                    "Required property 'dayLightIndicator' missing at ${reader.path}",
                ),
            iata =
                iata ?: throw JsonDataException(
                    "Required property 'iata' missing at ${reader.path}",
                ),
            identifier = identifier,
            ifrCapability =
                ifrCapability ?: throw JsonDataException(
                    "Required property 'ifrCapability' missing at ${reader.path}",
                ),
            longitude =
                longitude ?: throw JsonDataException(
                    "Required property 'longitude' missing at ${reader.path}",
                ),
            latitude =
                latitude ?: throw JsonDataException(
                    "Required property 'latitude' missing at ${reader.path}",
                ),
            magneticVariation =
                magneticVariation ?: throw JsonDataException(
                    "Required property 'magneticVariation' missing at ${reader.path}",
                ),
            name =
                name ?: throw JsonDataException(
                    "Required property 'name' missing at ${reader.path}",
                ),
            publicMilitaryIndicator =
                publicMilitaryIndicator ?: throw JsonDataException(
                    "Required property 'publicMilitaryIndicator' missing at ${reader.path}",
                ),
            servingCity =
                servingCity ?: throw JsonDataException(
                    "Required property 'servingCity' missing at ${reader.path}",
                ),
            stateName = stateName,
            timeZone =
                timeZone ?: throw JsonDataException(
                    "Required property 'timeZone' missing at ${reader.path}",
                ),
            selectedRunway = selectedRunway,
            presentationText = presentationText,
            charts = charts,
            runways = runways,
        )
        // Every non-null local overrides the first instance's value; nulls fall back to it. For
        // example, if the JSON has no "elevation" key, the first call omits elevation and the
        // constructor supplies its default, which is then copied here. With "elevation": 120, the
        // value 120 is used. The required values were already checked by the first call, so they
        // are passed directly.
        result = Airport(
            countryCode = countryCode,
            countryName = countryName,
            chartMode = chartMode ?: result.chartMode,
            dayLightIndicator = dayLightIndicator,
            elevation = elevation ?: result.elevation,
            iata = iata,
            identifier = identifier ?: result.identifier,
            ifrCapability = ifrCapability,
            longitude = longitude,
            latitude = latitude,
            longestRunway = longestRunway ?: result.longestRunway,
            magneticVariation = magneticVariation,
            name = name,
            publicMilitaryIndicator = publicMilitaryIndicator,
            servingCity = servingCity,
            stateName = stateName ?: result.stateName,
            timeZone = timeZone,
            selectedRunway = selectedRunway ?: result.selectedRunway,
            presentationText = presentationText ?: result.presentationText,
            charts = charts ?: result.charts,
            runways = runways ?: result.runways,
        )
        // type is set as a mutable property after construction. When the key was absent, the value
        // on the newly built instance is kept.
        result.type = type ?: result.type
        return result
    }

    override fun toJson(
        writer: JsonWriter,
        value: Airport?,
    ) {
        // This adapter never writes JSON null for the Airport itself; callers must wrap it with
        // nullSafe() to accept null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Each key is written under the same name that fromJson reads, so a written Airport can be
        // parsed back by this adapter. Nullable fields use their nullSafe() adapters, so a null
        // value goes through the writer's own null handling.
        writer.beginObject()
        writer.name("country_code")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("country_name")
        stringAdapter.toJson(writer, value.countryName)
        writer.name("chart_modes")
        nullableIntAdapter.toJson(writer, value.chartMode)
        writer.name("day_light_indicator")
        booleanAdapter.toJson(writer, value.dayLightIndicator)
        writer.name("elevation")
        // elevation and longestRunway are written with the non-null Int adapter, matching
        // fromJson, which rejects an explicit null for them.
        intAdapter.toJson(writer, value.elevation)
        writer.name("iata_code")
        stringAdapter.toJson(writer, value.iata)
        writer.name("icao_code")
        nullableStringAdapter.toJson(writer, value.identifier)
        writer.name("ifr_capability")
        booleanAdapter.toJson(writer, value.ifrCapability)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longest_runway")
        intAdapter.toJson(writer, value.longestRunway)
        writer.name("magnetic_variation")
        doubleAdapter.toJson(writer, value.magneticVariation)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("public_military_indicator")
        stringAdapter.toJson(writer, value.publicMilitaryIndicator)
        writer.name("serving_city")
        stringAdapter.toJson(writer, value.servingCity)
        writer.name("state_name")
        nullableStringAdapter.toJson(writer, value.stateName)
        writer.name("time_zone")
        stringAdapter.toJson(writer, value.timeZone)
        writer.name("selected_runway")
        nullableStringAdapter.toJson(writer, value.selectedRunway)
        writer.name("presentation_text")
        nullableStringAdapter.toJson(writer, value.presentationText)
        writer.name("charts")
        nullableIntAdapter.toJson(writer, value.charts)
        writer.name("runways")
        nullableListOfStringAdapter.toJson(writer, value.runways)
        writer.name("type")
        // type is written with the non-null String adapter, so fromJson will not reject it when it
        // is read back.
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
