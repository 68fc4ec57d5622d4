package se.melsarex.charts.Helpers

/**
 * Orders strings such as chart index numbers and runway names alphanumerically: runs of digits
 * compare as numbers, other runs as strings.
 */
class AlphaNumStringComparator : Comparator<String> {
    override fun compare(n1: String, n2: String): Int {
        var thisMarker = 0
        var thatMarker = 0
        val s1Length = n1.length
        val s2Length = n2.length

        // Compares alternating runs of digits and non-digits pairwise. For example, "10-2" vs
        // "10-10": "10" and "-" match, then 2 < 10 gives a negative result.
        while (thisMarker < s1Length && thatMarker < s2Length) {
            val thisChunk = getChunk(n1, s1Length, thisMarker)
            thisMarker += thisChunk.length

            val thatChunk = getChunk(n2, s2Length, thatMarker)
            thatMarker += thatChunk.length

            // If both chunks contain numeric characters, sort them numerically
            var result = 0
            // The longer digit run wins, so leading zeros count: "09" sorts after "9".
            if (isDigit(thisChunk[0]) && isDigit(thatChunk[0])) {
                // Simple chunk comparison by length.
                val thisChunkLength = thisChunk.length
                result = thisChunkLength - thatChunk.length
                // If equal, the first different number counts
                if (result == 0) {
                    for (i in 0 until thisChunkLength) {
                        result = thisChunk[i] - thatChunk[i]
                        if (result != 0) {
                            return result
                        }
                    }
                }
            } else {
                // Mixed or non-digit runs compare as plain case-sensitive strings, so, for
                // example, digits sort before letters.
                result = thisChunk.compareTo(thatChunk)
            }

            if (result != 0) {
                return result
            }
        }

        // When all compared runs are equal, the shorter index sorts first, for example "10"
        // before "10A".
        return s1Length - s2Length
    }

    private fun isDigit(ch: Char): Boolean {
        return ch in '0'..'9'
    }

    /**
     * Returns the run of digits or non-digits that starts at [marker].
     */
    private fun getChunk(s: String, slength: Int, marker: Int): String {
        // Requires marker < slength, which the caller's loop ensures, so the chunk is never
        // empty and thisChunk[0] is valid.
        val chunk = StringBuilder()
        val c = s[marker]
        chunk.append(c)
        var i = marker + 1
        if (isDigit(c)) {
            while (i < slength) {
                val c0 = s[i]
                if (!isDigit(c0)) break
                chunk.append(c0)
                i++
            }
        } else {
            while (i < slength) {
                val c0 = s[i]
                if (isDigit(c0)) break
                chunk.append(c0)
                i++
            }
        }
        return chunk.toString()
    }
}
