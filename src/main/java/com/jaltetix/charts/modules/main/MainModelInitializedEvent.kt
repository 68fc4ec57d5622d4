package com.jaltetix.charts.modules.main

/** Sent when the main model is initialized */
public data class MainModelInitializedEvent(val message: String = "")
