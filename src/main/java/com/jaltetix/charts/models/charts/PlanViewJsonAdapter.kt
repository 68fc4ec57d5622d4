/*
 * Converts PlanView to and from JSON with two optional list keys: bbox_local of integers and
 * bbox_geo of doubles. Each key has its own set flag, so the two fields are resolved
 * independently. A present key wins even when its value is null, and an absent key takes its
 * default from a fresh PlanView. Writing always emits both keys in that order.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PlanViewJsonAdapter(moshi: Moshi) : JsonAdapter<PlanView>() {
  /**
   * Indexes 0 and 1 here must line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bbox_local", "bbox_geo")
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java,
      Int::class.javaObjectType)).nullSafe()
  /**
   * The generic list type needs boxed Double elements, and nullSafe maps a JSON null to a null
   * list.
   */
  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter<List<Double>?>(Types.newParameterizedType(List::class.java,
      Double::class.javaObjectType)).nullSafe()

  override fun fromJson(reader: JsonReader): PlanView {
    var bboxLocal: List<Int>? = null
    var bboxLocal_set: Boolean = false
    var bboxGeo: List<Double>? = null
    var bboxGeo_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          bboxLocal = nullableListOfIntAdapter.fromJson(reader)
          bboxLocal_set = true
        }
        1 -> {
          bboxGeo = nullableListOfDoubleAdapter.fromJson(reader)
          bboxGeo_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = PlanView()
    // For example, {"bbox_geo":[1.5,2.5]} takes bboxGeo from the input and bboxLocal from the
    // default instance.
    return PlanView(
        bboxLocal = if (bboxLocal_set) bboxLocal else result.bboxLocal,
        bboxGeo = if (bboxGeo_set) bboxGeo else result.bboxGeo
    )
  }

  override fun toJson(writer: JsonWriter, value: PlanView?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bbox_local")
    nullableListOfIntAdapter.toJson(writer, value.bboxLocal)
    writer.name("bbox_geo")
    nullableListOfDoubleAdapter.toJson(writer, value.bboxGeo)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("PlanView").append(')')
  }
}
