/*
 * Converts AircraftStatus to and from a JSON object holding bank, magnetic_heading, pitch and
 * true_heading. All four share one adapter that rejects null, so every present key must carry a
 * number, while absent keys keep the class defaults.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AircraftStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AircraftStatus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bank",
      "magnetic_heading", "pitch", "true_heading")

  /**
   * nonNull() makes a JSON null raise JsonDataException, reporting the reader path of the bad
   * value.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java)
      .nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(AircraftStatus)"

  override fun fromJson(reader: JsonReader): AircraftStatus {
    // These locals are nullable only to mark whether a key was seen; null here means the key was
    // absent, never a JSON null.
    var bank: Double? = null
    var magneticHeading: Double? = null
    var pitch: Double? = null
    var trueHeading: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bank = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'bank' was null at ${reader.path}")
        1 -> magneticHeading = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'magneticHeading' was null at ${reader.path}")
        2 -> pitch = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'pitch' was null at ${reader.path}")
        3 -> trueHeading = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'trueHeading' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = AircraftStatus()
    return result.apply {
      // Missing keys fall back to the 0.0 defaults; for example, {"pitch": 2.5} yields pitch 2.5
      // and bank, magneticHeading and trueHeading 0.0.
      this.bank = bank ?: this.bank
      this.magneticHeading = magneticHeading ?: this.magneticHeading
      this.pitch = pitch ?: this.pitch
      this.trueHeading = trueHeading ?: this.trueHeading
    }
  }

  override fun toJson(writer: JsonWriter, value: AircraftStatus?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, so a default 0.0 comes out as a number rather than being omitted.
    writer.beginObject()
    writer.name("bank")
    doubleAdapter.toJson(writer, value.bank)
    writer.name("magnetic_heading")
    doubleAdapter.toJson(writer, value.magneticHeading)
    writer.name("pitch")
    doubleAdapter.toJson(writer, value.pitch)
    writer.name("true_heading")
    doubleAdapter.toJson(writer, value.trueHeading)
    writer.endObject()
  }
}
