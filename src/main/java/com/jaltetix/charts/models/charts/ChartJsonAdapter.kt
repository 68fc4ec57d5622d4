/*
 * Reads and writes a Chart as a JSON object through Moshi, handing each field to an adapter
 * obtained once from the supplied Moshi instance. fromJson walks the object's keys and matches
 * each against the options table to pick a branch. For most fields it records both the value and
 * whether the key appeared. After the object ends it builds the Chart, taking every absent field
 * from a freshly constructed default Chart, while toJson writes the same twenty keys back in table
 * order.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ChartJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Chart>() {
  /**
   * Key names in the order selectName reports them, from 0 for file_name to 19 for route_id; each
   * position must equal its branch number in fromJson, so a new key is appended here and given a
   * new branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("file_name",
      "icao_airport_identifier", "visibility", "action", "effective_date", "file_day", "file_night",
      "georef", "index_number", "procedure_identifier", "procedure_code", "revision_date",
      "thumb_day", "thumb_night", "trim_size", "bbox_local", "planview", "type", "insets",
      "route_id")

  /**
   * nullSafe lets a JSON null read as Kotlin null and lets a null property be written as JSON null
   * instead of failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  /**
   * nonNull makes a JSON null for visibility an error instead of a null result, so this field can
   * only hold a number or be absent.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  /**
   * Same non-null rule as intAdapter, applied to the georef key.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
          .nullSafe()

  /**
   * The element type is the boxed Integer class because a List holds objects; bbox_local is read
   * and written through this.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter<List<Int>>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType))
          .nullSafe()

  private val nullablePlanViewAdapter: JsonAdapter<PlanView?> =
      moshi.adapter(PlanView::class.java).nullSafe()

  private val nullableChartTypeAdapter: JsonAdapter<ChartType?> =
      moshi.adapter(ChartType::class.java).nullSafe()

  private val nullableListOfInsetAdapter: JsonAdapter<List<Inset>?> =
      moshi.adapter<List<Inset>>(Types.newParameterizedType(List::class.java, Inset::class.java))
          .nullSafe()

  /**
   * Expects the reader at the start of an object; if a key appears twice, the later value wins
   * because each branch overwrites its variable.
   */
  override fun fromJson(reader: JsonReader): Chart {
    var fileName: String? = null
    var icaoAirportIdentifier: String? = null
    var visibility: Int? = null
    var action: String? = null
    var effectiveDate: String? = null
    var chartFileDay: String? = null
    var chartFileNight: String? = null
    var hasGeoRef: Boolean? = null
    var indexNumber: String? = null
    var procedureIdentifier: String? = null
    var procedureCodes: List<String>? = null
    var revisionDate: String? = null
    var thumbnailFileDay: String? = null
    var thumbnailFileNight: String? = null
    var trimSize: String? = null
    var bboxLocal: List<Int>? = null
    var planView: PlanView? = null
    var chartType: ChartType? = null
    var insets: List<Inset>? = null
    var routeId: List<String>? = null
    // The Set flags tell an explicit JSON null apart from a missing key: with {"action": null}
    // action stays null, while with no action key the default Chart's value is used; visibility
    // and hasGeoRef need no flag because their adapters never yield null, so a null variable there
    // can only mean the key was absent.
    var fileNameSet = false
    var icaoAirportIdentifierSet = false
    var actionSet = false
    var effectiveDateSet = false
    var chartFileDaySet = false
    var chartFileNightSet = false
    var indexNumberSet = false
    var procedureIdentifierSet = false
    var procedureCodesSet = false
    var revisionDateSet = false
    var thumbnailFileDaySet = false
    var thumbnailFileNightSet = false
    var trimSizeSet = false
    var bboxLocalSet = false
    var planViewSet = false
    var chartTypeSet = false
    var insetsSet = false
    var routeIdSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for a name not in the table.
      when (reader.selectName(options)) {
        0 -> {
          fileName = nullableStringAdapter.fromJson(reader)
          fileNameSet = true
        }
        1 -> {
          icaoAirportIdentifier = nullableStringAdapter.fromJson(reader)
          icaoAirportIdentifierSet = true
        }
        2 -> {
          // A null value stops parsing here with the JSON path, so a null visibility is never
          // quietly replaced by the default.
          visibility = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'visibility' was null at ${reader.path}")
        }
        3 -> {
          action = nullableStringAdapter.fromJson(reader)
          actionSet = true
        }
        4 -> {
          effectiveDate = nullableStringAdapter.fromJson(reader)
          effectiveDateSet = true
        }
        5 -> {
          chartFileDay = nullableStringAdapter.fromJson(reader)
          chartFileDaySet = true
        }
        6 -> {
          chartFileNight = nullableStringAdapter.fromJson(reader)
          chartFileNightSet = true
        }
        7 -> {
          // Same handling as visibility, for the georef key.
          hasGeoRef = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'hasGeoRef' was null at ${reader.path}")
        }
        8 -> {
          indexNumber = nullableStringAdapter.fromJson(reader)
          indexNumberSet = true
        }
        9 -> {
          procedureIdentifier = nullableStringAdapter.fromJson(reader)
          procedureIdentifierSet = true
        }
        10 -> {
          procedureCodes = nullableListOfStringAdapter.fromJson(reader)
          procedureCodesSet = true
        }
        11 -> {
          revisionDate = nullableStringAdapter.fromJson(reader)
          revisionDateSet = true
        }
        12 -> {
          thumbnailFileDay = nullableStringAdapter.fromJson(reader)
          thumbnailFileDaySet = true
        }
        13 -> {
          thumbnailFileNight = nullableStringAdapter.fromJson(reader)
          thumbnailFileNightSet = true
        }
        14 -> {
          trimSize = nullableStringAdapter.fromJson(reader)
          trimSizeSet = true
        }
        15 -> {
          bboxLocal = nullableListOfIntAdapter.fromJson(reader)
          bboxLocalSet = true
        }
        16 -> {
          planView = nullablePlanViewAdapter.fromJson(reader)
          planViewSet = true
        }
        17 -> {
          chartType = nullableChartTypeAdapter.fromJson(reader)
          chartTypeSet = true
        }
        18 -> {
          insets = nullableListOfInsetAdapter.fromJson(reader)
          insetsSet = true
        }
        19 -> {
          routeId = nullableListOfStringAdapter.fromJson(reader)
          routeIdSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects and arrays included, so unknown
          // keys do not stop parsing.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader just past this object for the caller's next
    // token.
    reader.endObject()
    // Fields absent from the JSON take the values of a default Chart.
    val defaults = Chart()
    // For input {"visibility": 2, "file_name": null}, visibility becomes 2, fileName becomes null,
    // and every other property, hasGeoRef included, is copied from defaults.
    val result = Chart(
      fileName = if (fileNameSet) fileName else defaults.fileName,
      icaoAirportIdentifier = if (icaoAirportIdentifierSet) icaoAirportIdentifier else
          defaults.icaoAirportIdentifier,
      visibility = visibility ?: defaults.visibility,
      action = if (actionSet) action else defaults.action,
      effectiveDate = if (effectiveDateSet) effectiveDate else defaults.effectiveDate,
      chartFileDay = if (chartFileDaySet) chartFileDay else defaults.chartFileDay,
      chartFileNight = if (chartFileNightSet) chartFileNight else defaults.chartFileNight,
      hasGeoRef = hasGeoRef ?: defaults.hasGeoRef,
      indexNumber = if (indexNumberSet) indexNumber else defaults.indexNumber,
      procedureIdentifier = if (procedureIdentifierSet) procedureIdentifier else
          defaults.procedureIdentifier,
      procedureCodes = if (procedureCodesSet) procedureCodes else defaults.procedureCodes,
      revisionDate = if (revisionDateSet) revisionDate else defaults.revisionDate,
      thumbnailFileDay = if (thumbnailFileDaySet) thumbnailFileDay else
          defaults.thumbnailFileDay,
      thumbnailFileNight = if (thumbnailFileNightSet) thumbnailFileNight else
          defaults.thumbnailFileNight,
      trimSize = if (trimSizeSet) trimSize else defaults.trimSize,
      bboxLocal = if (bboxLocalSet) bboxLocal else defaults.bboxLocal,
      planView = if (planViewSet) planView else defaults.planView,
      chartType = if (chartTypeSet) chartType else defaults.chartType,
      insets = if (insetsSet) insets else defaults.insets,
      routeId = if (routeIdSet) routeId else defaults.routeId
    )
    return result
  }

  /**
   * Refuses a null Chart; a caller that needs null output wraps this adapter with nullSafe, as the
   * message says.
   */
  override fun toJson(writer: JsonWriter, value: Chart?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options; null properties go through the nullable
    // adapters, and whether their key then appears depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("file_name")
    nullableStringAdapter.toJson(writer, value.fileName)
    writer.name("icao_airport_identifier")
    nullableStringAdapter.toJson(writer, value.icaoAirportIdentifier)
    writer.name("visibility")
    intAdapter.toJson(writer, value.visibility)
    writer.name("action")
    nullableStringAdapter.toJson(writer, value.action)
    writer.name("effective_date")
    nullableStringAdapter.toJson(writer, value.effectiveDate)
    writer.name("file_day")
    nullableStringAdapter.toJson(writer, value.chartFileDay)
    writer.name("file_night")
    nullableStringAdapter.toJson(writer, value.chartFileNight)
    writer.name("georef")
    // georef is the name fromJson maps back to hasGeoRef at index 7.
    booleanAdapter.toJson(writer, value.hasGeoRef)
    writer.name("index_number")
    nullableStringAdapter.toJson(writer, value.indexNumber)
    writer.name("procedure_identifier")
    nullableStringAdapter.toJson(writer, value.procedureIdentifier)
    writer.name("procedure_code")
    nullableListOfStringAdapter.toJson(writer, value.procedureCodes)
    writer.name("revision_date")
    nullableStringAdapter.toJson(writer, value.revisionDate)
    writer.name("thumb_day")
    nullableStringAdapter.toJson(writer, value.thumbnailFileDay)
    writer.name("thumb_night")
    nullableStringAdapter.toJson(writer, value.thumbnailFileNight)
    writer.name("trim_size")
    nullableStringAdapter.toJson(writer, value.trimSize)
    writer.name("bbox_local")
    nullableListOfIntAdapter.toJson(writer, value.bboxLocal)
    writer.name("planview")
    nullablePlanViewAdapter.toJson(writer, value.planView)
    writer.name("type")
    nullableChartTypeAdapter.toJson(writer, value.chartType)
    writer.name("insets")
    nullableListOfInsetAdapter.toJson(writer, value.insets)
    writer.name("route_id")
    nullableListOfStringAdapter.toJson(writer, value.routeId)
    writer.endObject()
  }

  /**
   * Fixed label returned when this adapter is printed or logged.
   */
  override fun toString(): String = "GeneratedJsonAdapter(Chart)"
}
