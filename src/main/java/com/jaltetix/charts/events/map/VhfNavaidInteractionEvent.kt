/*
 * Event carrying a VHF navaid and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.VhfNavaid

class VhfNavaidInteractionEvent(
        val vhfNavaid: VhfNavaid,
        var triggeredByQuickSearch: Boolean)
