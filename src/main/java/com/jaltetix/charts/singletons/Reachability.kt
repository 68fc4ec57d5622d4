package com.jaltetix.charts.singletons

import android.content.Context
import com.jaltetix.charts.App

object Reachability {

    /**
     * True while the device has a connected network, as App.isNetworkAvailable tells it.
     */
    fun isOnline(context: Context): Boolean {
        return (context.applicationContext as App).isNetworkAvailable()
    }
}
