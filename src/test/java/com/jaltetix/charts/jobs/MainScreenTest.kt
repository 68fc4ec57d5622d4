/*
 * Robolectric tests of the main map screen. Each test signs in through Host, and the MapPage
 * shadow replaces the WebView's evaluateJavascript so each script the app sends is recorded with
 * its callback instead of being run. A test drives the page by calling finishLoading, answering
 * recorded callbacks or clicking buttons, then waits with Host.idleUntil for the asynchronous
 * work. It then checks the recorded calls, RuntimeModel, views and toasts. Stub server flags,
 * system properties and singletons outlive a single test, so tests that change them put them back
 * in finally blocks.
 */
package com.jaltetix.charts.jobs

import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.MapLevel
import com.jaltetix.charts.singletons.MapThemeType
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.stubs.StubServers
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.ServerSocket

/** The map page as the app sees it: every script the app sends, with the callback it hands in. */
@Implements(WebView::class)
class MapPage : ShadowWebView() {
    /**
     * Nothing runs these scripts, so a callback fires only when a test calls it; the subscription
     * tests answer the first one with "true" by hand.
     */
    val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script to callback
    }

    /** The page's function calls the app sent, e.g. "setMapType(0)", in order. */
    fun calls() = scripts.map { it.first.substringAfter("component.").removePrefix("mapService.").trimEnd(';', '}', ')') + ")" }

    /** Loads as a page does: one start, then one finish. */
    fun finishLoading(main: MainActivity) {
        // lastLoadedUrl is what ShadowWebView recorded from the app's loadUrl, so the activity
        // must already have loaded its map address and set client, or the !! throws.
        main.client!!.onPageStarted(main.myWebView, lastLoadedUrl, null)
        main.client!!.onPageFinished(main.myWebView, lastLoadedUrl)
    }
}

/** The map page of [main]. */
fun page(main: MainActivity): MapPage = Shadow.extract(main.myWebView)

/** The texts shown in [view] and its children. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Each WebView these tests create is a MapPage, so page can extract it from the activity's web
 * view.
 */
@RunWith(AppTestRunner::class)
@Config(shadows = [MapPage::class])
class MainScreenTest {

    @Test
    fun signInLoadsTheChartAirportsAndTheCycle() {
        Host.signIn()
        assertEquals(setOf("ESSA", "ESGG", "ESMS"), RuntimeModel.airports.keys)
        assertEquals("STOCKHOLM/ARLANDA", RuntimeModel.airports["ESSA"]!!.airportName)
        // RuntimeModel keeps the cycle both as a number and as the string the page is given, so
        // 2401 and "2401" must agree.
        assertEquals(2401, RuntimeModel.cycle)
        assertEquals("2401", RuntimeModel.mapCycle)
    }

    @Test
    fun theLoadedPageIsLoggedInWithTheTokenAndCycleThenBoundThemedAndLayered() {
        val main = Host.signIn()
        val page = page(main)
        // The activity loads the address held in the charts.map.url system property.
        assertEquals(System.getProperty("charts.map.url"), page.lastLoadedUrl)
        page.finishLoading(main)
        // A second finish is sent on purpose: the expected list holds one login and one binding,
        // so a repeated finish must not send them again.
        main.client!!.onPageFinished(main.myWebView, page.lastLoadedUrl)
        val token = ClientConfiguration.client!!.accessToken!!.rawToken
        // calls cuts each script down to its call, e.g. a script ending in
        // "component.setMapType(0);}" gives "setMapType(0)", because the trailing ')' is trimmed
        // with the ';' and '}' and then put back once. Theme 0 and map type 0 are day and high
        // enroute, as the later tests show.
        assertEquals(listOf("loginChartsClient('$token', false, '2401')", "addNativeAppBinding(window.AndroidInterface)",
                "setTheme(0)", "setMapType(0)"), page.calls())
        assertEquals("High Enroute", main.layerChangeButton.text)
    }

    @Test
    fun withoutATokenInMemoryThePageIsLoggedInAfterARefresh() {
        val main = Host.signIn()
        // Clearing the in-memory token makes the page-finish handler get a new one before it can
        // send the login script.
        ClientConfiguration.client!!.accessToken = null
        page(main).finishLoading(main)
        // The refresh is asynchronous, so the test waits until any script has been recorded.
        Host.idleUntil { page(main).scripts.isNotEmpty() }
        val token = ClientConfiguration.client!!.accessToken!!.rawToken
        assertEquals("loginChartsClient('$token', false, '2401')", page(main).calls().first())
    }

    @Test
    fun aRefreshThatCannotReachTheServerTellsTheUser() {
        val main = Host.signIn()
        ClientConfiguration.client!!.accessToken = null
        val identity = System.getProperty("charts.identity.web.url")
        // ServerSocket(0) takes a free port and use closes it again, so the identity address
        // points at a local port with nothing listening and the refresh fails to connect.
        System.setProperty("charts.identity.web.url", "http://localhost:${ServerSocket(0).use { it.localPort }}")
        try {
            page(main).finishLoading(main)
            Host.idleUntil { ShadowToast.getTextOfLatestToast() == "The map could not be signed in, please check your connection" }
        } finally {
            System.setProperty("charts.identity.web.url", identity)
        }
        // A failed connection only shows the toast; unlike a rejected token it does not close the
        // screen.
        assertFalse(main.isFinishing)
    }

    @Test
    fun aRejectedRefreshTokenSendsTheUserBackToSignIn() {
        val main = Host.signIn()
        ClientConfiguration.client!!.accessToken = null
        // commit writes synchronously, so the refresh that starts on page finish reads this value;
        // the test expects the identity service to reject it.
        main.getSharedPreferences("com.jaltetix.charts", 0).edit().putString("refresh_token", "revoked").commit()
        page(main).finishLoading(main)
        Host.idleUntil { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // With the refresh rejected, no login script may reach the page.
        assertFalse(page(main).calls().any { it.startsWith("loginChartsClient") })
    }

    @Test
    fun withoutAChartsSubscriptionTheMapIsRestrictedAndTheDemoBannerShows() {
        val main = Host.signIn()
        val page = page(main)
        page.finishLoading(main)
        // The first recorded script is the login; answering its callback with "true" lets the app
        // go on to check the subscription.
        page.scripts.first().second!!.onReceiveValue("true")
        Host.idleUntil { "restrictEnrouteArea()" in page.calls() }
        assertFalse(RuntimeModel.hasSubscription)
        assertTrue("Demo Mode" in texts(main.findViewById(android.R.id.content)))
    }

    @Test
    fun aPaidSubscriptionLeavesTheMapOpen() {
        // The flag belongs to the stub servers and hasSubscription lives in the RuntimeModel
        // singleton, so both are reset in finally for the tests that follow.
        StubServers.subscriptionPaid = true
        try {
            val main = Host.signIn()
            page(main).finishLoading(main)
            page(main).scripts.first().second!!.onReceiveValue("true")
            Host.idleUntil { RuntimeModel.hasSubscription }
            assertFalse("restrictEnrouteArea()" in page(main).calls())
            assertFalse("Demo Mode" in texts(main.findViewById(android.R.id.content)))
        } finally {
            StubServers.subscriptionPaid = false
            RuntimeModel.hasSubscription = false
        }
    }

    @Test
    fun theLayerPopUpSwitchesLowHighAndWorld() {
        val main = Host.signIn()
        val page = page(main)
        // Opens the layer pop-up, waits until its view exists, clicks one button and waits until
        // the dialog is gone, so each assertion sees the settled state.
        fun pick(button: Int) {
            main.layerChangeButton.performClick()
            Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
            main.supportFragmentManager.findFragmentByTag("dialog")!!.view!!.findViewById<View>(button).performClick()
            Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog") == null }
        }
        pick(R.id.map_layer_popup_low_enroute_button)
        assertEquals("Low Enroute", main.layerChangeButton.text)
        assertEquals(MapLevel.LOW, RuntimeModel.mapLevel)
        assertEquals("setMapType(1)", page.calls().last())
        pick(R.id.map_layer_popup_world_map_button)
        assertEquals("World Map", main.layerChangeButton.text)
        // The world map keeps the previous level, so mapLevel stays LOW after picking it; only the
        // page's map type changes, to 2.
        assertEquals(MapLevel.LOW, RuntimeModel.mapLevel)
        assertEquals("setMapType(2)", page.calls().last())
        pick(R.id.map_layer_popup_high_enroute_button)
        assertEquals("High Enroute", main.layerChangeButton.text)
        assertEquals(MapLevel.HIGH, RuntimeModel.mapLevel)
        assertEquals("setMapType(0)", page.calls().last())
    }

    @Test
    fun theThemeButtonSwitchesNightAndDayAndRedrawsTheRoute() {
        val main = Host.signIn()
        val page = page(main)
        // A stored flight is posted so the theme switch has a route to redraw; it is unloaded and
        // deleted in finally so it stays neither open nor stored for other tests.
        val flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), "ESSA ARNAX UL100 GELMA ESGG", "Theme", 2401, null, null, 0))!!
        EventBus.getDefault().post(FlightWasOpenedEvent(flight))
        Host.idleUntil { CurrentFlight.loaded }
        try {
            main.themeChangeButton.performClick()
            Host.idleUntil { RuntimeModel.mapTheme == MapThemeType.NIGHT }
            assertEquals(R.drawable.moon_icon, shadowOf(main.themeChangeButton.drawable).createdFromResId)
            // Switching theme sends three calls: the theme, the route redrawn, and the chart
            // overlay fetched again. removeSuffix and substringBefore("({") cut the route call
            // down to its name, dropping its JSON argument.
            assertEquals(listOf("setTheme(1)", "showV2Route", "getChartOverlayImage()"), page.calls().takeLast(3).map { it.removeSuffix("false)").substringBefore("({") })
            main.themeChangeButton.performClick()
            Host.idleUntil { RuntimeModel.mapTheme == MapThemeType.DAY }
            assertEquals(R.drawable.sun_icon, shadowOf(main.themeChangeButton.drawable).createdFromResId)
            // Back to day, setTheme(0) is third from the end because the same two redraw calls
            // follow it.
            assertEquals("setTheme(0)", page.calls()[page.calls().size - 3])
        } finally {
            EventBus.getDefault().post(UnloadFlightEvent())
            ChartsRepo.deleteFlight(flight.id!!)
        }
    }

    @Test
    fun theTrafficButtonFollowsTheSimulatorUntilStopped() {
        val main = Host.signIn()
        val page = page(main)
        main.trafficButton.performClick()
        // Two positions show that the app keeps following the simulator rather than reading it
        // once.
        Host.idleUntil { page.calls().count { it.startsWith("showTrafficPosition(") } >= 2 }
        assertEquals(listOf("toggleFollowButton(true)"), page.calls().filter { it.startsWith("toggleFollowButton") })
        assertTrue(page.calls().last().contains(""""position":{"latitude":59.55,"longitude":17.62}"""))
        main.trafficButton.performClick()
        Host.idleUntil { !RuntimeModel.isTrafficOn }
        assertTrue("hideTrafficPosition()" in page.calls())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun withNoSimulatorRunningTrafficStopsWithANotice() {
        StubServers.simulatorRunning = false
        try {
            val main = Host.signIn()
            main.trafficButton.performClick()
            Host.idleUntil { ShadowToast.getLatestToast() != null }
            assertEquals("Cannot detect running simulator", ShadowToast.getTextOfLatestToast())
            assertFalse(RuntimeModel.isTrafficOn)
            // On failure the app hides the traffic marker and leaves the button fully opaque.
            assertEquals("hideTrafficPosition()", page(main).calls().last())
            assertEquals(1f, main.trafficButton.alpha)
        } finally {
            StubServers.simulatorRunning = true
        }
    }
}
