package se.melsarex.charts.Events

import com.jaltetix.charts.models.navdata.RestrictiveAirspace

/**
 * restrictiveAirspace is read-only; only the quick-search flag can change.
 */
class RestrictiveAirspaceInteractionEvent(
        val restrictiveAirspace: RestrictiveAirspace,
        var triggeredByQuickSearch: Boolean)
