/*
 * Holds mutable state shared across the process: map theme, level, layer and cycle, chart mode,
 * subscription flag, overview selections and the loaded airports. It also runs traffic polling.
 * startTraffic ticks once a second, fetches on a background task and posts a TrafficEvent on the
 * UI thread. It keeps going until an empty result or a failure calls stopTraffic, which cancels
 * the timer and posts TrafficStoppedEvent.
 */
package com.jaltetix.charts.singletons

import android.app.Activity
import java.util.Timer

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.traffic.TrafficEvent
import com.jaltetix.charts.events.traffic.TrafficStoppedEvent
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.models.traffic.Traffic
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.network.repos.TrafficRepo

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger

object RuntimeModel : AnkoLogger {

    var mapTheme: MapThemeType = MapThemeType.DAY
    var mapLevel: MapLevel = MapLevel.HIGH
    var mapLayer: MapLayerPopUpFragment.MapLayerType = MapLayerPopUpFragment.MapLayerType.HIGH
    var mapCycle: String = ""

    /**
     * Evaluated once when this object first loads, so later changes to Settings.isCaoMode do not
     * update it.
     */
    var chartMode: ChartMode = if (Settings.isCaoMode) ChartMode.CAO else ChartMode.STANDARD

    var hasSubscription: Boolean = false

    var overviewType: OverviewType = OverviewType.SID
    var overviewSelectedRunway: String = "ALL"
    var overviewIsOpen: Boolean = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var airports: Map<String, ChartAirport>

    var isTrafficOn = false

    var timer: Timer? = null

    var cycle: Int = 0

    fun startTraffic() {
        isTrafficOn = true
        // Falls back to an empty subject when no signed-in user is available
        val userSub = try {
            ClientConfiguration.client?.accessToken?.claims(false)?.subject!!
        } catch (e: Exception) {
            ""
        }

        // The first tick runs at once, then one every 1000 ms; each tick starts a new task without
        // waiting for the previous request to finish.
        timer = kotlin.concurrent.timer("default", period = 1000) {
            if (userSub != null) {
                task {
                    TrafficRepo.getTraffic(1, "-created", 60, userSub)
                }.successUi {
                    // Only the first item is posted; a null or empty list, a null first item or a
                    // failed request all end polling.
                    if (it != null && it.isNotEmpty()) {
                        val item: Traffic? = it[0]

                        if (item != null) {
                            EventBus.getDefault().post(TrafficEvent(item))
                        } else {
                            stopTraffic(true)
                        }
                    } else {
                        stopTraffic(true)
                    }
                }.failUi {
                    stopTraffic(true)
                }

            }
        }

    }

    fun stopTraffic(isError: Boolean) {
        // The timer is cancelled but the reference is kept, so startTraffic must build a new
        // Timer; the stop event is posted even when no timer existed.
        if (timer != null) {
            timer!!.cancel()
        }

        EventBus.getDefault().post(TrafficStoppedEvent(isError))

        isTrafficOn = false
    }

    fun isTablet(activity: Activity): Boolean {
        // smallestScreenWidthDp ignores orientation; 600 counts as a tablet, but exactly 500 does
        // not.
        return activity.resources.configuration.smallestScreenWidthDp > 500
    }
}
