/*
 * Carries the MapThemeType that the map theme changed to.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.singletons.MapThemeType

class MapThemeChangedEvent(val type: MapThemeType)
