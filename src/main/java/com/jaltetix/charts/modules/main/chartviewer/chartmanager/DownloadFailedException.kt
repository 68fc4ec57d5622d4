package com.jaltetix.charts.modules.main.chartviewer.chartmanager

/**
 * Thrown when chart's download fails.
 */
class DownloadFailedException(message: String) : Exception(message)
