/*
 * Event with no data; its type alone signals closing the chart viewer.
 */
package com.jaltetix.charts.modules.main.chartviewer.events

class CloseChartViewerEvent
