/*
 * Orders application versions by comparing their dot-separated numeric parts from left to right. A
 * missing part counts as zero, so "1.0" and "1.0.0" are equal. equals relies on compareTo and
 * ignores buildCode. hashCode drops trailing zero parts so equal versions hash alike.
 */
package com.jaltetix.charts.models.charts

import kotlin.math.max

class AppVersion(
        /**
         * Version of application (e.g. "1.9.0")
         */
        val version: String,

        /**
         * Build number of application (e.g. 29)
         */
        private val buildCode: Int
) : Comparable<AppVersion> {

    /**
     * Compares two AppVersion objects.
     * Example string comparisons:
     * - AppVersion("1.0.2") > AppVersion("1.0")
     * - AppVersion("2.1.3") > AppVersion("2.0.2")
     */
    override operator fun compareTo(that: AppVersion): Int {
        // "1.9." splits into "1", "9" and "", and the trailing empty part is dropped.
        val thisParts = version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val thatParts = that.version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Comparing "1.0" with "1.0.2": at i = 2 the first is padded with 0, and 0 < 2 returns -1.
        val length = max(thisParts.size, thatParts.size)
        for (i in 0 until length) {
            val thisPart = if (i < thisParts.size)
                // Parts compare as numbers, so "1.10" is greater than "1.9". A non-numeric part
                // throws NumberFormatException.
                Integer.parseInt(thisParts[i])
            else
                0
            val thatPart = if (i < thatParts.size)
                Integer.parseInt(thatParts[i])
            else
                0
            if (thisPart < thatPart)
                return -1
            if (thisPart > thatPart)
                return 1
        }
        return 0
    }

    override fun equals(other: Any?): Boolean {
        // AppVersion("1.0", 29) equals AppVersion("1.0.0", 30).
        return this === other || javaClass == other?.javaClass && compareTo(other as AppVersion) == 0
    }

    override fun hashCode(): Int {
        // Consistent with equals: trailing zero parts are ignored, as in compareTo.
        val parts = version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.map { it.toIntOrNull() }
        // "1.0.0" becomes [1, 0, 0], then [1], which matches the hash of "1.0".
        return parts.dropLastWhile { it == 0 }.hashCode()
    }
}
