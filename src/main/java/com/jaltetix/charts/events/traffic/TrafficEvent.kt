package com.jaltetix.charts.events.traffic

import com.jaltetix.charts.models.traffic.Traffic

/**
 * The latest traffic report.
 */
class TrafficEvent(val traffic: Traffic)
