package com.jaltetix.charts.jobs

import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class RouteTest {
    @Test
    fun opens() {
        val main = Host.signIn()
        val flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), "ESSA ARNAX UL100 GELMA ESGG", "Test", 2401, null, null, 0))!!
        EventBus.getDefault().post(FlightWasOpenedEvent(flight))
        Host.idleUntil { CurrentFlight.loaded }
        println("ROUTE " + CurrentFlight.routeList?.map { it.type })
    }
}
