/*
 * Converts ChartAirport objects to and from JSON objects with snake_case keys using Moshi. The
 * Moshi instance passed to the constructor builds a small set of typed adapters once, and both
 * directions reuse them on every call. fromJson walks the object a single time, matching each key
 * by its position in options and reading its value into a local. It then builds ChartAirport,
 * taking a default from a freshly constructed instance for each key that never appeared. toJson
 * writes the same key names in the same order, so its output can be read back through fromJson.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** ATTENTION: This class was auto-generated! **/
class ChartAirportJsonAdapter(moshi: Moshi) : JsonAdapter<ChartAirport>() {
    /**
     * Key names in index order: selectName returns a key's position in this list, so each numbered
     * when branch below must match that position. For example, "elevation" is index 9 and fills
     * airportElevation, and "name" is index 10 and fills airportName. Inserting a key here shifts
     * every later index and would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icao_airport_identifier", "chart_modes",
            "country_name", "iata_airport_designator", "revision_date", "longest_runway", "longitude",
            "latitude", "magnetic_variation", "elevation", "name", "city", "state_province_code",
            "state_province_name", "country_code", "landing_fee", "jet_starting_unit",
            "precision_airport", "beacon", "customs", "airport_type", "time_zone", "icao_code",
            "daylight_savings", "datum_code", "fuel_types", "oxygen", "repairs", "password")
    /**
     * Turns a JSON null into a Kotlin null instead of failing, and serves every nullable String
     * field in both directions.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()
    /**
     * nonNull makes a JSON null fail with JsonDataException, so Int fields never take null from
     * input; chartMode, longestRunway and airportElevation all share this adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()
    /**
     * Serves longitude and latitude; a JSON null for either key fails in the same way.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()
    /**
     * Serves only magneticVariation.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java).nonNull()
    /**
     * Serves the five facility flags and daylightSavings; none of them accepts a JSON null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()
    /**
     * Built from the parameterized List<String> type so the element type is known, and serves
     * fuelTypes, oxygen and repairs; a whole list may be JSON null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java)).nullSafe()

    /**
     * Reads one JSON object and returns a ChartAirport. If a key appears twice, its last value
     * wins, since each branch simply overwrites its local.
     */
    override fun fromJson(reader: JsonReader): ChartAirport {
        var icaoAirportIdentifier: String? = null
        // Nullable fields pair their value with a Set flag, because null alone cannot tell an
        // explicit JSON null apart from a missing key. Non-null fields need no flag, since their
        // local stays null only when the key never appeared.
        var icaoAirportIdentifierSet = false
        var chartMode: Int? = null
        var countryName: String? = null
        var countryNameSet = false
        var iataAirportDesignator: String? = null
        var iataAirportDesignatorSet = false
        var revisionDate: String? = null
        var revisionDateSet = false
        var longestRunway: Int? = null
        var longitude: Double? = null
        var latitude: Double? = null
        var magneticVariation: Float? = null
        var airportElevation: Int? = null
        var airportName: String? = null
        var airportNameSet = false
        var city: String? = null
        var citySet = false
        var stateProvinceCode: String? = null
        var stateProvinceCodeSet = false
        var stateProvinceName: String? = null
        var stateProvinceNameSet = false
        var countryCode: String? = null
        var countryCodeSet = false
        var landingFee: Boolean? = null
        var jetStartingUnit: Boolean? = null
        var precisionAirport: Boolean? = null
        var beacon: Boolean? = null
        var customs: Boolean? = null
        var airportType: String? = null
        var airportTypeSet = false
        var timeZone: String? = null
        var timeZoneSet = false
        var icaoCode: String? = null
        var icaoCodeSet = false
        var daylightSavings: Boolean? = null
        var datumCode: String? = null
        var datumCodeSet = false
        var fuelTypes: List<String>? = null
        var fuelTypesSet = false
        var oxygen: List<String>? = null
        var oxygenSet = false
        var repairs: List<String>? = null
        var repairsSet = false
        var password: String? = null
        var passwordSet = false
        // The reader must be positioned at the start of an object, or this call throws.
        reader.beginObject()
        while (reader.hasNext()) {
            // On a match selectName consumes the name; on no match it returns -1 and leaves the
            // name unread.
            when (reader.selectName(options)) {
                0 -> {
                    // icaoAirportIdentifier
                    icaoAirportIdentifier = nullableStringAdapter.fromJson(reader)
                    // The flag is set even when the value read is null, so
                    // {"icao_airport_identifier": null} replaces the default with null.
                    icaoAirportIdentifierSet = true
                }
                // A JSON null here raises JsonDataException carrying the reader path, for example
                // "$.chart_modes". Such input fails outright instead of falling back to the
                // default.
                1 -> {
                    // chartMode
                    chartMode = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'chartMode' was null at ${reader.path}")
                }
                2 -> {
                    // countryName
                    countryName = nullableStringAdapter.fromJson(reader)
                    countryNameSet = true
                }
                3 -> {
                    // iataAirportDesignator
                    iataAirportDesignator = nullableStringAdapter.fromJson(reader)
                    iataAirportDesignatorSet = true
                }
                4 -> {
                    // revisionDate
                    revisionDate = nullableStringAdapter.fromJson(reader)
                    revisionDateSet = true
                }
                5 -> {
                    // longestRunway
                    longestRunway = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'longestRunway' was null at ${reader.path}")
                }
                // Numbers are read through Moshi's Double adapter, so an integer such as 12
                // becomes 12.0.
                6 -> {
                    // longitude
                    longitude = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
                }
                7 -> {
                    // latitude
                    latitude = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
                }
                8 -> {
                    // magneticVariation
                    magneticVariation = floatAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'magneticVariation' was null at ${reader.path}")
                }
                9 -> {
                    // airportElevation
                    airportElevation = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'airportElevation' was null at ${reader.path}")
                }
                10 -> {
                    // airportName
                    airportName = nullableStringAdapter.fromJson(reader)
                    airportNameSet = true
                }
                11 -> {
                    // city
                    city = nullableStringAdapter.fromJson(reader)
                    citySet = true
                }
                12 -> {
                    // stateProvinceCode
                    stateProvinceCode = nullableStringAdapter.fromJson(reader)
                    stateProvinceCodeSet = true
                }
                13 -> {
                    // stateProvinceName
                    stateProvinceName = nullableStringAdapter.fromJson(reader)
                    stateProvinceNameSet = true
                }
                14 -> {
                    // countryCode
                    countryCode = nullableStringAdapter.fromJson(reader)
                    countryCodeSet = true
                }
                // Each of the Boolean keys that follow rejects a JSON null rather than treating it
                // as false.
                15 -> {
                    // landingFee
                    landingFee = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'landingFee' was null at ${reader.path}")
                }
                16 -> {
                    // jetStartingUnit
                    jetStartingUnit = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'jetStartingUnit' was null at ${reader.path}")
                }
                17 -> {
                    // precisionAirport
                    precisionAirport = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'precisionAirport' was null at ${reader.path}")
                }
                18 -> {
                    // beacon
                    beacon = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'beacon' was null at ${reader.path}")
                }
                19 -> {
                    // customs
                    customs = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'customs' was null at ${reader.path}")
                }
                20 -> {
                    // airportType
                    airportType = nullableStringAdapter.fromJson(reader)
                    airportTypeSet = true
                }
                21 -> {
                    // timeZone
                    timeZone = nullableStringAdapter.fromJson(reader)
                    timeZoneSet = true
                }
                22 -> {
                    // icaoCode
                    icaoCode = nullableStringAdapter.fromJson(reader)
                    icaoCodeSet = true
                }
                23 -> {
                    // daylightSavings
                    daylightSavings = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'daylightSavings' was null at ${reader.path}")
                }
                24 -> {
                    // datumCode
                    datumCode = nullableStringAdapter.fromJson(reader)
                    datumCodeSet = true
                }
                // The list is kept as the list adapter returns it, and an explicit null list stays
                // null through fuelTypesSet.
                25 -> {
                    // fuelTypes
                    fuelTypes = nullableListOfStringAdapter.fromJson(reader)
                    fuelTypesSet = true
                }
                26 -> {
                    // oxygen
                    oxygen = nullableListOfStringAdapter.fromJson(reader)
                    oxygenSet = true
                }
                27 -> {
                    // repairs
                    repairs = nullableListOfStringAdapter.fromJson(reader)
                    repairsSet = true
                }
                28 -> {
                    // password
                    password = nullableStringAdapter.fromJson(reader)
                    passwordSet = true
                }
                -1 -> {
                    // Unknown name
                    reader.skipName()
                    // Both calls are needed. selectName did not consume the unmatched name, and
                    // skipping its value lets the reader move on to the next key, so unknown keys
                    // are ignored.
                    reader.skipValue()
                }
            }
        }
        // Closes the object; this throws if the loop stopped before the end of the object.
        reader.endObject()
        // Built only to supply defaults for keys missing from the input, so ChartAirport must be
        // constructible with no arguments.
        val tmpObj = ChartAirport()
        // The arguments are positional, so their order must match the ChartAirport constructor
        // exactly. For example, {"city": null} yields a null city, while input with no "city" key
        // yields tmpObj.city.
        return ChartAirport(
                if (icaoAirportIdentifierSet) icaoAirportIdentifier else tmpObj.icaoAirportIdentifier,
                chartMode ?: tmpObj.chartMode,
                if (countryNameSet) countryName else tmpObj.countryName,
                if (iataAirportDesignatorSet) iataAirportDesignator else tmpObj.iataAirportDesignator,
                if (revisionDateSet) revisionDate else tmpObj.revisionDate,
                longestRunway ?: tmpObj.longestRunway,
                longitude ?: tmpObj.longitude,
                latitude ?: tmpObj.latitude,
                magneticVariation ?: tmpObj.magneticVariation,
                airportElevation ?: tmpObj.airportElevation,
                if (airportNameSet) airportName else tmpObj.airportName,
                if (citySet) city else tmpObj.city,
                if (stateProvinceCodeSet) stateProvinceCode else tmpObj.stateProvinceCode,
                if (stateProvinceNameSet) stateProvinceName else tmpObj.stateProvinceName,
                if (countryCodeSet) countryCode else tmpObj.countryCode,
                landingFee ?: tmpObj.landingFee,
                jetStartingUnit ?: tmpObj.jetStartingUnit,
                precisionAirport ?: tmpObj.precisionAirport,
                beacon ?: tmpObj.beacon,
                customs ?: tmpObj.customs,
                if (airportTypeSet) airportType else tmpObj.airportType,
                if (timeZoneSet) timeZone else tmpObj.timeZone,
                if (icaoCodeSet) icaoCode else tmpObj.icaoCode,
                daylightSavings ?: tmpObj.daylightSavings,
                if (datumCodeSet) datumCode else tmpObj.datumCode,
                if (fuelTypesSet) fuelTypes else tmpObj.fuelTypes,
                if (oxygenSet) oxygen else tmpObj.oxygen,
                if (repairsSet) repairs else tmpObj.repairs,
                if (passwordSet) password else tmpObj.password
        )
    }

    /**
     * Writes all 29 keys in the order of options, using the same names that fromJson reads, so the
     * output reads back through fromJson.
     */
    override fun toJson(writer: JsonWriter, value: ChartAirport?) {
        if (value == null) {
            // Callers that need a JSON null output wrap this adapter with nullSafe(), as the
            // message says.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name below must be followed by exactly one value, or the writer's state goes out
        // of step.
        writer.beginObject()
        writer.name("icao_airport_identifier")
        // Moshi's JsonWriter drops a name whose value is null unless serializeNulls is on. In that
        // case fromJson later sees the key as absent and uses the default, which may not be null.
        nullableStringAdapter.toJson(writer, value.icaoAirportIdentifier)
        writer.name("chart_modes")
        // Primitive fields always hold a value, so the nonNull adapters never meet null here.
        intAdapter.toJson(writer, value.chartMode)
        writer.name("country_name")
        nullableStringAdapter.toJson(writer, value.countryName)
        writer.name("iata_airport_designator")
        nullableStringAdapter.toJson(writer, value.iataAirportDesignator)
        writer.name("revision_date")
        nullableStringAdapter.toJson(writer, value.revisionDate)
        writer.name("longest_runway")
        intAdapter.toJson(writer, value.longestRunway)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("magnetic_variation")
        floatAdapter.toJson(writer, value.magneticVariation)
        writer.name("elevation")
        intAdapter.toJson(writer, value.airportElevation)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.airportName)
        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)
        writer.name("state_province_code")
        nullableStringAdapter.toJson(writer, value.stateProvinceCode)
        writer.name("state_province_name")
        nullableStringAdapter.toJson(writer, value.stateProvinceName)
        writer.name("country_code")
        nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("landing_fee")
        booleanAdapter.toJson(writer, value.landingFee)
        writer.name("jet_starting_unit")
        booleanAdapter.toJson(writer, value.jetStartingUnit)
        writer.name("precision_airport")
        booleanAdapter.toJson(writer, value.precisionAirport)
        writer.name("beacon")
        booleanAdapter.toJson(writer, value.beacon)
        writer.name("customs")
        booleanAdapter.toJson(writer, value.customs)
        writer.name("airport_type")
        nullableStringAdapter.toJson(writer, value.airportType)
        writer.name("time_zone")
        nullableStringAdapter.toJson(writer, value.timeZone)
        writer.name("icao_code")
        nullableStringAdapter.toJson(writer, value.icaoCode)
        writer.name("daylight_savings")
        booleanAdapter.toJson(writer, value.daylightSavings)
        writer.name("datum_code")
        nullableStringAdapter.toJson(writer, value.datumCode)
        writer.name("fuel_types")
        // Null lists follow the same serializeNulls rule as null strings.
        nullableListOfStringAdapter.toJson(writer, value.fuelTypes)
        writer.name("oxygen")
        nullableListOfStringAdapter.toJson(writer, value.oxygen)
        writer.name("repairs")
        nullableListOfStringAdapter.toJson(writer, value.repairs)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        // Balances beginObject; if it is left out, the writer's document stays unfinished.
        writer.endObject()
    }

    /**
     * This label is what Moshi shows when it prints or reports this adapter.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(ChartAirport)"
    }
}
