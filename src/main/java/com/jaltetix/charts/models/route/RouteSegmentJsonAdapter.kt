/*
 * Reads and writes a RouteSegment as a JSON object with five keys, passing strings, fixes and
 * doubles to Moshi adapters created once per instance. While reading, each field keeps its value
 * plus a flag that records whether its key appeared. The result takes every absent field from a
 * RouteSegment built with default arguments. Writing emits all five keys in a fixed order and
 * throws on a null segment.
 */
package com.jaltetix.charts.models.route

import com.jaltetix.charts.models.navdata.Fix
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RouteSegmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RouteSegment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("airway_ident", "tail_fix", "head_fix", "distance",
      "bearing")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()

  private val nullableFixAdapter: JsonAdapter<Fix?> = moshi.adapter<Fix?>(Fix::class.java).nullSafe()

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): RouteSegment {
    var airwayIdent: String? = null
    var tailFix: Fix? = null
    var headFix: Fix? = null
    var distance: Double? = null
    var bearing: Double? = null
    // These flags tell an absent key apart from an explicit JSON null, since both leave the value
    // itself null.
    var airwayIdent_set = false
    var tailFix_set = false
    var headFix_set = false
    var distance_set = false
    var bearing_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes follow the order of names in options. An unmatched key returns -1, and both the
      // key and its value are skipped.
      when (reader.selectName(options)) {
        0 -> {
          airwayIdent = nullableStringAdapter.fromJson(reader)
          airwayIdent_set = true
        }
        1 -> {
          tailFix = nullableFixAdapter.fromJson(reader)
          tailFix_set = true
        }
        2 -> {
          headFix = nullableFixAdapter.fromJson(reader)
          headFix_set = true
        }
        3 -> {
          distance = nullableDoubleAdapter.fromJson(reader)
          distance_set = true
        }
        4 -> {
          bearing = nullableDoubleAdapter.fromJson(reader)
          bearing_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This throwaway instance supplies the constructor defaults for absent keys. For example, {}
    // gives every field its default, while {"distance": null} keeps distance null even if its
    // default were non-null.
    val localResult = RouteSegment()
    return RouteSegment(
        airwayIdent = if (airwayIdent_set) airwayIdent else localResult.airwayIdent,
        tailFix = if (tailFix_set) tailFix else localResult.tailFix,
        headFix = if (headFix_set) headFix else localResult.headFix,
        distance = if (distance_set) distance else localResult.distance,
        bearing = if (bearing_set) bearing else localResult.bearing,
    )
  }

  override fun toJson(writer: JsonWriter, value: RouteSegment?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("airway_ident")
    nullableStringAdapter.toJson(writer, value.airwayIdent)
    writer.name("tail_fix")
    nullableFixAdapter.toJson(writer, value.tailFix)
    writer.name("head_fix")
    nullableFixAdapter.toJson(writer, value.headFix)
    writer.name("distance")
    nullableDoubleAdapter.toJson(writer, value.distance)
    writer.name("bearing")
    nullableDoubleAdapter.toJson(writer, value.bearing)
    writer.endObject()
  }

  /**
   * The argument to buildString is only an initial capacity, and the builder grows to fit the full
   * text.
   */
  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("RouteSegment").append(')')
  }
}
