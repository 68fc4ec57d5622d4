package com.jaltetix.charts.events.route

import android.graphics.Point

/**
 * The approaches button was clicked; position is where its pop-up opens on screen.
 */
class ApproachesButtonClickedEvent(val position: Point)
