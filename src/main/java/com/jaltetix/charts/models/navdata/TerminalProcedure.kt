/*
 * Models one named terminal procedure for an airport, built from JSON through Moshi, with its
 * runways, legs and transition points fixed at creation and three mutable selection fields that
 * default to null. Its equality and hash cover only the identifier, runways, transition points and
 * chosen transition point, so two objects with different text or legs can still compare equal.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The annotation asks Moshi to use a generated adapter, and each JSON key is snake_case while the
 * Kotlin property is camelCase.
 */
@JsonClass(generateAdapter = true)
class TerminalProcedure(
    @Json(name = "identifier") val identifier: String,
    @Json(name = "airport") val airport: String,
    @Json(name = "runways") val runways: List<String>,
    @Json(name = "presentation_text") val presentationText: String,
    @Json(name = "legs") val legs: List<Leg>,
    @Json(name = "transition_points") val transitionPoints: List<String>,
    @Json(name = "selected_transition_point") var selectedTransitionPoint: String? = null,
    @Json(name = "pre_selected_rw") var preSelectedRunway: String? = null,
    @Json(name = "pre_selected_fix") var preSelectedFix: String? = null
) {
    override fun toString(): String = presentationText
    /**
     * Airport, presentation text, legs, pre-selected runway and pre-selected fix are not compared,
     * so they may differ between equal objects.
     */
    override fun equals(other: Any?): Boolean {
        // When other is not a TerminalProcedure, this falls back to Any's identity check, which
        // cannot match an object of another type, so it returns false.
        if (other !is TerminalProcedure) return super.equals(other)
        return other.transitionPoints == transitionPoints &&
                other.runways == runways && other.identifier == identifier &&
                selectedTransitionPoint == other.selectedTransitionPoint
    }

    /**
     * Hashes exactly the four fields that equals compares, using the usual multiply-by-31
     * chaining, so equal objects always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + runways.hashCode()
        result = 31 * result + transitionPoints.hashCode()
        result = 31 * result + (selectedTransitionPoint?.hashCode() ?: 0)
        return result
    }
}
