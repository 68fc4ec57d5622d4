/*
 * Converts Inset to and from JSON with one optional key, bbox_local, read as a list of integers.
 * While reading, the adapter tracks whether the key appeared. An absent key falls back to the
 * Inset default, while an explicit null stays null. Writing always emits the key, as JSON null
 * when the list is null.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InsetJsonAdapter(moshi: Moshi) : JsonAdapter<Inset>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bbox_local")
  /**
   * The generic list type needs boxed Integer elements, and nullSafe lets a JSON null map to a
   * null list.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java,
      Int::class.javaObjectType)).nullSafe()

  override fun fromJson(reader: JsonReader): Inset {
    var bboxLocal: List<Int>? = null
    var bboxLocal_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          bboxLocal = nullableListOfIntAdapter.fromJson(reader)
          bboxLocal_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A default instance supplies the value for a key that is absent from the input.
    val result = Inset()
    return Inset(
        bboxLocal = if (bboxLocal_set) bboxLocal else result.bboxLocal
    )
  }

  override fun toJson(writer: JsonWriter, value: Inset?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bbox_local")
    nullableListOfIntAdapter.toJson(writer, value.bboxLocal)
    writer.endObject()
  }

  override fun toString(): String = buildString(31) {
    append("GeneratedJsonAdapter(").append("Inset").append(')')
  }
}
