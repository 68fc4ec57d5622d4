/*
 * Converts SuperSearchResponse to and from JSON using Moshi's streaming reader and writer. The
 * constructor asks the given Moshi instance for one null-rejecting list adapter per property, and
 * a prebuilt options table matches incoming keys by index. fromJson accepts keys in any order,
 * stores each in a nullable local and skips unknown keys. It builds the response only if all nine
 * lists were seen. toJson writes all nine keys in a fixed order, with the same names the reader
 * expects, so its output reads back through fromJson.
 */
package com.jaltetix.charts.network.responses

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SuperSearchResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SuperSearchResponse>() {
    /**
     * The position of each name here is the index selectName returns for it, so this order must
     * match branches 0 to 8 in fromJson. Any key not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("airports",
        "airways", "holding_patterns", "flight_information_regions", "controlled_airspaces",
        "restrictive_airspaces", "vhf_navaids", "ndb_navaids", "waypoints")

    /**
     * nonNull() makes the list adapter throw JsonDataException when it reads a JSON null or is
     * asked to write a null list. The elements are parsed by whatever adapter the Moshi instance
     * supplies for Airport.
     */
    private val listOfAirportAdapter: JsonAdapter<List<Airport>> =
        moshi.adapter<List<Airport>>(Types.newParameterizedType(List::class.java, Airport::class.java)).nonNull()

    private val listOfAirwayAdapter: JsonAdapter<List<Airway>> =
        moshi.adapter<List<Airway>>(Types.newParameterizedType(List::class.java, Airway::class.java)).nonNull()

    private val listOfHoldingPatternAdapter: JsonAdapter<List<HoldingPattern>> =
        moshi.adapter<List<HoldingPattern>>(Types.newParameterizedType(List::class.java, HoldingPattern::class.java)).nonNull()

    private val listOfFlightInformationRegionAdapter: JsonAdapter<List<FlightInformationRegion>> =
        moshi.adapter<List<FlightInformationRegion>>(Types.newParameterizedType(List::class.java, FlightInformationRegion::class.java)).nonNull()

    private val listOfControlledAirspaceAdapter: JsonAdapter<List<ControlledAirspace>> =
        moshi.adapter<List<ControlledAirspace>>(Types.newParameterizedType(List::class.java, ControlledAirspace::class.java)).nonNull()

    private val listOfRestrictiveAirspaceAdapter: JsonAdapter<List<RestrictiveAirspace>> =
        moshi.adapter<List<RestrictiveAirspace>>(Types.newParameterizedType(List::class.java, RestrictiveAirspace::class.java)).nonNull()

    private val listOfVhfNavaidAdapter: JsonAdapter<List<VhfNavaid>> =
        moshi.adapter<List<VhfNavaid>>(Types.newParameterizedType(List::class.java, VhfNavaid::class.java)).nonNull()

    private val listOfNdbNavaidAdapter: JsonAdapter<List<NdbNavaid>> =
        moshi.adapter<List<NdbNavaid>>(Types.newParameterizedType(List::class.java, NdbNavaid::class.java)).nonNull()

    /**
     * All nine adapters are resolved once, when this adapter is built, and reused for every read
     * and write.
     */
    private val listOfWaypointAdapter: JsonAdapter<List<Waypoint>> =
        moshi.adapter<List<Waypoint>>(Types.newParameterizedType(List::class.java, Waypoint::class.java)).nonNull()

    override fun fromJson(reader: JsonReader): SuperSearchResponse {
        // Each slot stays null until its key is read, which is how the final step tells a missing
        // key from a present one. If a key appears twice, the later value replaces the earlier
        // one.
        var airports: List<Airport>? = null
        var airways: List<Airway>? = null
        var holdingPatterns: List<HoldingPattern>? = null
        var flightInformationRegions: List<FlightInformationRegion>? = null
        var controlledAirspaces: List<ControlledAirspace>? = null
        var restrictiveAirspaces: List<RestrictiveAirspace>? = null
        var vhfNavaids: List<VhfNavaid>? = null
        var ndbNavaids: List<NdbNavaid>? = null
        var waypoints: List<Waypoint>? = null

        // Throws if the top-level value is not a JSON object, for example an array.
        reader.beginObject()
        while (reader.hasNext()) {
            // On a match, selectName consumes the name and returns its index. On -1 it consumes
            // nothing, which is why the unknown branch must call skipName before skipValue.
            when (reader.selectName(options)) {
                // Example: "airports": [] gives an empty list here. "airports": null raises
                // JsonDataException, and its message carries the reader path.
                0 -> airports = listOfAirportAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'airports' was null at ${reader.path}")
                1 -> airways = listOfAirwayAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'airways' was null at ${reader.path}")
                2 -> holdingPatterns = listOfHoldingPatternAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'holdingPatterns' was null at ${reader.path}")
                3 -> flightInformationRegions = listOfFlightInformationRegionAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'flightInformationRegions' was null at ${reader.path}")
                4 -> controlledAirspaces = listOfControlledAirspaceAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'controlledAirspaces' was null at ${reader.path}")
                5 -> restrictiveAirspaces = listOfRestrictiveAirspaceAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'restrictiveAirspaces' was null at ${reader.path}")
                6 -> vhfNavaids = listOfVhfNavaidAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'vhfNavaids' was null at ${reader.path}")
                7 -> ndbNavaids = listOfNdbNavaidAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'ndbNavaids' was null at ${reader.path}")
                8 -> waypoints = listOfWaypointAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'waypoints' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the whole value, including nested arrays or objects, so keys
                    // outside the options table do not stop parsing.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. This may only happen after the loop has read every
        // name/value pair.
        reader.endObject()
        // The null checks run in constructor-argument order, so when several keys are missing the
        // exception names the first. For example, with both airports and waypoints absent, the
        // error names airports.
        return SuperSearchResponse(
            airports = airports ?: throw JsonDataException("Required property 'airports' missing at ${reader.path}"),
            airways = airways ?: throw JsonDataException("Required property 'airways' missing at ${reader.path}"),
            holdingPatterns = holdingPatterns ?: throw JsonDataException(
                "Required property 'holdingPatterns' missing at ${reader.path}"),
            flightInformationRegions = flightInformationRegions ?: throw JsonDataException(
                "Required property 'flightInformationRegions' missing at ${reader.path}"),
            controlledAirspaces = controlledAirspaces ?: throw JsonDataException(
                "Required property 'controlledAirspaces' missing at ${reader.path}"),
            restrictiveAirspaces = restrictiveAirspaces ?: throw JsonDataException(
                "Required property 'restrictiveAirspaces' missing at ${reader.path}"),
            vhfNavaids = vhfNavaids ?: throw JsonDataException("Required property 'vhfNavaids' missing at ${reader.path}"),
            ndbNavaids = ndbNavaids ?: throw JsonDataException("Required property 'ndbNavaids' missing at ${reader.path}"),
            waypoints = waypoints ?: throw JsonDataException("Required property 'waypoints' missing at ${reader.path}")
        )
    }

    /**
     * The key names are written literally here and must stay in step with the options table, or
     * toJson output would no longer read back through fromJson.
     */
    override fun toJson(writer: JsonWriter, value: SuperSearchResponse?) {
        // Unlike the list adapters' handling of nested nulls, a null response is refused outright.
        // A caller that must write null wraps this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are emitted in declaration order, airports first and waypoints last, whatever
        // order they arrived in when read.
        writer.beginObject()
        writer.name("airports")
        listOfAirportAdapter.toJson(writer, value.airports)
        writer.name("airways")
        listOfAirwayAdapter.toJson(writer, value.airways)
        writer.name("holding_patterns")
        listOfHoldingPatternAdapter.toJson(writer, value.holdingPatterns)
        writer.name("flight_information_regions")
        listOfFlightInformationRegionAdapter.toJson(writer, value.flightInformationRegions)
        writer.name("controlled_airspaces")
        listOfControlledAirspaceAdapter.toJson(writer, value.controlledAirspaces)
        writer.name("restrictive_airspaces")
        listOfRestrictiveAirspaceAdapter.toJson(writer, value.restrictiveAirspaces)
        writer.name("vhf_navaids")
        listOfVhfNavaidAdapter.toJson(writer, value.vhfNavaids)
        writer.name("ndb_navaids")
        listOfNdbNavaidAdapter.toJson(writer, value.ndbNavaids)
        writer.name("waypoints")
        // Each list adapter writes a JSON array, and an empty list becomes [].
        listOfWaypointAdapter.toJson(writer, value.waypoints)
        writer.endObject()
    }

    /**
     * Identifies this adapter by the type it handles when it is printed, for example in debugging
     * output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(SuperSearchResponse)"
}
