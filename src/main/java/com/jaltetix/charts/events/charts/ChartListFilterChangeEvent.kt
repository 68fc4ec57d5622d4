/*
 * Carries the ChartFilterType that was chosen for the chart list.
 */
package com.jaltetix.charts.events.charts

import com.jaltetix.charts.modules.main.fragments.supersearch.ChartFilterType

class ChartListFilterChangeEvent(val type: ChartFilterType)
