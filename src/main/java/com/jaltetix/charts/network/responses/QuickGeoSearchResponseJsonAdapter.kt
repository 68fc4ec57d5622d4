/*
 * Converts QuickGeoSearchResponse to and from JSON with Moshi, without reflection. The constructor
 * builds one key table and nine list adapters, one per element type, from the Moshi instance
 * passed in, so each element type must already be resolvable there. fromJson walks the object's
 * keys once and routes each known key by its index to the matching list adapter. It builds the
 * response only after the object closes, failing if any list was null or absent. toJson writes the
 * same nine keys back in a fixed order through the same adapters.
 */
package com.jaltetix.charts.network.responses

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.AirwaySegment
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

class QuickGeoSearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<QuickGeoSearchResponse>() {
    /**
     * Key table for selectName; each name's position here is the index matched in fromJson's when,
     * so reordering these strings without renumbering the branches would put lists into the wrong
     * fields.
     */
    private val options: JsonReader.Options

    private val listOfAirportAdapter: JsonAdapter<List<Airport>>

    private val listOfAirwaySegmentAdapter: JsonAdapter<List<AirwaySegment>>

    private val listOfHoldingPatternAdapter: JsonAdapter<List<HoldingPattern>>

    private val listOfFlightInformationRegionAdapter: JsonAdapter<List<FlightInformationRegion>>

    private val listOfControlledAirspaceAdapter: JsonAdapter<List<ControlledAirspace>>

    private val listOfRestrictiveAirspaceAdapter: JsonAdapter<List<RestrictiveAirspace>>

    private val listOfVhfNavaidAdapter: JsonAdapter<List<VhfNavaid>>

    private val listOfNdbNavaidAdapter: JsonAdapter<List<NdbNavaid>>

    private val listOfWaypointAdapter: JsonAdapter<List<Waypoint>>

    init {
        options = JsonReader.Options.of("airports", "airway_segments", "holding_patterns",
            "flight_information_regions", "controlled_airspaces",
            "restrictive_airspaces", "vhf_navaids", "ndb_navaids", "waypoints")
        // nonNull() makes a JSON null under the key fail with a JsonDataException instead of
        // returning null; Types.newParameterizedType gives Moshi the full List<Airport> type,
        // which a bare List::class cannot carry.
        listOfAirportAdapter = moshi.adapter<List<Airport>>(Types.newParameterizedType(List::class.java, Airport::class.java)).nonNull()
        listOfAirwaySegmentAdapter = moshi.adapter<List<AirwaySegment>>(Types.newParameterizedType(List::class.java, AirwaySegment::class.java)).nonNull()
        listOfHoldingPatternAdapter = moshi.adapter<List<HoldingPattern>>(Types.newParameterizedType(List::class.java, HoldingPattern::class.java)).nonNull()
        listOfFlightInformationRegionAdapter = moshi.adapter<List<FlightInformationRegion>>(Types.newParameterizedType(List::class.java, FlightInformationRegion::class.java)).nonNull()
        listOfControlledAirspaceAdapter = moshi.adapter<List<ControlledAirspace>>(Types.newParameterizedType(List::class.java, ControlledAirspace::class.java)).nonNull()
        listOfRestrictiveAirspaceAdapter = moshi.adapter<List<RestrictiveAirspace>>(Types.newParameterizedType(List::class.java, RestrictiveAirspace::class.java)).nonNull()
        listOfVhfNavaidAdapter = moshi.adapter<List<VhfNavaid>>(Types.newParameterizedType(List::class.java, VhfNavaid::class.java)).nonNull()
        listOfNdbNavaidAdapter = moshi.adapter<List<NdbNavaid>>(Types.newParameterizedType(List::class.java, NdbNavaid::class.java)).nonNull()
        listOfWaypointAdapter = moshi.adapter<List<Waypoint>>(Types.newParameterizedType(List::class.java, Waypoint::class.java)).nonNull()
    }

    /**
     * Reads one JSON object in a single pass and keeps each list in a nullable local until the
     * end, because keys may arrive in any order; for example {"waypoints":[],"airports":[],...}
     * fills waypoints first and airports second.
     */
    override fun fromJson(reader: JsonReader): QuickGeoSearchResponse {
        var airports: List<Airport>? = null
        var airwaySegments: List<AirwaySegment>? = null
        var holdingPatterns: List<HoldingPattern>? = null
        var flightInformationRegions: List<FlightInformationRegion>? = null
        var controlledAirspaces: List<ControlledAirspace>? = null
        var restrictiveAirspaces: List<RestrictiveAirspace>? = null
        var vhfNavaids: List<VhfNavaid>? = null
        var ndbNavaids: List<NdbNavaid>? = null
        var waypoints: List<Waypoint>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the name is not one of the
            // nine; if a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName consumes it before
                    // skipValue discards the value, including any nested arrays or objects under
                    // it.
                    reader.skipValue()
                }
                // Each branch hands the reader, positioned at the value, to the list adapter,
                // which consumes the whole array; an empty array is accepted and yields an empty
                // list.
                0 -> airports = listOfAirportAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'airports' was null at " + reader.path)
                1 -> airwaySegments = listOfAirwaySegmentAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'airwaySegments' was null at " + reader.path)
                2 -> holdingPatterns = listOfHoldingPatternAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'holdingPatterns' was null at " + reader.path)
                3 -> flightInformationRegions = listOfFlightInformationRegionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'flightInformationRegions' was null at " + reader.path)
                4 -> controlledAirspaces = listOfControlledAirspaceAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'controlledAirspaces' was null at " + reader.path)
                5 -> restrictiveAirspaces = listOfRestrictiveAirspaceAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'restrictiveAirspaces' was null at " + reader.path)
                6 -> vhfNavaids = listOfVhfNavaidAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'vhfNavaids' was null at " + reader.path)
                7 -> ndbNavaids = listOfNdbNavaidAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'ndbNavaids' was null at " + reader.path)
                8 -> waypoints = listOfWaypointAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'waypoints' was null at " + reader.path)
            }
        }
        // The object is closed before the checks below, so a missing key is reported only after
        // every present key was read, and reader.path in those messages reflects the position
        // after the object.
        reader.endObject()
        // A key absent from the input leaves its local null, and the first absent one in this
        // argument order throws; e.g. input with every key but ndb_navaids fails with "Required
        // property 'ndbNavaids' missing".
        return QuickGeoSearchResponse(
            airports = airports ?: throw JsonDataException("Required property 'airports' missing at " + reader.path),
            airwaySegments = airwaySegments ?: throw JsonDataException("Required property 'airwaySegments' missing at " + reader.path),
            holdingPatterns = holdingPatterns ?: throw JsonDataException("Required property 'holdingPatterns' missing at " + reader.path),
            flightInformationRegions = flightInformationRegions ?: throw JsonDataException("Required property 'flightInformationRegions' missing at " + reader.path),
            controlledAirspaces = controlledAirspaces ?: throw JsonDataException("Required property 'controlledAirspaces' missing at " + reader.path),
            restrictiveAirspaces = restrictiveAirspaces ?: throw JsonDataException("Required property 'restrictiveAirspaces' missing at " + reader.path),
            vhfNavaids = vhfNavaids ?: throw JsonDataException("Required property 'vhfNavaids' missing at " + reader.path),
            ndbNavaids = ndbNavaids ?: throw JsonDataException("Required property 'ndbNavaids' missing at " + reader.path),
            waypoints = waypoints ?: throw JsonDataException("Required property 'waypoints' missing at " + reader.path)
        )
    }

    /**
     * Writes all nine lists under their snake_case keys in a fixed order, whatever order they were
     * read in, so a round trip keeps the same keys but may reorder them.
     */
    override fun toJson(writer: JsonWriter, value: QuickGeoSearchResponse?) {
        if (value == null) {
            // A null response cannot be written as JSON null here; callers that need that must use
            // this adapter's nullSafe() wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("airports")
        listOfAirportAdapter.toJson(writer, value.airports)
        writer.name("airway_segments")
        listOfAirwaySegmentAdapter.toJson(writer, value.airwaySegments)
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
        listOfWaypointAdapter.toJson(writer, value.waypoints)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, for logs and debugging; 48 only presizes the
     * StringBuilder and does not limit the length.
     */
    override fun toString(): String {
        return buildString(48) {
            append("GeneratedJsonAdapter(")
            append("QuickGeoSearchResponse")
            append(')')
        }
    }
}
