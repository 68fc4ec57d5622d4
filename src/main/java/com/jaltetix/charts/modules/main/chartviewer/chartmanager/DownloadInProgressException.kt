package com.jaltetix.charts.modules.main.chartviewer.chartmanager

/**
 * Thrown when caller tries to download charts when already downloading some.
 */
class DownloadInProgressException(message: String) : Exception(message)
