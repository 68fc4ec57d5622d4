package com.jaltetix.charts.events.route

import android.graphics.Point

/**
 * The runways button was clicked; position is where its pop-up opens on screen.
 */
class RunwaysButtonClickedEvent(val position: Point)
