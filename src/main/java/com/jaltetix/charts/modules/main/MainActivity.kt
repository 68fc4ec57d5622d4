package com.jaltetix.charts.modules.main

import android.animation.ValueAnimator
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.modules.main.chartviewer.fragments.AirportChartListFragment
import com.jaltetix.charts.modules.main.chartviewer.fragments.ChartViewerFragment
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.RoutePanelFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchFragment
import org.jetbrains.anko.AnkoLogger
import org.koin.android.architecture.ext.viewModel

class MainActivity : AppCompatActivity(), AnkoLogger {

    private val TAG = MainActivity::class.java.simpleName

    /**
     * Reading a lateinit property before it is assigned throws
     * UninitializedPropertyAccessException, so these views must be bound before any handler
     * touches them.
     */
    lateinit var myWebView: WebView
    var client: WebViewClient? = null
    private var isFirstTimeTraffic = true

    var colorAnim: ValueAnimator? = null

    lateinit var chartsButton: RelativeLayout
    lateinit var layerChangeButton: TextView
    lateinit var trafficButton: ImageView
    lateinit var themeChangeButton: ImageView
    lateinit var favoritesButton: ImageView
    private var expandButton: Button? = null
    lateinit var trafficContainer: RelativeLayout
    private lateinit var chartListContainer: RelativeLayout
    lateinit var pinboardFragment: PinboardFragment
    lateinit var topFlightNameTextView: TextView

    /**
     * These containers and fragments are nullable rather than lateinit, so every use has to handle
     * null.
     */
    private var routePanelContainer: RelativeLayout? = null
    private var topContainer: FrameLayout? = null
    private var chartViewAndOtherContainer: LinearLayout? = null
    private var infoContainer: RelativeLayout? = null
    private var overviewContainer: RelativeLayout? = null
    private lateinit var superSearchContainer: RelativeLayout
    private var pinboardContainer: RelativeLayout? = null
    private var chartViewContainer: RelativeLayout? = null

    private var airportChartListFragment: AirportChartListFragment? = null
    private var chartViewerFragment: ChartViewerFragment? = null
    private var routePanelFragment: RoutePanelFragment? = null
    private var superSearchFragment: SuperSearchFragment? = null

    /**
     * Resolved lazily through Koin on first access and scoped to this activity, so the same
     * MainViewModel instance survives configuration changes such as rotation.
     */
    private val model: MainViewModel by viewModel()
}
