/*
 * Event carrying a fix and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events

import com.jaltetix.charts.models.navdata.Fix

class FixInteractionEvent(
        val fix: Fix,
        var triggeredByQuickSearch: Boolean
)
