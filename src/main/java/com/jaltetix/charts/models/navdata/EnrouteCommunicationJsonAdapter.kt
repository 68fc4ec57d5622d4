/*
 * Converts between a flat JSON object with 28 snake_case keys and an EnrouteCommunication, and
 * both directions require every key. fromJson reads the object once and stores each value in a
 * local variable, matched to its key by index in options. It then checks that all 28 locals were
 * set before it calls the constructor with named arguments. toJson writes the same keys, in the
 * same order, from the object's properties. Both directions share two nonNull delegate adapters
 * that are built once from the Moshi instance: one for the 25 text fields and one for the 3
 * numeric fields.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JSON adapter for EnrouteCommunication
 **/
class EnrouteCommunicationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EnrouteCommunication>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson
     * hard-code those positions, from 0 for fir_rdo_ident to 27 for id. Inserting or reordering a
     * key here therefore means renumbering the branches, or values land in the wrong locals. The
     * spellings must also match the literal keys in toJson, so that what is written can be read
     * back.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "fir_rdo_ident",
        "fir_uir_address",
        "indicator",
        "remote_name",
        "communications_type",
        "comms_frequency",
        "comms_frequency_display",
        "guard_transmit",
        "frequency_units",
        "service_indicator",
        "radar_service",
        "modulation",
        "signal_emission",
        "facility_elevation",
        "h24_indicator",
        "altitude_description",
        "communications_altitude",
        "remote_facility",
        "icao_code",
        "time_code",
        "notam",
        "time_indicator",
        "callsign",
        "cycle_date",
        "magnetic_variation",
        "latitude",
        "longitude",
        "id",
    )
    /**
     * Handles all 25 text fields in both directions, and nonNull makes it reject a JSON null with
     * a JsonDataException. Moshi's string reading also accepts a bare number, so
     * "comms_frequency": 118.3 is stored as the text "118.3".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    /**
     * Handles only magnetic_variation, latitude and longitude. Like the string adapter it rejects
     * JSON null, and it reads either a JSON number or a quoted numeric string, so "-5.2" becomes
     * -5.2.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    /**
     * Reads one object and leaves the reader just past its closing brace. Each local starts as
     * null, which here only marks a key that has not appeared yet.
     */
    override fun fromJson(reader: JsonReader): EnrouteCommunication {
        var firRdoIdent: String? = null
        var firUirAddress: String? = null
        var indicator: String? = null
        var remoteName: String? = null
        var communicationType: String? = null
        var commFrequency: String? = null
        var commFrequencyDisplay: String? = null
        var guardTransmit: String? = null
        var frequencyUnits: String? = null
        var serviceIndicator: String? = null
        var radarService: String? = null
        var modulation: String? = null
        var signalEmission: String? = null
        var facilityElevation: String? = null
        var h24Indicator: String? = null
        var altitudeDescription: String? = null
        var communicationAltitude: String? = null
        var remoteFacility: String? = null
        var icaoCode: String? = null
        var timeCode: String? = null
        var notam: String? = null
        var timeIndicator: String? = null
        var callsign: String? = null
        var cycleDate: String? = null
        var magneticVariation: Double? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var id: String? = null
        // beginObject throws if the next token is not an object, such as an array or a JSON null,
        // so parsing of fields starts only on a real object.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName compares the next key against options and returns its index, or -1 for
            // any key not in the list. If a key appears twice, the later value silently overwrites
            // the earlier one.
            when (reader.selectName(options)) {
                // reader.path in the messages gives the location in the document where reading
                // failed, so an error inside a large array can be traced to its entry.
                0 -> firRdoIdent = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'firRdoIdent' was null at ${reader.path}")
                1 -> firUirAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'firUirAddress' was null at ${reader.path}")
                2 -> indicator = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'indicator' was null at ${reader.path}")
                3 -> remoteName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'remoteName' was null at ${reader.path}")
                4 -> communicationType = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'communicationType' was null at ${reader.path}")
                5 -> commFrequency = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'commFrequency' was null at ${reader.path}")
                6 -> commFrequencyDisplay = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'commFrequencyDisplay' was null at ${reader.path}")
                7 -> guardTransmit = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'guardTransmit' was null at ${reader.path}")
                8 -> frequencyUnits = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'frequencyUnits' was null at ${reader.path}")
                9 -> serviceIndicator = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'serviceIndicator' was null at ${reader.path}")
                10 -> radarService = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'radarService' was null at ${reader.path}")
                11 -> modulation = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'modulation' was null at ${reader.path}")
                12 -> signalEmission = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'signalEmission' was null at ${reader.path}")
                13 -> facilityElevation = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'facilityElevation' was null at ${reader.path}")
                14 -> h24Indicator = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'h24Indicator' was null at ${reader.path}")
                15 -> altitudeDescription = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'altitudeDescription' was null at ${reader.path}")
                16 -> communicationAltitude = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'communicationAltitude' was null at ${reader.path}")
                17 -> remoteFacility = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'remoteFacility' was null at ${reader.path}")
                18 -> icaoCode = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'icaoCode' was null at ${reader.path}")
                19 -> timeCode = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'timeCode' was null at ${reader.path}")
                20 -> notam = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'notam' was null at ${reader.path}")
                21 -> timeIndicator = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'timeIndicator' was null at ${reader.path}")
                22 -> callsign = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'callsign' was null at ${reader.path}")
                23 -> cycleDate = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'cycleDate' was null at ${reader.path}")
                // The three numeric keys go through doubleAdapter, so a non-numeric string such as
                // "E5" fails here with a JsonDataException instead of being stored as text.
                24 -> magneticVariation = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'magneticVariation' was null at ${reader.path}")
                25 -> latitude = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'latitude' was null at ${reader.path}")
                26 -> longitude = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'longitude' was null at ${reader.path}")
                27 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}")
                -1 -> {
                    // On -1, selectName has not consumed the name, so the name must be skipped
                    // before skipValue discards the value, including any nested object or array.
                    // Unknown keys are therefore ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The required-key checks run only after the whole object is consumed. A bad value
        // anywhere in the object is therefore reported before a missing key.
        reader.endObject()
        // The checks run in options order and stop at the first absent key, so an object missing
        // both indicator and id reports only indicator. The message names the Kotlin property, for
        // example communicationType rather than communications_type.
        if (firRdoIdent == null) throw JsonDataException("Required property 'firRdoIdent' missing at ${reader.path}")
        if (firUirAddress == null) throw JsonDataException("Required property 'firUirAddress' missing at ${reader.path}")
        if (indicator == null) throw JsonDataException("Required property 'indicator' missing at ${reader.path}")
        if (remoteName == null) throw JsonDataException("Required property 'remoteName' missing at ${reader.path}")
        if (communicationType == null) throw JsonDataException("Required property 'communicationType' missing at ${reader.path}")
        if (commFrequency == null) throw JsonDataException("Required property 'commFrequency' missing at ${reader.path}")
        if (commFrequencyDisplay == null) throw JsonDataException("Required property 'commFrequencyDisplay' missing at " +
            reader.path)
        if (guardTransmit == null) throw JsonDataException("Required property 'guardTransmit' missing at ${reader.path}")
        if (frequencyUnits == null) throw JsonDataException("Required property 'frequencyUnits' missing at ${reader.path}")
        if (serviceIndicator == null) throw JsonDataException("Required property 'serviceIndicator' missing at ${reader.path}")
        if (radarService == null) throw JsonDataException("Required property 'radarService' missing at ${reader.path}")
        if (modulation == null) throw JsonDataException("Required property 'modulation' missing at ${reader.path}")
        if (signalEmission == null) throw JsonDataException("Required property 'signalEmission' missing at ${reader.path}")
        if (facilityElevation == null) throw JsonDataException("Required property 'facilityElevation' missing at ${reader.path}")
        if (h24Indicator == null) throw JsonDataException("Required property 'h24Indicator' missing at ${reader.path}")
        if (altitudeDescription == null) throw JsonDataException("Required property 'altitudeDescription' missing at ${reader.path}")
        if (communicationAltitude == null) throw JsonDataException("Required property 'communicationAltitude' missing at " +
            reader.path)
        if (remoteFacility == null) throw JsonDataException("Required property 'remoteFacility' missing at ${reader.path}")
        if (icaoCode == null) throw JsonDataException("Required property 'icaoCode' missing at ${reader.path}")
        if (timeCode == null) throw JsonDataException("Required property 'timeCode' missing at ${reader.path}")
        if (notam == null) throw JsonDataException("Required property 'notam' missing at ${reader.path}")
        if (timeIndicator == null) throw JsonDataException("Required property 'timeIndicator' missing at ${reader.path}")
        if (callsign == null) throw JsonDataException("Required property 'callsign' missing at ${reader.path}")
        if (cycleDate == null) throw JsonDataException("Required property 'cycleDate' missing at ${reader.path}")
        // The doubles have no fallback value either, so a zero must be present in the JSON. An
        // absent magnetic_variation fails here just like an absent text key.
        if (magneticVariation == null) throw JsonDataException("Required property 'magneticVariation' missing at ${reader.path}")
        if (latitude == null) throw JsonDataException("Required property 'latitude' missing at ${reader.path}")
        if (longitude == null) throw JsonDataException("Required property 'longitude' missing at ${reader.path}")
        if (id == null) throw JsonDataException("Required property 'id' missing at ${reader.path}")
        // Every local has passed its null check by now, so each !! succeeds. Named arguments keep
        // the mapping independent of the constructor's parameter order.
        return EnrouteCommunication(
            firRdoIdent = firRdoIdent!!,
            firUirAddress = firUirAddress!!,
            indicator = indicator!!,
            remoteName = remoteName!!,
            communicationType = communicationType!!,
            commFrequency = commFrequency!!,
            commFrequencyDisplay = commFrequencyDisplay!!,
            guardTransmit = guardTransmit!!,
            frequencyUnits = frequencyUnits!!,
            serviceIndicator = serviceIndicator!!,
            radarService = radarService!!,
            modulation = modulation!!,
            signalEmission = signalEmission!!,
            facilityElevation = facilityElevation!!,
            h24Indicator = h24Indicator!!,
            altitudeDescription = altitudeDescription!!,
            communicationAltitude = communicationAltitude!!,
            remoteFacility = remoteFacility!!,
            icaoCode = icaoCode!!,
            timeCode = timeCode!!,
            notam = notam!!,
            timeIndicator = timeIndicator!!,
            callsign = callsign!!,
            cycleDate = cycleDate!!,
            magneticVariation = magneticVariation!!,
            latitude = latitude!!,
            longitude = longitude!!,
            id = id!!
        )
    }

    /**
     * Writes all 28 keys in options order, so output from this method, read back through fromJson,
     * passes every required-key check.
     */
    override fun toJson(writer: JsonWriter, value: EnrouteCommunication?) {
        // Only a nullSafe wrapper around this adapter can write a JSON null. Called directly with
        // null, this method throws before writing any output.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // These key literals repeat the ones in options instead of reading from it. If one is
        // renamed in only one place, fromJson skips the written key as unknown and then fails the
        // required-key check for it.
        writer.name("fir_rdo_ident")
        stringAdapter.toJson(writer, value.firRdoIdent)
        writer.name("fir_uir_address")
        stringAdapter.toJson(writer, value.firUirAddress)
        writer.name("indicator")
        stringAdapter.toJson(writer, value.indicator)
        writer.name("remote_name")
        stringAdapter.toJson(writer, value.remoteName)
        writer.name("communications_type")
        stringAdapter.toJson(writer, value.communicationType)
        writer.name("comms_frequency")
        stringAdapter.toJson(writer, value.commFrequency)
        writer.name("comms_frequency_display")
        stringAdapter.toJson(writer, value.commFrequencyDisplay)
        writer.name("guard_transmit")
        stringAdapter.toJson(writer, value.guardTransmit)
        writer.name("frequency_units")
        stringAdapter.toJson(writer, value.frequencyUnits)
        writer.name("service_indicator")
        stringAdapter.toJson(writer, value.serviceIndicator)
        writer.name("radar_service")
        stringAdapter.toJson(writer, value.radarService)
        writer.name("modulation")
        stringAdapter.toJson(writer, value.modulation)
        writer.name("signal_emission")
        stringAdapter.toJson(writer, value.signalEmission)
        writer.name("facility_elevation")
        stringAdapter.toJson(writer, value.facilityElevation)
        writer.name("h24_indicator")
        stringAdapter.toJson(writer, value.h24Indicator)
        writer.name("altitude_description")
        stringAdapter.toJson(writer, value.altitudeDescription)
        writer.name("communications_altitude")
        stringAdapter.toJson(writer, value.communicationAltitude)
        writer.name("remote_facility")
        stringAdapter.toJson(writer, value.remoteFacility)
        writer.name("icao_code")
        stringAdapter.toJson(writer, value.icaoCode)
        writer.name("time_code")
        stringAdapter.toJson(writer, value.timeCode)
        writer.name("notam")
        stringAdapter.toJson(writer, value.notam)
        writer.name("time_indicator")
        stringAdapter.toJson(writer, value.timeIndicator)
        writer.name("callsign")
        stringAdapter.toJson(writer, value.callsign)
        writer.name("cycle_date")
        stringAdapter.toJson(writer, value.cycleDate)
        // JsonWriter rejects NaN and infinite doubles unless it is lenient, so a NaN latitude or
        // magnetic variation makes the write throw partway through the object.
        writer.name("magnetic_variation")
        doubleAdapter.toJson(writer, value.magneticVariation)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    /**
     * Produces the text GeneratedJsonAdapter(EnrouteCommunication). The 51 is only the builder's
     * initial capacity and does not limit the text.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(")
        append("EnrouteCommunication")
        append(')')
    }
}
