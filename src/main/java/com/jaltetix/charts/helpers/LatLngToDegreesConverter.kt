/*
 * Formats a latitude and longitude as degrees, minutes and seconds with a hemisphere letter,
 * rounded to the nearest second.
 */
package com.jaltetix.charts.helpers

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

object LatLngToDegreesConverter {

    /**
     * Degrees, minutes and seconds text, for example N59°39'07" E017°55'07" for 59.652, 17.9186.
     */
    fun convert(latitude: Double, longitude: Double): String {
        return format(latitude, if (latitude < 0) 'S' else 'N', 2) + " " +
                format(longitude, if (longitude < 0) 'W' else 'E', 3)
    }

    private fun format(value: Double, hemisphere: Char, degreeDigits: Int): String {
        // Rounding to whole seconds first lets the carry reach minutes and degrees. For example,
        // 59.652 gives 214747 s, which is 59°39'07".
        val seconds = (abs(value) * 3600).roundToLong()
        return String.format(Locale.US, "%c%0${degreeDigits}d°%02d'%02d\"",
                hemisphere, seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
