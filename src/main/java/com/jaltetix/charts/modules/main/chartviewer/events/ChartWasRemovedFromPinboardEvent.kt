/*
 * Event that holds a mutable reference to the Chart removed from the pinboard.
 */
package com.jaltetix.charts.modules.main.chartviewer.events

import com.jaltetix.charts.models.charts.Chart

class ChartWasRemovedFromPinboardEvent(var chart: Chart)
