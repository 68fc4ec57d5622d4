/*
 * Shows one airport's details on three swipeable pages (general information, runways and
 * communications) under a tab strip. The caller sets the airport property before the view is
 * built, and after a recreation it is read back from JSON in the saved state. onCreateView
 * inflates all three pages up front and fills the general page at once. It then starts two
 * background tasks that load runways and communications from FmsRepo and fill those pages on the
 * UI thread. Closing the panel and opening charts are posted as EventBus events for the host to
 * handle.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.jaltetix.charts.R
import com.jaltetix.charts.helpers.LatLngToDegreesConverter
import com.jaltetix.charts.helpers.TabLayoutMediator
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.AirportCommunication
import com.jaltetix.charts.models.navdata.Runway
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.network.repos.FmsRepo
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi

import kotlin.math.roundToInt

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.successUi

import org.apache.commons.lang3.text.WordUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger

/**
 * Keeps the three page views in fields so that both the view-lookup code and AirportSectionAdapter
 * work on the same instances.
 */
class InfoFragmentAirport : Fragment(), AnkoLogger {
  companion object {
    /**
     * Bundle key that onSaveInstanceState writes the airport JSON under and onCreate reads it back
     * from.
     */
    private var AIRPORT_KEY = "airport_key"
    private val TAG = InfoFragmentAirport::class.java.name
    /**
     * The arguments bundle is left empty, so the caller must assign airport before the view is
     * created; otherwise onCreateView posts HideInfoFragmentEvent.
     */
    fun newInstance(): InfoFragmentAirport {
      val fragment = InfoFragmentAirport()
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }

  /**
   * Supplies both the tab labels and the page count, in the same order as mainView, runwaysView and commsView.
   */
  private val sections = listOf("General", "Runways", "Comms")
  /**
   * Inflated without being attached, so findViewById on them works before ViewPager2 ever shows
   * them.
   */
  private lateinit var mainView : View
  private lateinit var runwaysView : View
  private lateinit var commsView : View
  protected lateinit var viewPager : ViewPager2
  private lateinit var tabLayout: TabLayout

  /**
   * Read again when a charts button is clicked and when the fetch tasks run, so replacing it after
   * creation changes which identifier those use.
   */
  var airport: Airport? = null
  private lateinit var icaoTextView : MaterialEditText
  private lateinit var iataTextView : MaterialEditText
  private lateinit var nameTextView : MaterialEditText
  private lateinit var cityCountryTextView : MaterialEditText
  private lateinit var runwayContainer : LinearLayout
  private lateinit var ifrCapabilityTextView : TextView
  private lateinit var longestRunwayTextView : MaterialEditText
  private lateinit var latlonTextView : MaterialEditText
  private lateinit var highFrequencyCommsTextView : TextView
  private lateinit var veryHighFrequencyCommsTextView : TextView
  private lateinit var ultraHighFrequencyCommsTextView : TextView
  private lateinit var elevationTextView : TextView
  private lateinit var magneticVariationTextView : MaterialEditText
  private lateinit var publicMilitaryIndicatorTextView : MaterialEditText
  private lateinit var openChartsButton : RelativeLayout
  private lateinit var openChartsExtraButton : Button
  private lateinit var titleVeryHighFrequencyCommsTextView : TextView
  private lateinit var titleHighFrequencyCommsTextView : TextView
  private lateinit var titleUltraHighFrequencyCommsTextView : TextView
  private lateinit var crossCloseButton: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if(savedInstanceState != null) {
      val airportAdapter = Moshi.Builder().build().adapter(Airport::class.java)
      airport = airportAdapter.fromJson(savedInstanceState.getString(AIRPORT_KEY)!!)
    }
    arguments?.let { }
    // Keeps this instance across configuration changes, so airport survives them even without the
    // bundle round trip.
    retainInstance = true
  }

  @SuppressLint("SetTextI18n")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val rootView = inflater.inflate(R.layout.info_fragment_airport, container, false)
    mainView = inflater.inflate(R.layout.info_fragment_airport_main, container, false)
    runwaysView = inflater.inflate(R.layout.info_fragment_airport_runways, container, false)
    commsView = inflater.inflate(R.layout.info_fragment_airport_comms, container, false)

    // With no airport the host is asked to hide the panel and a bare root is returned; every
    // lateinit view field below then stays unassigned, so touching one would throw.
    if(airport == null) {
      EventBus.getDefault().post(HideInfoFragmentEvent())
      return rootView
    }
    // Local non-null copy, needed because the mutable property cannot be smart-cast.
    val airport = airport!!
    viewPager = rootView.findViewById(R.id.view_pager)
    ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, sections)
    viewPager.adapter = AirportSectionAdapter()
    tabLayout = rootView.findViewById(R.id.tabs)
    // Tab titles come from sections by position, which matches the page order in
    // AirportSectionAdapter.
    TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.OnConfigureTabCallback { tab, position ->
      tab.text = sections[position]
    }).attach()
    // Must run after attach(), because the mediator is what creates the tabs being given custom
    // text views here.
    for (i in 0 until tabLayout.tabCount) {
      val customView = inflater.inflate(R.layout.custom_tab_textview, container, false) as TextView
      customView.typeface = ResourcesCompat.getFont(activity!!, R.font.inter_ui_medium)
      customView.setTextColor(resources.getColorStateList(R.drawable.tab_selector_textview))
      val tab = tabLayout.getTabAt(i)
      if(tab != null) tab.customView = customView
    }

    crossCloseButton = rootView.findViewById(R.id.airport_ok_button)
    runwayContainer = runwaysView.findViewById(R.id.airport_runways_container)
    elevationTextView = mainView.findViewById(R.id.textfield_elevation)
    iataTextView = mainView.findViewById(R.id.textfield_iata_code)
    icaoTextView = mainView.findViewById(R.id.textfield_icao_code)
    nameTextView = mainView.findViewById(R.id.textfield_airport_name)
    ifrCapabilityTextView = mainView.findViewById(R.id.textfield_ifr_capability)
    latlonTextView = mainView.findViewById(R.id.textfield_latlon)
    longestRunwayTextView = mainView.findViewById(R.id.textfield_longest_runway)
    magneticVariationTextView = mainView.findViewById(R.id.textfield_magnetic_variation)
    openChartsExtraButton = mainView.findViewById(R.id.airport_open_charts_extra_button)
    publicMilitaryIndicatorTextView = mainView.findViewById(R.id.textfield_public_military_indicator)
    cityCountryTextView = mainView.findViewById(R.id.textfield_city_country)
    openChartsButton = mainView.findViewById(R.id.airport_open_charts_button)
    titleHighFrequencyCommsTextView = commsView.findViewById(R.id.high_frequency_title)
    highFrequencyCommsTextView = commsView.findViewById(R.id.high_frequency_communications_list_textview)
    titleVeryHighFrequencyCommsTextView = commsView.findViewById(R.id.very_high_frequency_title)
    veryHighFrequencyCommsTextView = commsView.findViewById(R.id.very_high_frequency_communications_list_textview)
    titleUltraHighFrequencyCommsTextView = commsView.findViewById(R.id.ultra_high_frequency_title)
    ultraHighFrequencyCommsTextView = commsView.findViewById(R.id.ultra_high_frequency_communications_list_textview)

    // Every band starts hidden; setupCommunications reveals a band only when at least one entry
    // falls in it, so an empty or failed fetch leaves the page blank.
    titleHighFrequencyCommsTextView.visibility = View.GONE
    highFrequencyCommsTextView.visibility = View.GONE
    titleVeryHighFrequencyCommsTextView.visibility = View.GONE
    veryHighFrequencyCommsTextView.visibility = View.GONE
    titleUltraHighFrequencyCommsTextView.visibility = View.GONE
    ultraHighFrequencyCommsTextView.visibility = View.GONE

    // Metres are feet divided by 3.281 and rounded; for example 1000 ft gives 304.78, shown with
    // locale grouping as "1,000 ft (305 m)".
    elevationTextView.setText("" + String.format("%,d", airport.elevation)
      + " ft ("+ String.format("%,d", (airport.elevation / 3.281f).roundToInt())
      + " m)")
    iataTextView.setText(if (airport.iata.isNotEmpty()) airport.iata else "N/A")
    // The !! throws if the identifier is null; the fetch tasks below also rely on it being
    // non-null.
    icaoTextView.setText(if (airport.identifier!!.isNotEmpty()) airport.identifier else "N/A")
    nameTextView.setText(WordUtils.capitalizeFully(airport.name))
    ifrCapabilityTextView.setText(if (airport.ifrCapability) "Yes" else "No")
    latlonTextView.setText(LatLngToDegreesConverter.convert(airport.latitude, airport.longitude))
    longestRunwayTextView.setText("" + String.format("%,d", airport.longestRunway)
      + " ft ("+ String.format("%,d", (airport.longestRunway / 3.281f).roundToInt())
      + " m)")
    magneticVariationTextView.setText("" + airport.magneticVariation + "°")
    // Unknown codes fall through to "Military", the same label as "M".
    publicMilitaryIndicatorTextView.setText(when(airport.publicMilitaryIndicator) {
      "C" -> "Public"
      "M" -> "Military"
      "P" -> "Private"
      else -> "Military"
    })
    // For example, city "new york", state "ny" and country "united states" give "New York, NY,
    // United States"; a null or empty state drops the middle part.
    cityCountryTextView.setText("" +
      WordUtils.capitalizeFully("${airport.servingCity}, ") +
      (if(airport.stateName?.isNotEmpty() == true) "${airport.stateName!!.toUpperCase()}, " else "") +
      WordUtils.capitalizeFully(airport.countryName))

    crossCloseButton.setOnClickListener {
      EventBus.getDefault().post(HideInfoFragmentEvent())
    }

    // White ripple drawn over the charts_button drawable; see getBackgroundDrawable.
    openChartsButton.background = getBackgroundDrawable(Color.WHITE, ContextCompat.getDrawable(activity!!, R.drawable.charts_button)!!)

    // Chart access is enabled only when charts equals 1; otherwise the main button is dimmed and
    // made non-clickable, and the extra button is made fully transparent, with no listeners set on
    // either.
    if(airport.charts == 1) {
      openChartsButton.isClickable = true
      openChartsButton.alpha = 1f
      openChartsExtraButton.alpha = 1f
      openChartsButton.setOnClickListener {
        // Sends the current property value at click time, not the local captured above.
        EventBus.getDefault().post(OpenChartListEvent(airport = this@InfoFragmentAirport.airport!!))
      }
      openChartsExtraButton.setOnClickListener {
        EventBus.getDefault().post(OpenChartListEvent(airport = this@InfoFragmentAirport.airport!!))
      }
    }
    else {
      openChartsButton.isClickable = false
      openChartsButton.alpha = 0.3f
      openChartsExtraButton.alpha = 0f
    }

    // The call runs off the main thread and successUi runs on the UI thread; there is no failure
    // handler, so an error leaves the runways page empty.
    task {
      FmsRepo.getRunwaysForAirport(this@InfoFragmentAirport.airport!!.identifier!!)
    } successUi {
      // A null or empty result adds no rows.
      if(it.isNullOrEmpty().not()) {
        val runways = it!!
        setupRunways(runways, inflater)
      }
    }
    task {
      FmsRepo.getCommunicationsForAirport(this@InfoFragmentAirport.airport!!.identifier!!)
    } successUi {
      if(it.isNullOrEmpty().not()) {
        val communications = it!!
        setupCommunications(communications)
      }
    }

    return rootView
  }

  /**
   * With a null mask the ripple is clipped to the content drawable, so the press effect follows
   * the background's shape.
   */
  fun getBackgroundDrawable(pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable {
    // Ripple color when pressing the view
    val pressedState = getPressedState(pressedColor)

    // Creating the ripple
    return RippleDrawable(pressedState, backgroundDrawable, null)
  }

  /**
   * The one state set is an empty int array, which matches every state, so pressedColor is used
   * whatever the view's state.
   */
  fun getPressedState(pressedColor: Int): ColorStateList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(pressedColor))

  /**
   * Entries are grouped into HF, VHF and UHF text by frequencyUnits "H", "V" and "U"; any other
   * unit is dropped. Order within a band follows the input list.
   */
  private fun setupCommunications(communications: List<AirportCommunication>) {
    var ultraHighFrequencyText = ""
    var highFrequencyText = ""
    var veryHighFrequencyText = ""

    for(string in communications) {
      when(string.frequencyUnits) {
        "H" -> {
          highFrequencyText += createCommunicationString(string)
        }
        "V" -> {
          veryHighFrequencyText += createCommunicationString(string)
        }
        "U" -> {
          ultraHighFrequencyText += createCommunicationString(string)
        }
      }
    }

    // The trim removes the trailing newline that createCommunicationString adds to the last entry.
    if(highFrequencyText.isNotEmpty()) {
      titleHighFrequencyCommsTextView.visibility = View.VISIBLE
      highFrequencyCommsTextView.visibility = View.VISIBLE
      highFrequencyCommsTextView.text = highFrequencyText.trim { it <= ' ' }
    }
    if(veryHighFrequencyText.isNotEmpty()) {
      titleVeryHighFrequencyCommsTextView.visibility = View.VISIBLE
      veryHighFrequencyCommsTextView.visibility = View.VISIBLE
      veryHighFrequencyCommsTextView.text = veryHighFrequencyText.trim { it <= ' ' }
    }
    if(ultraHighFrequencyText.isNotEmpty()) {
      titleUltraHighFrequencyCommsTextView.visibility = View.VISIBLE
      ultraHighFrequencyCommsTextView.visibility = View.VISIBLE
      ultraHighFrequencyCommsTextView.text = ultraHighFrequencyText.trim { it <= ' ' }
    }
  }

  /**
   * Builds one line; for example callsign "TOWER", type "TWR" and display "118.100" give "TOWER,
   * TWR, 118.100\n", and an empty callsign shows as "N/A".
   */
  private fun createCommunicationString(communication: AirportCommunication) =
    (if(communication.callsign.isNotEmpty()) communication.callsign else "N/A") +
      ", " +
      communication.communicationsType +
      ", " +
      communication.commFrequencyDisplay +
      "\n"

  /**
   * Appends one inflated row per runway to runwayContainer; nothing is cleared first, so the
   * container is expected to be fresh from this onCreateView.
   */
  private fun setupRunways(runways: List<Runway>, inflater: LayoutInflater) {
    for(runway in runways) {
      val runwayItemView = inflater.inflate(R.layout.info_fragment_airport_runway_item, null, false)
      val runwayTextView = runwayItemView.findViewById<TextView>(R.id.runways_textview)
      val runwayTitleTextView = runwayItemView.findViewById<TextView>(R.id.runways_title_textview)
      runwayTitleTextView.text = runway.runwayIdentifier
      // Unlike the general page this uses a slash, for example 9000 ft gives "9,000 ft / 2,743 m"
      // (9000 / 3.281 = 2743.06).
      runwayTextView.text = "" + String.format("%,d", runway.runwayLength)+ " ft / "+ String.format("%,d", (runway.runwayLength / 3.281f).roundToInt()) + " m"
      runwayContainer.addView(runwayItemView)
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
  }

  override fun onDetach() {
    super.onDetach()
  }

  //Save the state when the fragment is destroyed, so that
  //onCreate can later restore it again
  override fun onSaveInstanceState(outState: Bundle) {
    // Serialises the current airport so that onCreate can restore it when the fragment is
    // recreated.
    val airportAdapter = Moshi.Builder().build().adapter(Airport::class.java)
    outState.putString(AIRPORT_KEY, airportAdapter.toJson(airport))
    super.onSaveInstanceState(outState)
  }

  protected fun onTouchEvent(me: MotionEvent): Boolean {
    return true
  }

  /**
   * Feeds ViewPager2 the pre-inflated pages. Because the view type equals the position, each of
   * the three positions gets its own holder wrapping its own page.
   */
  inner class AirportSectionAdapter : RecyclerView.Adapter<AirportSectionHolder>() {
    /**
     * Types outside 0 to 2 fall back to the general page.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AirportSectionHolder = when (viewType) {
      0 -> {
        AirportSectionHolder(mainView)
      }
      1 -> {
        AirportSectionHolder(runwaysView)
      }
      2 -> {
        AirportSectionHolder(commsView)
      }
      else -> AirportSectionHolder(mainView)
    }
    /**
     * Tied to the sections list, so there are three pages and three tabs.
     */
    override fun getItemCount(): Int = sections.size
    override fun getItemViewType(position: Int): Int = position
    /**
     * Left empty because the pages are filled directly through the fragment's fields, not through
     * binding.
     */
    override fun onBindViewHolder(holder: AirportSectionHolder, position: Int) {
    }
  }

  /**
   * Only wraps a page view so RecyclerView can host it.
   */
  class AirportSectionHolder(private val view: View) : RecyclerView.ViewHolder(view)
}
