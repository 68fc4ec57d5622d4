/*
 * Event that holds a mutable reference to the Chart added to the pinboard.
 */
package com.jaltetix.charts.modules.main.chartviewer.events

import com.jaltetix.charts.models.charts.Chart

class ChartWasAddedToPinboardEvent(var chart: Chart)
