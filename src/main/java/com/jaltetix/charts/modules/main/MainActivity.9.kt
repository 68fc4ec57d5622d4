package com.jaltetix.charts.modules.main

import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.models.charts.Subscription
import com.jaltetix.charts.models.misc.LatLng
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.modules.main.fragments.favorites.FavoritesPopUpFragment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirport
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirway
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentControlledAirspace
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentFirUir
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentNdbNavaid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentRestrictiveAirspace
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentVhfNavaid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentWaypoint
import com.jaltetix.charts.modules.main.fragments.simbrief.SimbriefPopUpFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.GeoSearchFragment
import com.jaltetix.charts.network.responses.SuperSearchResponse
import com.jaltetix.charts.singletons.RuntimeModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.jetbrains.anko.AnkoLogger

/**
 * Hosts the map WebView and the info panel. Every map change is a JavaScript call run inside
 * window.NGCharts.zone, and the matching detail fragment goes into infoContainer.
 */
class MainActivity : AppCompatActivity(), AnkoLogger {

    private lateinit var infoContainer: RelativeLayout

    lateinit var myWebView: WebView

    fun showGeoSearchPopup(latitude: Double, longitude: Double, xPos: Int, yPos: Int) {
        // The circle is drawn before the request, so it shows even if the search fails or returns
        // nothing. Its 5.0 matches the radius of 5 sent in the body. Drawing it also hides the
        // info panel, which clears markers, polygons and lines.
        showSearchCircleOnMap(latitude, longitude, 5.0)
        task {
            val body = mapOf(
                    "radius" to 5,
                    "latitude" to latitude,
                    "longitude" to longitude
            )
            JaltetixApiV2.geoSearch(body)
        } successUi { superSearchResponse: SuperSearchResponse? ->

            if (superSearchResponse == null) return@successUi
            val ft = supportFragmentManager.beginTransaction()
            // Removing any fragment tagged "dialog" in the same transaction keeps only one popup
            // on screen. All three popups share this tag.
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            // Because the transaction is on the back stack, Back pops it. That dismisses the popup
            // and restores a removed predecessor.
            ft.addToBackStack(null)

            // Create and show the dialog.
            val newFragment = GeoSearchFragment()
            newFragment.superResponse = superSearchResponse
            newFragment.x = xPos
            newFragment.y = yPos
            newFragment.show(ft, "dialog")
        }
    }

    fun showFavoritesPopup() {
        task {
            JaltetixApi.favoritesApi()
        } successUi { favorites: List<Favorite>? ->
            var favoriteList: MutableList<ChartAirport> = mutableListOf()
            // Favorites whose ICAO code is missing from RuntimeModel.airports are dropped. A null
            // list gives an empty popup rather than none.
            favorites?.forEach {
                val airport = RuntimeModel.airports[it.icao]
                if (airport != null) {
                    favoriteList.add(airport)
                }
            }

            val point = favoritesButton.position()
            // If the transaction throws, the popup is simply not shown. One known case is
            // committing after the activity state was saved.
            try {
                val ft = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                // Create and show the dialog.
                val newFragment = FavoritesPopUpFragment()
                newFragment.favoriteList = favoriteList
                newFragment.x = point.x
                newFragment.y = point.y
                newFragment.show(ft, "dialog")
            } catch (e: Exception) {
                return@successUi
            }
        }
    }

    fun showSimBriefPopup() {
        try {
            val ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            // Create and show the dialog.
            val newFragment = SimbriefPopUpFragment()
            newFragment.show(ft, "dialog")
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Unlike the fix variants, this does not clear existing markers first, so an airway is drawn
     * over what is already shown.
     */
    fun showAirwayOnMap(airway: Airway, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val airwayAdapter = moshi.adapter(Airway::class.java)
        // Moshi turns the model into a JSON literal, which is inlined as a JavaScript object
        // argument. recenterAndZoom is concatenated as true or false.
        val json = airwayAdapter.toJson(airway)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showAirway(" + json + "," + recenterAndZoom + ");})",null)
        try {
            showInfoFragment()
            val fragment = InfoFragmentAirway()
            fragment.airway = airway

            // commitAllowingStateLoss avoids the exception thrown after state is saved. The panel
            // content may then be missing after the activity is restored.
            supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            return
        }
    }

    fun showFixOnMap(vhfNavaid: VhfNavaid, recenterAndZoom: Boolean) {
        // The clear is issued before the show call, so the new marker is not removed with the old
        // ones. The scripts go to the same WebView in call order.
        clearMapFromMarkersAndPolygons()
        val moshi = Moshi.Builder()
                .build()
        val vhfNavaidAdapter = moshi.adapter(VhfNavaid::class.java)
        val json = vhfNavaidAdapter.toJson(vhfNavaid)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showNavaid(" + json + ","+ recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentVhfNavaid()
        fragment.navaid = vhfNavaid

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showFixOnMap(ndbNavaid: NdbNavaid, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val ndbNavaidAdapter = moshi.adapter(NdbNavaid::class.java)
        val json = ndbNavaidAdapter.toJson(ndbNavaid)
        clearMapFromMarkersAndPolygons()
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showNavaid(" + json + "," + recenterAndZoom +");})",null)
        showInfoFragment()
        val fragment = InfoFragmentNdbNavaid()
        fragment.navaid = ndbNavaid

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showFixOnMap(waypoint: Waypoint, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val waypointAdapter = moshi.adapter(Waypoint::class.java)
        val json = waypointAdapter.toJson(waypoint)
        clearMapFromMarkersAndPolygons()
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showWaypoint(" + json + "," + recenterAndZoom +");})",null)
        showInfoFragment()
        val fragment = InfoFragmentWaypoint()
        fragment.waypoint = waypoint

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    /**
     * A null airport is a no-op: the map, panel and existing markers stay unchanged.
     */
    fun showAirportOnMap(airport: Airport?, recenterAndZoom: Boolean) {
        if (airport == null) return
        val moshi = Moshi.Builder()
                .build()
        val airportAdapter = moshi.adapter(Airport::class.java)
        val json = airportAdapter.toJson(airport)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showAirport(" + json + ","+ recenterAndZoom + ");})",null)
        val fragment = InfoFragmentAirport()
        fragment.airport = airport

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
        showInfoFragment()
    }

    fun showControlledAirspaceOnMap(controlledAirspace: ControlledAirspace, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val controlledAirspaceAdapter = moshi.adapter(ControlledAirspace::class.java)
        val json = controlledAirspaceAdapter.toJson(controlledAirspace)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showControlledAirspace(" + json + "," + recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentControlledAirspace()
        fragment.controlledAirspace = controlledAirspace

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showFlightInformationRegionOnMap(flightInformationRegion: FlightInformationRegion, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val flightInformationRegionAdapter = moshi.adapter(FlightInformationRegion::class.java)
        val json = flightInformationRegionAdapter.toJson(flightInformationRegion)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showFlightInformationRegion(" + json + "," + recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentFirUir()
        fragment.flightInformationRegion = flightInformationRegion

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showRestrictiveAirspaceOnMap(restrictiveAirspace: RestrictiveAirspace, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val restrictiveAirspaceAdapter = moshi.adapter(RestrictiveAirspace::class.java)
        val json = restrictiveAirspaceAdapter.toJson(restrictiveAirspace)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showRestrictiveAirspace(" + json + "," + recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentRestrictiveAirspace()
        fragment.restrictiveAirspace = restrictiveAirspace

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    /**
     * Null arguments are concatenated as the JavaScript literal null. The argument order is range,
     * latitude, longitude, which differs from this method's parameter order.
     */
    fun showSearchCircleOnMap(latitude: Double?, longitude: Double?, range: Double?) {
        hideInfoFragment()
        // The old circle is removed first, so repeated searches leave only the latest circle.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromSearchCircleOnly();})",null)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSearchCircle(" + range + "," + latitude + "," + longitude + ");})",null)
    }

    fun clearMapFromProcedureMarkersOnly() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromProcedureMarkersOnly();})",null)
    }

    fun clearMapFromSearchCircleOnly() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromSearchCircleOnly();})",null)
    }

    fun clearMapFromGeoJsonHighlight() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromGeoJsonHighlight();})",null)
    }

    /**
     * Hiding the panel also clears markers, polygons and lines, so the map never keeps a highlight
     * for a closed panel.
     */
    fun hideInfoFragment() {
        infoContainer.visibility = View.GONE
        infoContainer.isClickable = false
        clearMapFromMarkersAndPolygonsAndLines()
    }

    fun showInfoFragment() {
        infoContainer.visibility = View.VISIBLE
        infoContainer.isClickable = true
    }

    fun clearTrafficOnMap() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.hideTrafficPosition();})", null)
    }

    fun setMapTheme(theme: Int) {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.setTheme(" + theme + ");});", null)
    }

    fun setMapType(type: Int) {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.setMapType(" + type + ");});", null)
    }

    fun recenterMap(latLng: LatLng) {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.recenterMap(" + latLng.latitude + "," + latLng.longitude + ");});", null)
    }

    fun addLegMarker(title: String, coordinates: List<List<Double>>, type: String, fixLast: Boolean) {
        val moshi = Moshi.Builder().build()
        // The inner list stays a raw List, and Moshi writes its Double elements as JSON numbers.
        // For example, [[52.3, 4.7], [52.4, 4.8]] becomes [[52.3,4.7],[52.4,4.8]].
        val coordinatesAdapter = moshi.adapter<List<List<Double>>>(Types.newParameterizedType(List::class.java, List::class.java))
        val coordinatesString = coordinatesAdapter.toJson(coordinates)
        // Title and type are written as JSON string literals so quotes in them stay inside the string
        val stringAdapter = moshi.adapter(String::class.java)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.addLegMarker(" + stringAdapter.toJson(title) + ", " + coordinatesString + ", " + stringAdapter.toJson(type) + ", " + fixLast + ");});", null)
    }

    fun clearMapFromMarkersAndPolygons() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromMarkersAndPolygons();});", null)
    }

    fun clearMapFromMarkersAndPolygonsAndLines() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.clearMapFromMarkersPolygonsAndLines();});", null)
    }

    /**
     * Any subscription entry whose type is "charts" counts. A null list counts as no subscription
     * and turns on demo mode.
     */
    fun checkSubscription() {
        task {
            JaltetixApi.subscriptionTask()
        } successUi { subscriptions: List<Subscription>? ->
            var hasSubscription = false
            subscriptions?.forEach {
                if (it.type == "charts") {
                    hasSubscription = true
                }
            }
            // The flag is stored before demo mode is enabled, so demo mode sees the updated value.
            RuntimeModel.hasSubscription = hasSubscription
            if (!hasSubscription) enableDemoMode()
        } failUi {
            // On failure, demo mode is enabled but RuntimeModel.hasSubscription is left as it was.
            enableDemoMode()
        }
    }
}
