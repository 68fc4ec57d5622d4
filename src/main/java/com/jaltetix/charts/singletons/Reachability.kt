package com.jaltetix.charts.singletons

import android.content.Context
import android.net.ConnectivityManager

object Reachability {

    /**
     * True while the device has a connected network.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
