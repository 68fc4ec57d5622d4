package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.button.MaterialButton
import com.jaltetix.charts.R
import com.jaltetix.charts.events.charts.ChartsWasFilteredEvent
import com.jaltetix.charts.helpers.BaseFragment
import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.models.charts.ChartType
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.chartviewer.adapters.ChartsListAdapter
import com.jaltetix.charts.modules.main.chartviewer.events.CloseChartViewerEvent
import com.jaltetix.charts.modules.main.chartviewer.listeners.OnChartListInteractionListener
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.ArrayList

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.successUi

import org.apache.commons.lang3.text.WordUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

/**
 [AirportChartListFragment] is a fragment responsible for presenting the user with a list of
 charts that are available for an airport.
 */
class AirportChartListFragment : BaseFragment(), OnChartListInteractionListener {

    var airport: ChartAirport? = null
    var sidFilter: Boolean = true
    var starFilter: Boolean = true
    var appFilter: Boolean = true
    private var taxiFilter: Boolean = true
    private var refFilter: Boolean = true
    var currentFilterString: String = ""

    lateinit var charts: List<Chart>
    private var selectedChart: Chart? = null
    private lateinit var chartsRecyclerView: ListView
    private var airportNameTextView: TextView? = null
    private lateinit var noResultsTextView: TextView
    private lateinit var searchEditText: MaterialEditText
    private var mListener: OnChartListInteractionListener? = null
    private lateinit var nameTextView: TextView
    private lateinit var adapter: ChartsListAdapter
    private lateinit var refFilterButton: RelativeLayout
    lateinit var starFilterButton: RelativeLayout
    lateinit var appFilterButton: RelativeLayout
    private lateinit var taxiFilterButton: RelativeLayout
    lateinit var sidFilterButton: RelativeLayout
    private lateinit var filterButtons: ArrayList<RelativeLayout>
    private lateinit var closeButton: RelativeLayout
    lateinit var favoritesButton: ImageView
    private lateinit var infoButton: ImageView
    lateinit var overviewButton: MaterialButton
    var isFavorite = false
    private lateinit var overviewButtonHolder: RelativeLayout

    // Boolean used to check if only one filter is applied or multiple
    private var isSingleFilter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(mActivity!!.applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.charts_fragment, container, false)
        // Runs only when airport is set. With no airport the chart viewer is closed and the bare
        // layout is returned, leaving the lateinit views unassigned.
        this.airport?.let {
            chartsRecyclerView = view.findViewById(R.id.airportChartsList)
            nameTextView = view.findViewById(R.id.textfield_airport_name)
            closeButton = view.findViewById(R.id.chartlistfragment_closebutton)
            infoButton = view.findViewById(R.id.info_button)
            overviewButton = view.findViewById(R.id.overview_button)
            overviewButtonHolder = view.findViewById(R.id.overview_button_holder)

            val layoutManager = LinearLayoutManager(chartsRecyclerView.context)

            noResultsTextView = view.findViewById(R.id.airport_list_search_textview)
            noResultsTextView.visibility = View.GONE
            searchEditText = view.findViewById(R.id.chartFilterSearchView)
            favoritesButton = view.findViewById(R.id.favorites_button)
            favoritesButton.visibility = View.GONE
            overviewButtonHolder.visibility = View.GONE



            favoritesButton.setOnClickListener(FavoriteButtonClickListener(this, view))

            infoButton.setOnClickListener(AirportLookupClickListener(this, view))

            setupAirportInfoView(airport!!)

            // Filter out the charts dependent on the chartMode
            // if the chartMode is CAO and there are no CAO,
            // show all the standard charts with a warning

            if (RuntimeModel.chartMode == ChartMode.CAO && airport!!.chartMode == ChartAirport.STD ) {
                if (Settings.isDisplayCaoWarnings) {
                    // Shown only when the user has CAO warnings enabled.
                    Toast.makeText(mActivity, "This airport has no Airline (CAO) charts, showing standard IFR charts instead.", Toast.LENGTH_SHORT).show()
                }

                // CAO mode on an airport with only standard charts keeps standard charts plus
                // those with visibility 3.
                charts = charts.filter {
                    it.visibility == ChartAirport.STD || it.visibility == 3 // TODO: Better handle weird old charts
                }
            } else if (RuntimeModel.chartMode == ChartMode.CAO) {
                // show only CAO charts for airline mode
                if (airport!!.chartMode == ChartAirport.CAO || airport!!.chartMode == 3) {
                    charts = charts.filter {
                        it.visibility == ChartAirport.CAO || it.visibility == 3 // TODO: Better handle weird old charts
                    }
                } else {
                    // there are no airline charts
                    charts = ArrayList()
                }
            } else {
                charts = charts.filter {
                    // Standard mode keeps charts marked STD or STD+CAO.
                    it.visibility == ChartAirport.STD || it.visibility == ChartAirport.STD + ChartAirport.CAO // standard and standard/CAO charts
                }
            }


            // The adapter must exist before filterCharts and the click handlers, which all use it.
            // mListener was already set in onAttach.
            adapter = ChartsListAdapter(context!!, charts, mListener, ArrayList<String>())
            chartsRecyclerView.adapter = adapter

            closeButton.setOnClickListener { (activity as MainActivity).hideChartMenu() }

            // Must precede setupClickHandlers, which reads the lateinit filter buttons.
            setupFilterButtons(view)
            setupClickHandlers()
            // Must come after setupClickHandlers, otherwise the button has no listener yet.
            starFilterButton.performClick()
            filterCharts(currentFilterString)

            // Favorites load off the main thread, and the result is handled on the UI thread. The
            // favorites button stays hidden until this succeeds. A null result leaves favorite
            // null and shows the outline icon.
            task { FavoritesProvider() } successUi { result ->
                var favorite: Favorite? = null
                result?.forEach {
                    // Matches by ICAO identifier. Any match marks the airport as a favorite.
                    if (it.icao == airport!!.icaoAirportIdentifier) {
                        favorite = it;
                    }
                }

                // A failure to set the icon is ignored, and the button is still shown.
                try {
                    if (favorite != null) {
                        favoritesButton.setImageDrawable(mActivity!!.resources.getDrawable(R.drawable.favorite_icon_filled))
                        isFavorite = true
                    } else {
                        favoritesButton.setImageDrawable(mActivity!!.resources.getDrawable(R.drawable.favorite_icon_outline))
                        isFavorite = false
                    }
                } catch (e: Exception) { }
                favoritesButton.visibility = View.VISIBLE
            }

        } ?: EventBus.getDefault().post(CloseChartViewerEvent())

        return view
    }

    private fun setupAirportInfoView(chartAirport: ChartAirport) {
        // capitalizeFully also lowercases the rest of each word, so "LONDON HEATHROW" becomes
        // "London Heathrow".
        nameTextView.text = WordUtils.capitalizeFully(chartAirport.airportName)
    }

    private fun setupFilterButtons(view: View) {
        // Filter active should be opposite boolean to make it clearer. When it's 'enabled' it will be disabled...
        refFilterButton = view.findViewById(R.id.ref_filter_button)
        starFilterButton = view.findViewById(R.id.star_filter_button)
        appFilterButton = view.findViewById(R.id.app_filter_button)
        taxiFilterButton = view.findViewById(R.id.taxi_filter_button)
        sidFilterButton = view.findViewById(R.id.sid_filter_button)
        filterButtons = arrayListOf()

        filterButtons.add(refFilterButton)
        filterButtons.add(starFilterButton)
        filterButtons.add(appFilterButton)
        filterButtons.add(taxiFilterButton)
        filterButtons.add(sidFilterButton)

    }

    private fun setupClickHandlers() {
        // EditText Click Handler
        searchEditText.setOnClickListener {
            searchEditText.isCursorVisible = true
            searchEditText.requestFocus()
        }


        refFilterButton.setOnClickListener {
            overviewButtonHolder.visibility = View.GONE
            // disableAllFilterButtons clears every flag, so the chosen flag must be set after it.
            disableAllFilterButtons()
            enableFilterButton(refFilterButton)
            refFilter = true
            filterCharts(currentFilterString)
        }

        starFilterButton.setOnClickListener(StarFilterClickListener(this))

        taxiFilterButton.setOnClickListener {
            overviewButtonHolder.visibility = View.GONE
            disableAllFilterButtons()
            enableFilterButton(taxiFilterButton)
            taxiFilter = true
            filterCharts(currentFilterString)
        }

        sidFilterButton.setOnClickListener(SidOverviewButtonClickListener(this))
        appFilterButton.setOnClickListener(ApproachOverviewButtonClickListener(this))

        // Filter setup
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filter the chart list depending on filter and search phrase.
                filterCharts(s.toString())
                // Kept so the button handlers can re-run filterCharts with the current search text
                // when the chart type changes.
                currentFilterString = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        // EditText Click Handler
        searchEditText.setOnClickListener { searchEditText.isCursorVisible = true }

        // EditText OnEditorAction Handler
        searchEditText.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Sent when the user finishes typing
                searchEditText.clearFocus()
                closeKeyboard()
            }
            // Returning false lets the default editor action handling still run.
            false
        }
    }

    private fun closeKeyboard() {
        // Hides the soft keyboard and clears focus from the search field.
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
        searchEditText.clearFocus()
    }

    private fun updateNoResultsTextView() {
        // Shows a text stored in the 'no results' TextView if it has 0 views.
        var type = if (sidFilter) "SID" else ""
        // Each later flag overrides the earlier ones, so the priority is REF, TAXI, APP, STAR,
        // then SID. With all flags on, the text says "REF".
        type = if (starFilter) "STAR" else type
        type = if (appFilter) "APP" else type
        type = if (taxiFilter) "TAXI" else type
        type = if (refFilter) "REF" else type

        if (adapter.itemCount == 0) {
            noResultsTextView.text = if (searchEditText.text.toString().isBlank()) {
                "This airport has no " + type + "-charts."
            } else {
                "No matching " + type + " found."
            }
            noResultsTextView.visibility = View.VISIBLE
            // There is nothing to overview when the list is empty.
            overviewButtonHolder.visibility = View.GONE
        } else {
            noResultsTextView.visibility = View.GONE
            // Alpha is reset before the fade. The holder becomes visible only when the animation
            // starts, so each non-empty result with a SID, STAR or APP filter fades it in over 500 ms.
            if (sidFilter || starFilter || appFilter) {
                overviewButtonHolder.alpha = 0f
                overviewButtonHolder.animate().withStartAction {
                    overviewButtonHolder.visibility = View.VISIBLE
                }.alpha(1f).setDuration(500)
            }
        }
    }

    //region Button Animations
    internal fun disableAllFilterButtons() {
        // Turning every flag off first makes the following enable a single-type filter.
        sidFilter = false
        starFilter = false
        appFilter = false
        taxiFilter = false
        refFilter = false

        // Each button also restarts the list fade-in.
        for (button in filterButtons) {
            disableFilterButton(button) // Needs to manually disable its layouts.
        }
    }

    private fun enableAllFilterButtonsAndFilters() {
        sidFilter = true
        starFilter = true
        appFilter = true
        taxiFilter = true
        refFilter = true
        isSingleFilter = false
        // Needs to manually enable all its layouts incl alpha animations ect.
        for (button in filterButtons) {
            enableFilterButton(button) // Needs to manually enable its layouts.
        }
    }

    internal fun enableFilterButton(button: RelativeLayout) {
        // Animates the light above the button
        button.animate().alpha(1f).duration = 500
        // Animates the icon
        button.animate().scaleX(1.2f).duration = 300
        button.animate().scaleY(1.2f).duration = 300

        // The list is hidden and faded back in so the new filter result appears smoothly.
        chartsRecyclerView.alpha = 0f
        chartsRecyclerView.animate().alpha(1f).duration = 500
    }

    private fun disableFilterButton(button: RelativeLayout) {
        button.animate().alpha(0.6f).duration = 500
        button.animate().scaleX(1f).duration = 300
        button.animate().scaleY(1f).duration = 300

        chartsRecyclerView.alpha = 0f
        chartsRecyclerView.animate().alpha(1f).duration = 500
    }
    //endregion

    internal fun filterCharts(textFilterString: String) {
        var buttonFilterString = ""
        // Checks which toggle buttons are active; the chart type of every active button
        // is appended to one string, which is passed to the adapter and used to look for matches

        buttonFilterString += if (refFilter) ChartType.REF.toString() else ""
        buttonFilterString += if (appFilter) ChartType.APPROACH.toString() else ""
        buttonFilterString += if (starFilter) ChartType.STAR.toString() else ""
        buttonFilterString += if (sidFilter) ChartType.SID.toString() else ""
        buttonFilterString += if (taxiFilter) ChartType.TAXI.toString() else ""


        // Buttons have no active filter(s), search for nothing...
        if (buttonFilterString.isEmpty()) {
            // The same placeholder is sent whether no button or all five are active, so the
            // adapter sees both cases alike.
            buttonFilterString = "noButtonFilter"
        }

        // All button filters are active! (inactive) Set the search string as "noButtonFilter" holder string
        if (refFilter && appFilter && starFilter && sidFilter && taxiFilter) {
            buttonFilterString = "noButtonFilter"
        }

        // Textfield has no active text, search for nothing...
        val textPartOfFilterString = if (textFilterString.isEmpty()) "noTextFilter" else textFilterString

        // Pass the buttons [ChartTypes], and the text after the ● character.
        // The chartsAdapter splits the string in 2 for buttons and text.
        // this ChartsAdapter handles all the search logic
        adapter.filter.filter("$buttonFilterString●$textPartOfFilterString")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment is its own row listener. It is cleared on detach, together with the
        // EventBus registration made here.
        mListener = this
        EventBus.getDefault().register(this)

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        // Unregistration is paired with onAttach so that events stop reaching a detached fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     Triggered by the fragment class itself when a row in the listview is clicked in order to
     display the chart for the user.

     @param chart The charts that should be shown on the Map.
     */
    override fun onChartClicked(chart: Chart) {
        EventBus.getDefault().post(ShowAirportChartEvent(chart, false))
    }

    /**
     Triggered by the fragment class itself when the overlay button of a row is clicked in order to
     show the chart as an overlay on the map.
     */
    override fun onChartOverlayButtonClicked(chart: Chart) {
        (activity as MainActivity).showOverlayChartOnMap(chart)
        // The overlay is shown on the map first, then the chart viewer is closed.
        EventBus.getDefault().post(CloseChartViewerEvent())
    }

    // Triggered by the EventBus when a chart is shown, marks it as
    // the selected chart in the list.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAirportChartEvent(event: ShowAirportChartEvent) {
        // The chart being shown is highlighted as selected in the list.
        adapter.setSelectedChart(event.chart)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartsWasFilteredEvent(event: ChartsWasFilteredEvent) {
        // The no-results text is updated when this event arrives, not right after filterCharts.
        // Filter.filter returns before its results are published, so adapter counts read earlier
        // would be stale.
        updateNoResultsTextView() // Check if theres any views in the list, if 0 display no results!
    }
    companion object {
        // Used for instantiating this fragment, [airport] is the
        // selected airport which the charts is displayed for, and
        // [charts] are the charts for that airport.
        fun newInstance(airport: ChartAirport, charts: List<Chart>) =
                AirportChartListFragment().apply {
                    // The arguments are stored in plain fields, not in a Bundle. A fragment
                    // recreated by the system therefore has a null airport and takes the close
                    // path in onCreateView.
                    this.airport = airport
                    this.charts = charts
                }
    }
}
