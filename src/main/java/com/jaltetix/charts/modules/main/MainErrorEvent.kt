package com.jaltetix.charts.modules.main

/** Sent when an error occurs */
public data class MainErrorEvent(val message: String = "")
