/*
 * Event carrying an NDB navaid and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.NdbNavaid

class NdbNavaidInteractionEvent(
        val ndbNavaid: NdbNavaid,
        var triggeredByQuickSearch: Boolean)
