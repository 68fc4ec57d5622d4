/*
 * Wraps a single LatLng position to pass as a map event.
 */
package com.jaltetix.charts.events

import com.jaltetix.charts.models.misc.LatLng

class MapEvent(val latLng: LatLng)
