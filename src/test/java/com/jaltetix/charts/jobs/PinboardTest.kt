package com.jaltetix.charts.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class PinboardTest {
    @Test
    fun pinboard() {
        val main = Host.signIn()
        ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf("ESMS"), "ESSA ARNAX UL100 GELMA ESGG", "Test flight", 2401, null, null, 1))
        main.findViewById<View>(R.id.open_flights_button).performClick()
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("dialog")?.view?.findViewById<RecyclerView>(R.id.chartRoutesList)?.adapter?.itemCount ?: 0) > 0 }
        val list = main.supportFragmentManager.findFragmentByTag("dialog")!!.view!!.findViewById<RecyclerView>(R.id.chartRoutesList)
        list.measure(0, 0); list.layout(0, 0, 800, 800)
        list.getChildAt(0).performClick()
        Host.idleUntil { CurrentFlight.pinboard != null }
        println("PINBOARD " + CurrentFlight.pinboard!!.originIcao + " " + CurrentFlight.pinboard!!.charts)
    }
}
