package com.jaltetix.charts.events.route

import android.graphics.Point

/**
 * The arrivals button was clicked; position is where its pop-up opens on screen.
 */
class ArrivalsButtonClickedEvent(val position: Point)
