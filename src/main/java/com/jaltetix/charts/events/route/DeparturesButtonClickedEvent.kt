package com.jaltetix.charts.events.route

import android.graphics.Point

/**
 * The departures button was clicked; position is where its pop-up opens on screen.
 */
class DeparturesButtonClickedEvent(val position: Point)
