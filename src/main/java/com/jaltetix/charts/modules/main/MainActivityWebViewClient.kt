/*
 * Signs the map page in once the WebView finishes loading. onPageStarted clears isAlreadyLoaded
 * and onPageFinished sets it at the end, so each started load runs the login steps once. With an
 * access token already present, the token goes straight into the page's JavaScript. Otherwise a
 * Kovenant chain runs OnPageFinishedTask, refreshes the token from the stored refresh token, and
 * applies the response to ClientConfiguration.client. It then does the same page login on the UI
 * thread. A missing or rejected refresh token clears the stored tokens, posts UnloadFlightEvent
 * and reopens LoginActivity.
 */
package com.jaltetix.charts.modules.main

import android.graphics.Bitmap
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.jaltetix.charts.App
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.model.GrantType
import com.jaltetix.charts.authentication.token.TokenRequestBuilder
import com.jaltetix.charts.authentication.token.TokenService
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.singletons.RuntimeModel

import nl.komponents.kovenant.task
import nl.komponents.kovenant.then
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.singleTop

class MainActivityWebViewClient internal constructor(
        private val activity: MainActivity) : WebViewClient() {

    /**
     * Public and mutable; true once onPageFinished has run for the current load, and reset by
     * onPageStarted.
     */
    var isAlreadyLoaded = false

    override fun onPageStarted(webView: WebView, url: String, favIcon: Bitmap?) {
        // Cleared so that the finish of this new load runs the login steps again.
        isAlreadyLoaded = false
    }

    override fun onPageFinished(webView: WebView, url: String) {
        // The first finish after onPageStarted logs the map in, and a repeated finish for the same
        // load is skipped.
        if (!isAlreadyLoaded) {
            // Without an access token the client is configured and the token refreshed before logging in the map
            if (ClientConfiguration.client?.accessToken?.rawToken == null) {
                // task runs OnPageFinishedTask off the main thread and the next step ignores its
                // result; each then runs only after the previous step succeeds, and any exception
                // skips straight to failUi.
                task {
                    OnPageFinishedTask()
                }.then {
                    // Set before the refresh token is read; the no-token branch below sets it back
                    // to false.
                    App.instance.hasClientConfiguration = true

                    // "no_token" is both the default for a missing key and the value written on
                    // sign-out, so either case takes the branch below.
                    val token = App.instance.sharedPreferences.getString("refresh_token", "no_token")

                    if (token == "no_token") {
                        EventBus.getDefault().post(UnloadFlightEvent())
                        App.instance.sharedPreferences.edit().putString("refresh_token", "no_token").apply()
                        ClientConfiguration.client?.accessToken = null
                        ClientConfiguration.client?.idToken = null
                        App.instance.hasClientConfiguration = false
                        activity.startActivity(activity.intentFor<LoginActivity>().singleTop())
                        activity.finish()
                        // Throwing stops the chain here so no refresh request is built, and hands
                        // control to failUi.
                        throw IllegalStateException("No refresh token stored")
                    }

                    // Builds a refresh-token grant from the stored value; token!! throws if the
                    // preference yields null, which also ends in failUi.
                    val request = TokenRequestBuilder()
                            .grant(GrantType.RefreshToken)
                            .refreshToken(token!!)
                            .secret()
                            .build()

                    // The response, possibly null, becomes the input of the next step.
                    TokenService.getNewToken(request)
                }.then { tokenResponse ->
                    if (tokenResponse?.error == "invalid_grant") {
                        // An invalid_grant reply means the refresh token was rejected, so the same
                        // sign-out runs as above, but the response still flows on to
                        // handleTokenResponse.
                        EventBus.getDefault().post(UnloadFlightEvent())
                        App.instance.sharedPreferences.edit().putString("refresh_token", "no_token").apply()
                        ClientConfiguration.client?.accessToken = null
                        ClientConfiguration.client?.idToken = null
                        App.instance.hasClientConfiguration = false
                        activity.startActivity(activity.intentFor<LoginActivity>().singleTop())
                        activity.finish()
                    }
                    tokenResponse
                }.then { tokenResponse ->
                    ClientConfiguration.client?.handleTokenResponse(tokenResponse)
                }.successUi {
                    // A refresh that left no access token ends here without logging the map in or
                    // showing a toast.
                    if (ClientConfiguration.client?.accessToken?.rawToken == null) return@successUi

                    // Calls the page's login inside its zone, splicing the raw access token and
                    // RuntimeModel.mapCycle into the script as single-quoted strings.
                    activity.myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.loginChartsClient('${ClientConfiguration.client?.accessToken?.rawToken!!}', false, '${RuntimeModel.mapCycle}');})", object : ValueCallback<String> {
                        override fun onReceiveValue(s: String) {
                            // Runs only after the page has evaluated the login call; the WebView
                            // is handed to the model before the subscription is checked.
                            activity.model.myWebView = activity.myWebView

                            activity.checkSubscription()
                        }
                    })

                    // Registers window.AndroidInterface with the page's map service; no result is
                    // awaited.
                    activity.myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.addNativeAppBinding(window.AndroidInterface)});", null)
                    // Theme and layer are reset to fixed starting values after each login.
                    activity.setMapTheme(0)
                    activity.switchLayer(MapLayerPopUpFragment.MapLayerType.HIGH)
                }.failUi {
                    // A failed setup or refresh leaves the map signed out; the user is told,
                    // unless the chain already sent them back to sign in.
                    if (!activity.isFinishing) Toast.makeText(activity, "The map could not be signed in, please check your connection", Toast.LENGTH_LONG).show()
                }

            } else {

                // Same page login as the success branch, run at once because a token already
                // exists; rawToken!! relies on the null check above.
                activity.myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.loginChartsClient('${ClientConfiguration.client?.accessToken?.rawToken!!}', false, '${RuntimeModel.mapCycle}');})", object : ValueCallback<String> {
                    override fun onReceiveValue(s: String) {
                        activity.model.myWebView = activity.myWebView

                        activity.checkSubscription()
                    }
                })

                activity.myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.addNativeAppBinding(window.AndroidInterface)});", null)
                activity.setMapTheme(0)
                activity.switchLayer(MapLayerPopUpFragment.MapLayerType.HIGH)
            }
        }
        // Set last, so the next finish without a new onPageStarted skips the login steps.
        isAlreadyLoaded = true
    }
}
