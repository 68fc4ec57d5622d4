package com.jaltetix.charts.modules.main

/**
 * The map page's first background step: creating it configures the client for the page.
 */
internal class OnPageFinishedTask {
    init {
        onPageFinishedClientConfig()
    }
}
