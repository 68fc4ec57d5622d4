package com.jaltetix.charts.modules.main

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.irozon.sneaker.Sneaker
import com.jaltetix.charts.R
import com.jaltetix.charts.events.AirwayInteractionEvent
import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.MapEvent
import com.jaltetix.charts.events.NewZoomLevelEvent
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent
import com.jaltetix.charts.events.map.ControlledAirspaceInteractionEvent
import com.jaltetix.charts.events.map.FirInteractionEvent
import com.jaltetix.charts.events.map.HoldingPatternInteractionEvent
import com.jaltetix.charts.events.map.MapThemeChangedEvent
import com.jaltetix.charts.events.map.NdbNavaidInteractionEvent
import com.jaltetix.charts.events.map.VhfNavaidInteractionEvent
import com.jaltetix.charts.events.route.CreateNewFlightEvent
import com.jaltetix.charts.events.route.RouteFailedEvent
import com.jaltetix.charts.events.route.RouteSegmentInteractionEvent
import com.jaltetix.charts.events.route.ShowEmptyRouteEvent
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.events.traffic.TrafficEvent
import com.jaltetix.charts.events.traffic.TrafficStoppedEvent
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.traffic.Traffic
import com.jaltetix.charts.modules.main.fragments.infofragments.HideInfoFragmentEvent
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment.MapLayerType
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.MapLevel
import com.jaltetix.charts.singletons.MapThemeType
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import com.squareup.moshi.Moshi

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import se.melsarex.charts.Events.RestrictiveAirspaceInteractionEvent

class MainActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Created on first access, using the application rather than the activity as its context.
     */
    val model: MainViewModel by lazy { MainViewModel(application) }

    //    The activity is carrying the Webview.
    lateinit var myWebView: WebView

    lateinit var themeChangeButton: ImageView
    lateinit var layerChangeButton: TextView

    private var isFirstTimeTraffic: Boolean = false
    lateinit var trafficButton: ImageView
    private var colorAnim: ValueAnimator? = null

    fun enableDemoMode() {
        // The area is restricted before the banner appears. The banner hides itself after 10_000
        // ms.
        restrictEnrouteArea()
        Sneaker.with(this)
                .setTitle("Demo Mode", R.color.white)
                .setMessage("We could not find an active subscription. You are now in demo mode. Map area is restricted to the area between 'NZWN' and 'YBBN' airports. Jeppesen charts are also restricted to airports 'NZWN and 'YBBN' ", R.color.white)
                .setDuration(10_000)
                .autoHide(true)
                .setHeight(dip(40))
                .setIcon(R.drawable.ic_error, R.color.white, false)
                .sneak(R.color.red_btn_bg_pressed_color)
    }

    fun restrictEnrouteArea() {
        // Every call into the page goes through window.NGCharts.zone.run. The null callback means
        // any result of the script is ignored.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                "window.NGCharts.component.restrictEnrouteArea();})", null)
    }

    fun unlockEnrouteArea() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                "window.NGCharts.component.unlockEnrouteArea();})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideInfoFragmenrtEvent(event: HideInfoFragmentEvent)
    {
        hideInfoFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(InterruptedException::class)
    fun onMapEvent(event: MapEvent) {
        // The quick search uses whatever map level RuntimeModel currently holds. Selecting WORLD
        // does not change that level.
        model.makeQuickSearch(event.latLng.latitude, event.latLng.longitude, mapLevel = RuntimeModel.getMapLevel())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFmsAirportInteractionEvent(event: FmsAirportInteractionEvent) {
        // The second argument is true only when the event did not come from a quick search. The
        // same rule applies to every interaction handler below.
        showAirportOnMap(event.airport,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHoldingPatternInteractionEvent(event: HoldingPatternInteractionEvent) {
        showHoldingPatternOnMap(event.holdingPattern,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNdbNavaidInteractionEvent(event: NdbNavaidInteractionEvent) {
        showFixOnMap(event.ndbNavaid,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVhfNavaidInteractionEvent(event: VhfNavaidInteractionEvent) {
        showFixOnMap(event.vhfNavaid,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFixInteractionEvent(event: FixInteractionEvent) {
        showFixOnMap(event.fix,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onControlledAirspaceInteractionEvent(event: ControlledAirspaceInteractionEvent) {
        showControlledAirspaceOnMap(event.controlledAirspace,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirInteractionEvent(event: FirInteractionEvent) {
        showFlightInformationRegionOnMap(event.flightInformationRegion,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRestrictiveAirspaceInteractionEvent(event: RestrictiveAirspaceInteractionEvent) {
        showRestrictiveAirspaceOnMap(event.restrictiveAirspace,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAirwaySegmentInteractionEvent(event: AirwaySegmentInteractionEvent) {
        showAirwaySegmentOnMap(event.airwaySegment,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteSegmentInteractionEvent(event: RouteSegmentInteractionEvent) {
        showRouteSegmentOnMap(event.routeSegment,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAirwayInteractionEvent(event: AirwayInteractionEvent) {
        showAirwayOnMap(event.airway,!event.triggeredByQuickSearch)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowEmptyRouteEvent(event: ShowEmptyRouteEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateNewFlightEvent(event: CreateNewFlightEvent) {
        showNewRoutePopUp()
    }

    fun switchLayer(layer: MapLayerType) {
        // The layer is stored before the label and the page are updated. The setMapType codes are
        // LOW 1, HIGH 0, WORLD 2.
        RuntimeModel.setMapLayer(layer)
        when (layer) {
            MapLayerType.LOW -> {
                layerChangeButton.text = "Low Enroute"
                RuntimeModel.setMapLevel(MapLevel.LOW)
                setMapType(1)
            }
            MapLayerType.HIGH -> {
                layerChangeButton.text = "High Enroute"
                RuntimeModel.setMapLevel(MapLevel.HIGH)
                setMapType(0)
            }
            // The map level is left as it was, so later quick searches keep using the previous LOW
            // or HIGH level.
            MapLayerType.WORLD -> {
                layerChangeButton.text = "World Map"
                setMapType(2)
            }
        }
    }

    fun highlightProcedure(sidToHighlight: TerminalProcedure, something: Boolean) {
    }


    fun switchTheme() {
        // Any theme other than DAY switches to DAY. The page codes are 1 for night and 0 for day.
        // The change is posted after RuntimeModel is updated, so subscribers reading it see the
        // new theme.
        if (RuntimeModel.getMapTheme() == MapThemeType.DAY) {
            setMapTheme(1)
            RuntimeModel.setMapTheme(MapThemeType.NIGHT)
            themeChangeButton.setImageResource(R.drawable.moon_icon)
            EventBus.getDefault().post(MapThemeChangedEvent(MapThemeType.NIGHT))
        } else {
            setMapTheme(0)
            RuntimeModel.setMapTheme(MapThemeType.DAY)
            themeChangeButton.setImageResource(R.drawable.sun_icon)
            EventBus.getDefault().post(MapThemeChangedEvent(MapThemeType.DAY))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewZoomLevelEvent(event: NewZoomLevelEvent) {
        model.setMapZoomLevel(event.zoomLevel)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteFailedEvent(event: RouteFailedEvent) {

        val toast = Toast.makeText(this, "The flight could not be loaded, please try again", Toast.LENGTH_SHORT);
        toast.show()

        // Posted before CurrentFlight is reset. Subscribers that EventBus invokes directly on this
        // main thread still see the failed flight's state.
        EventBus.getDefault().post(UnloadFlightEvent())
        CurrentFlight.reset()
        CurrentFlight.setLoaded(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrafficEvent(trafficEvent: TrafficEvent) {
        // isFirstTimeTraffic starts false. The follow button is therefore only toggled on after a
        // TrafficStoppedEvent has set the flag, and then only for the first traffic update that
        // follows.
        if (isFirstTimeTraffic) {
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                    "window.NGCharts.component.toggleFollowButton(true);})", null)
            isFirstTimeTraffic = false
        }
        showTrafficOnMap(trafficEvent.traffic)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrafficStoppedEvent(trafficStoppedEvent: TrafficStoppedEvent) {
        if (trafficStoppedEvent.isError) {
            showNoSimDetectedToast()
        }
        stopAnimateTrafficButton()
        clearTrafficOnMap()
        // Re-arms the follow-button toggle for the next traffic stream.
        isFirstTimeTraffic = true
    }

    fun animateTrafficButton() {
        val pink = resources.getColor(R.color.colorAccent)
        // Runs 0 to 1 over 1000 ms, then reverses forever, so the button keeps pulsing until
        // stopAnimateTrafficButton cancels it. Calling this again replaces colorAnim with a new
        // animator without cancelling the old one.
        colorAnim = ObjectAnimator.ofFloat(0f, 1f)
        colorAnim!!.addUpdateListener { animation ->
            val animationValue = animation.animatedValue as Float
            // At the peak value of 1, scale is 1 - 1/16 = 0.9375 and alpha is 0. At 0, the button
            // is at full size and fully opaque.
            val scale = 1f - animationValue / 16f
            trafficButton.scaleX = scale
            trafficButton.scaleY = scale
            val alpha = 1 - animationValue
            trafficButton.alpha = alpha
            // The tint fades along with the view: the accent color's own alpha is multiplied by
            // the same factor.
            val animatedColor = adjustAlpha(pink, alpha)
            trafficButton.setColorFilter(animatedColor, PorterDuff.Mode.SRC_ATOP)
        }

        colorAnim!!.interpolator = AccelerateDecelerateInterpolator()
        colorAnim!!.duration = 1000
        colorAnim!!.repeatMode = ValueAnimator.REVERSE
        colorAnim!!.repeatCount = ValueAnimator.INFINITE
        colorAnim!!.start()
    }

    fun adjustAlpha(color: Int, factor: Float): Int {
        // Only the alpha channel is scaled, and it is rounded. For example, alpha 255 with factor
        // 0.5 gives round(127.5) = 128. The RGB channels are kept as they are.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    fun stopAnimateTrafficButton() {
        // Safe to call before any animation was started. The view properties below are reset
        // either way, so the button always returns to scale 1, alpha 1 and no tint.
        if (colorAnim != null) {
            colorAnim!!.cancel()
            colorAnim!!.end()
        }
        trafficButton.colorFilter = null
        trafficButton.scaleX = 1f
        trafficButton.scaleY = 1f
        trafficButton.alpha = 1f
    }

    private fun showNoSimDetectedToast() {
        Toast.makeText(this, "Cannot detect running simulator", Toast.LENGTH_SHORT).show()
    }

    private fun showTrafficOnMap(traffic: Traffic) {
        val moshi = Moshi.Builder().build()
        val jsonArrayAdapter = moshi.adapter(Traffic::class.java)
        val json = jsonArrayAdapter.toJson(traffic)
        // The Moshi output is JSON, which is inserted straight into the script as a JavaScript
        // object literal.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                "window.NGCharts.component.showTrafficPosition($json);})", null)
    }

    fun updateAutoLockBehavior() {
        // Both flags are always added or cleared together, following the single setting.
        if (Settings.isDisableAutoLock){
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    /*
    Wraps the base context with ViewPump so view inflation can be intercepted
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    fun addLegMarker(title: String, coordinates: String, tooltip: String) {
    }

}
