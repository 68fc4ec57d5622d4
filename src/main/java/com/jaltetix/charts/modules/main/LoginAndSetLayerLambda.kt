/*
 * Signs the chart page in. The login script reports back through RefreshModelCallback, a second
 * script binds window.AndroidInterface, and then the map gets theme 0 and the HIGH layer.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.singletons.RuntimeModel

class LoginAndSetLayerLambda(val mapWebViewClient: MapWebViewClient) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        // If the access token is null, the !! throws before any script runs, so callers must check
        // it first.
        mapWebViewClient.activity.myWebView.evaluateJavascript(
            "window.NGCharts.zone.run(function(callback) {window.NGCharts.component.loginChartsClient('${ClientConfiguration.client?.accessToken?.rawToken!!}', false, '${RuntimeModel.mapCycle}');})",
            RefreshModelCallback<String>(this)
        )

        mapWebViewClient.activity.myWebView.evaluateJavascript(
            "window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.addNativeAppBinding(window.AndroidInterface)});",
            null
        )

        mapWebViewClient.activity.setMapTheme(0)
        mapWebViewClient.activity.switchLayer(MapLayerPopUpFragment.MapLayerType.HIGH)
    }
}
