/*
 * Shows one chart image in a rotatable container, with buttons to close, rotate, open the
 * airport's chart list, overlay the chart on the map and pin it. Work is driven by EventBus:
 * ShowAirportChartEvent calls showChart, which loads the PNG, sets the current chart and updates
 * the overlay and pin buttons; each TrafficEvent then calls handleTraffic, which projects the
 * aircraft's longitude and latitude into PNG pixels for ChartViewer or shows a warning toast.
 * currentChart and noticeHasBeenShown are shared by these paths. The subscription lasts from
 * onCreate to onDestroy, and handlers that touch views assume onCreateView has already run.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.davemorrissey.labs.subscaleview.ImageSource
import com.jaltetix.charts.R
import com.jaltetix.charts.events.traffic.TrafficEvent
import com.jaltetix.charts.events.traffic.TrafficStoppedEvent
import com.jaltetix.charts.layouts.RotateLayout
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.geometry.BoundingBox
import com.jaltetix.charts.models.geometry.DoublePoint
import com.jaltetix.charts.models.traffic.Traffic
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.chartviewer.ChartViewer
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.ChartManager
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.ChartPngPath
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasAddedToPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasRemovedFromPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.CloseChartViewerEvent
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.MapThemeType
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import com.jaltetix.charts.tools.Tools

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

class ChartViewerFragment : Fragment() {

    companion object {
        private val TAG = ChartViewerFragment::class.java.name

        fun newInstance(): ChartViewerFragment {
            return ChartViewerFragment()
        }
    }

    private lateinit var containerLayout: LinearLayout
    private lateinit var chartViewer: ChartViewer
    private lateinit var closeButton: RelativeLayout
    private lateinit var rotateLeftButton: RelativeLayout
    private lateinit var rotateRightButton: RelativeLayout
    private lateinit var overlayButton: RelativeLayout
    private lateinit var chartListButton: RelativeLayout
    private lateinit var pinButton: RelativeLayout
    private lateinit var baseContainer: FrameLayout
    private lateinit var disclaimerFakeView: View

    /**
     * Limits each warning toast to one showing. showChart clears it, and handleTraffic clears it
     * once the aircraft is drawn again. It is set only when a toast is actually shown, so a
     * warning raised while the view is hidden appears later.
     */
    var noticeHasBeenShown = false

    /**
     * Set only by showChart after the chart's file URI resolves without throwing; stays null until
     * then, so traffic events are ignored.
     */
    private var currentChart: Chart? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is tied to the fragment's lifecycle, not the view's, so events can reach
        // handlers whenever the fragment exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ng_chart_rotate_container, container, false)

        containerLayout = view.findViewById(R.id.map_view_holder)
        disclaimerFakeView = view.findViewById(R.id.disclaimer_fake_view)
        chartViewer = view.findViewById(R.id.chart_viewer)
        closeButton = view.findViewById(R.id.chart_viewer_close_button)
        rotateLeftButton = view.findViewById(R.id.chart_viewer_rotate_left_button)
        rotateRightButton = view.findViewById(R.id.chart_viewer_rotate_right_button)
        overlayButton = view.findViewById(R.id.chart_viewer_overlay_button)
        chartListButton = view.findViewById(R.id.chart_viewer_chart_list_button)
        pinButton = view.findViewById(R.id.chart_viewer_pin_button)
        // The layout's root must be a FrameLayout, or this cast throws.
        baseContainer = view as FrameLayout

        // activity!! requires the fragment to be attached while the view is built.
        val closeButtonImage = ContextCompat.getDrawable(activity!!, R.drawable.button_close_chartviewer)
        val rotateLeftImage = ContextCompat.getDrawable(activity!!, R.drawable.button_rotate_left)
        val rotateRightImage = ContextCompat.getDrawable(activity!!, R.drawable.button_rotate_right)
        val overlayButtonImage = ContextCompat.getDrawable(activity!!, R.drawable.overlay_button)
        val chartListButtonImage = ContextCompat.getDrawable(activity!!, R.drawable.charts_button)

        closeButton.background = getBackgroundDrawable(Color.WHITE, closeButtonImage!!)
        rotateLeftButton.background = getBackgroundDrawable(Color.WHITE, rotateLeftImage!!)
        rotateRightButton.background = getBackgroundDrawable(Color.WHITE, rotateRightImage!!)
        overlayButton.background = getBackgroundDrawable(Color.WHITE, overlayButtonImage!!)
        chartListButton.background = getBackgroundDrawable(Color.WHITE, chartListButtonImage!!)


        // Hidden until showChart finds the chart's airport in the loaded flight.
        pinButton.visibility = View.GONE

        rotateLeftButton.setOnClickListener { rotateImageView(90f, true) }
        rotateRightButton.setOnClickListener { rotateImageView(-90f, true) }

        // The airport lookup runs in a Kovenant task off the main thread; successUi posts
        // OpenChartListEvent back on the UI thread.
        chartListButton.setOnClickListener {
            task {
                FmsRepo.getAirport(currentChart!!.icaoAirportIdentifier!!)
            } successUi {
                EventBus.getDefault().post(OpenChartListEvent(it!!))
            } failUi {
                // Lookup failures are ignored
            }
        }

        closeButton.setOnClickListener { EventBus.getDefault().post(CloseChartViewerEvent()) }

        // The click only posts an add or remove event; the button image changes later in the
        // matching event handler, not here.
        pinButton.setOnClickListener {
            if (CurrentFlight.loaded) {
                val pinboard = CurrentFlight.pinboard
                if (pinboard != null) {
                    val charts = pinboard.charts
                    // Pinned means the pinboard map has an entry for the chart's airport
                    // containing a chart with the same fileName.
                    val isPinned = charts[currentChart!!.icaoAirportIdentifier!!] != null && charts[currentChart!!.icaoAirportIdentifier!!]!!.firstOrNull { c -> c.fileName == currentChart?.fileName} != null
                    if (isPinned) {
                        EventBus.getDefault().post(ChartWasRemovedFromPinboardEvent(currentChart!!))
                    } else {
                        EventBus.getDefault().post(ChartWasAddedToPinboardEvent(currentChart!!))
                    }
                }
            }
        }
        // Settings.username must already be set before the view is created, or this throws.
        chartViewer.username = Settings.username!!

        return view
    }
    /**
     * With a null mask, the ripple is drawn within the content drawable given here.
     */
    fun getBackgroundDrawable(@ColorInt pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable {
        return RippleDrawable(getPressedState(pressedColor), backgroundDrawable, null)
    }

    fun getPressedState(@ColorInt pressedColor: Int): ColorStateList {
        // A single empty state set matches every view state, so the ripple always uses
        // pressedColor.
        return ColorStateList(arrayOf(IntArray(0)), intArrayOf(pressedColor))
    }

    /**
     * With reset true, degrees is added to the current angle and the chart is re-fitted. With
     * reset false, the angle is set outright and scale and centre are kept.
     */
    fun rotateImageView(degrees: Float, reset: Boolean) {
        val rotateLayoutParams = (containerLayout.layoutParams as RotateLayout.LayoutParams)
        if (reset) {
            // Kotlin's % keeps the sign. From 270, rotating left gives (270 + 90) % 360 = 0; from
            // 0, rotating right gives -90, not 270.
            rotateLayoutParams.angle = (rotateLayoutParams.angle + degrees.toInt()) % 360
        } else {
            rotateLayoutParams.angle = degrees.toInt()
        }
        containerLayout.requestLayout()
        // Wait two frames so the rotated layout has been measured before resetting the view
        Choreographer.getInstance().postFrameCallback {
            Choreographer.getInstance().postFrameCallback {
                if (reset) {
                    chartViewer.resetScaleAndCenter()
                }
                // Makes the container fully opaque only after the rotated layout has been
                // measured.
                containerLayout.alpha = 1f
            }
        }
    }

    private fun showChart(chart: Chart) {
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.icon_pinboard_added)
        val drawable2 = ContextCompat.getDrawable(activity!!, R.drawable.icon_pinboard_normal)
        // Cleared before the URI lookup, so it resets even if that lookup throws and the previous
        // chart stays shown.
        noticeHasBeenShown = false
        val uriRet: ChartPngPath?
        try {
            uriRet = ChartManager.getFileUriForChart(chart)
        } catch (ex: Exception) {
            // On failure the previous chart, buttons and currentChart stay as they were.
            return
        }
        currentChart = chart

        if (chart.hasGeoRef) {
            overlayButton.isClickable = true
            overlayButton.alpha = 1f
            // The listener captures this chart, so each call to showChart replaces it with one for
            // the new chart.
            overlayButton.setOnClickListener {
                (activity as MainActivity).showOverlayChartOnMap(chart)
                EventBus.getDefault().post(CloseChartViewerEvent())
            }
        } else {
            // Dimmed and made unclickable, but any listener set for an earlier georeferenced chart
            // stays attached.
            overlayButton.alpha = 0.3f
            overlayButton.isClickable = false
        }

        if (uriRet != null) {
            // Only the DAY theme uses the day image; every other theme uses the night image.
            val uri = if (RuntimeModel.mapTheme == MapThemeType.DAY) uriRet.day else uriRet.night
            chartViewer.setImage(ImageSource.uri(uri))
            // Sets the angle to 0 without re-fitting, and restores the container's alpha.
            rotateImageView(0f, false)
        }

        if (CurrentFlight.loaded && currentChart != null) {
            // The button is shown only if the chart's airport is part of the loaded flight.
            pinButton.visibility = if (!CurrentFlight.isAirportInFlight(currentChart!!.icaoAirportIdentifier!!)) View.GONE else View.VISIBLE
            val pinboard = CurrentFlight.pinboard
            // With no pinboard, the button keeps whatever image it had before.
            if (pinboard != null) {
                val charts = pinboard.charts
                val isPinned = charts[currentChart!!.icaoAirportIdentifier!!] != null && charts[currentChart!!.icaoAirportIdentifier!!]!!.firstOrNull { c -> c.fileName == currentChart?.fileName} != null
                if (isPinned) {
                    pinButton.background = getBackgroundDrawable(Color.WHITE, drawable!!)
                } else {
                    pinButton.background = getBackgroundDrawable(Color.WHITE, drawable2!!)
                }
            }
        }
    }

    /**
     * Without a georeference no projection is possible, so only the "does not support moving maps"
     * warning path runs.
     */
    private fun handleTraffic(traffic: Traffic, chart: Chart) {
        if (chart.hasGeoRef) {
            val image = ChartManager.getFileUriForChart(chart)
            val pngBBox = Tools.getBoundingBoxFromPng(image!!.day)
            val chartBBox = BoundingBox(chart.bboxLocal!!)
            val geoRefBbox = BoundingBox(chart.planView?.bboxGeo!!)
            val localBBox = BoundingBox(chart.planView?.bboxLocal!!)


            // One factor taken from the maxY values is used for both axes to scale chart-local
            // units to PNG pixels. For example, 2000 / 1000 gives 2.
            val pngChartRatio = pngBBox.maxY / chartBBox.maxY
            // x holds longitude and y holds latitude, matching the georeferenced box.
            val aircraftCoordinates = DoublePoint(traffic.aircraft!!.position!!.longitude!!, traffic.aircraft!!.position!!.latitude!!)

            if (geoRefBbox.contains(aircraftCoordinates)) {
                val fromWidth = geoRefBbox.dx
                val fromHeight = geoRefBbox.dy
                val toWidth = localBBox.dx
                val toHeight = localBBox.dy
                // Offsets run from the box's minX edge and from its maxY edge (the highest
                // latitude), so PNG y grows as latitude falls.
                val localDistance = DoublePoint(Math.abs(aircraftCoordinates.x - geoRefBbox.minX), Math.abs(aircraftCoordinates.y - geoRefBbox.maxY))

                // Map the geographic offset into pixel coordinates of the PNG
                val pngX = (localBBox.minX * pngChartRatio) + ((toWidth / fromWidth) * pngChartRatio) * localDistance.x
                // Worked example: minX 10, maxY 60, fromWidth 2, fromHeight 1; local minX 100,
                // minY 50, toWidth 400, toHeight 200; ratio 2; aircraft at (11, 59.5). The offset
                // is (1, 0.5), pngX = 200 + 400 * 1 = 600 and pngY = 100 + 400 * 0.5 = 300.
                val pngY = (localBBox.minY * pngChartRatio) + ((toHeight / fromHeight) * pngChartRatio) * localDistance.y
                val pngCoordinates = DoublePoint(pngX, pngY)

                // Dividing by the ratio returns to chart-local units, which is the space the inset
                // boxes use. The first inset containing the point hides the aircraft and ends the
                // method.
                for (inset in chart.insets!!) {
                    val insetBbox = BoundingBox(inset.bboxLocal!!)
                    if (insetBbox.contains(DoublePoint(pngCoordinates.x / pngChartRatio, pngCoordinates.y / pngChartRatio))) {
                        chartViewer.setRenderTraffic(false)
                        chartViewer.invalidate()
                        // Unlike the other two warnings, the inset notice does not check
                        // Settings.isDisplayWarnings.
                        if (!noticeHasBeenShown) {
                            if (baseContainer!!.visibility == View.VISIBLE) {
                                showToast("Aircraft is over an inset.")
                                noticeHasBeenShown = true
                            }
                        }
                        return
                    }
                }

                // The aircraft is drawable again, so a later inset or out-of-bounds warning may
                // show once more.
                noticeHasBeenShown = false


                chartViewer.setRenderTraffic(true)
                chartViewer.aircraftX = pngCoordinates.x.toFloat()
                chartViewer.aircraftY = pngCoordinates.y.toFloat()
                // True heading is passed as the drawing rotation.
                chartViewer.aircraftRotation = traffic.aircraft!!.status!!.trueHeading.toFloat()
                chartViewer.invalidate()
            } else {
                chartViewer.setRenderTraffic(false)
                chartViewer.invalidate()
                if (!noticeHasBeenShown) {
                    if (Settings.isDisplayWarnings) {
                        if (baseContainer!!.visibility == View.VISIBLE) {
                            showToast("Aircraft is outside the chart bounds.")
                            noticeHasBeenShown = true
                        }
                    }
                }
            }
        } else {
            chartViewer.setRenderTraffic(false)
            chartViewer.invalidate()
            if (!noticeHasBeenShown) {
                if (Settings.isDisplayWarnings) {
                    if (baseContainer!!.visibility == View.VISIBLE) {
                        showToast("This chart does not support moving maps.")
                        noticeHasBeenShown = true
                    }
                }
            }
        }
    }

    private fun showToast(message: String) {
        // activity may be null if the fragment is detached; it is cast to a nullable Context.
        val context = activity as Context?
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAirportChartEvent(event: ShowAirportChartEvent) {
        // Logs the requested chart before showing it.
        Log.d(ChartViewerFragment.TAG, "We want show " + event.chart)
        showChart(event.chart)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrafficEvent(event: TrafficEvent) {
        // Traffic is ignored until showChart has set a current chart.
        if (currentChart != null) {
            handleTraffic(event.traffic, currentChart!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrafficStoppedEvent(event: TrafficStoppedEvent) {
        // Only hides the aircraft; the last position values stay in ChartViewer.
        chartViewer.setRenderTraffic(false)
        chartViewer.invalidate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartWasRemovedFromPinboardEvent(event: ChartWasRemovedFromPinboardEvent) {
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.icon_pinboard_normal)
        // Charts are matched by fileName, so events for other charts leave the button alone.
        if (event.chart.fileName == currentChart?.fileName) {
            pinButton.background = getBackgroundDrawable(Color.WHITE, drawable!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartWasAddedToPinboardEvent(event: ChartWasAddedToPinboardEvent) {
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.icon_pinboard_added)
        // Same fileName match as the removal handler, but this sets the pinned image.
        if (event.chart.fileName == currentChart?.fileName) {
            pinButton.background = getBackgroundDrawable(Color.WHITE, drawable!!)
        }
    }
}
