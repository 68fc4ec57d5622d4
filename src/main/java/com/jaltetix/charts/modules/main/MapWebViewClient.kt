/*
 * Signs the chart web page in once it loads. The first onPageFinished after each onPageStarted
 * takes one of two paths. If an access token is already held, it runs the login scripts at once.
 * Otherwise it starts a background chain that sets up the client, trades the stored refresh token
 * for a new one, and signs in on the UI thread. A missing or rejected refresh token clears the
 * session and sends the user to LoginActivity. The isAlreadyLoaded flag, shared by both callbacks,
 * keeps repeat finishes from rerunning this.
 */
package com.jaltetix.charts.modules.main

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.jaltetix.charts.App
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.ClientConfigurer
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

class MapWebViewClient(activity: MainActivity) : WebViewClient() {
    /**
     * Used to reach the web view and its model, to start the login screen and to show toasts.
     */
    val activity = activity
    /**
     * Cleared by onPageStarted and set at the end of onPageFinished; it is public, so other code
     * can also read or change it.
     */
    var isAlreadyLoaded: Boolean = false

    /**
     * A new page load clears the flag, so its first finish is handled.
     */
    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        isAlreadyLoaded = false
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Acts only on the first page finish after a new page start.
        if (!isAlreadyLoaded) {

            if (ClientConfiguration.client?.accessToken?.rawToken != null) {
                // The token and RuntimeModel.mapCycle go into the script inside single quotes. The
                // callback runs after the script is evaluated; it stores the web view on the model
                // and checks the subscription.
                activity.myWebView.evaluateJavascript(
                    "window.NGCharts.zone.run(function(callback) {window.NGCharts.component.loginChartsClient('${ClientConfiguration.client?.accessToken?.rawToken!!}', false, '${RuntimeModel.mapCycle}');})",
                    object : ValueCallback<String> {
                        override fun onReceiveValue(s: String?) {
                            activity.model.myWebView = activity.myWebView
                            activity.checkSubscription()
                        }
                    }
                )

                activity.myWebView.evaluateJavascript(
                    "window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.addNativeAppBinding(window.AndroidInterface)});",
                    null
                )

                activity.setMapTheme(0)
                activity.switchLayer(MapLayerPopUpFragment.MapLayerType.HIGH)
            } else {
                // task runs this step and each then on a background worker; an exception in any of
                // them skips straight to failUi.
                task {
                    ClientConfigurer()
                }.then {
                    App.instance.hasClientConfiguration = true
                    val refreshToken =
                        App.instance.sharedPreferences.getString("refresh_token", "no_token")
                    // A missing key reads as the default "no_token", the same value written at
                    // sign-out, so both cases mean no stored token.
                    if (refreshToken == "no_token"){
                        EventBus.getDefault().post(UnloadFlightEvent())
                        App.instance.sharedPreferences.edit()
                            .putString("refresh_token", "no_token").apply()
                        ClientConfiguration.client?.accessToken = null
                        ClientConfiguration.client?.idToken = null
                        App.instance.hasClientConfiguration = false
                        // SINGLE_TOP reuses a LoginActivity already at the top of the stack;
                        // finish then closes this screen.
                        val intent = activity.intentFor<LoginActivity>().apply {
                            this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        activity.startActivity(intent)
                        activity.finish()
                        // The next step receives null as tokenResponse; its invalid_grant check is
                        // then false, so the null passes through.
                        return@then null
                    }

                    val tokenRequest = TokenRequestBuilder()
                        .grant(GrantType.RefreshToken)
                        .refreshToken(refreshToken!!)
                        .secret()
                        .build()
                    TokenService.getNewToken(tokenRequest)
                }.then { tokenResponse ->
                    // A rejected refresh token sends the user back to the login screen
                    if (tokenResponse?.error == "invalid_grant") {
                        EventBus.getDefault().post(UnloadFlightEvent())
                        App.instance.sharedPreferences.edit()
                            .putString("refresh_token", "no_token").apply()
                        ClientConfiguration.client?.accessToken = null
                        ClientConfiguration.client?.idToken = null
                        App.instance.hasClientConfiguration = false
                        val intent = activity.intentFor<LoginActivity>().apply {
                            this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        activity.startActivity(intent)
                        activity.finish()
                    }
                    // Passed on unchanged. The empty step after it turns every result into Unit,
                    // the argument type LoginAndSetLayerLambda takes.
                    tokenResponse
                }.then {
                }.successUi {
                    // Both sign-out paths still reach here with the access token null. For
                    // example, with "no_token" the chain yields a null response, no invalid_grant
                    // match, then Unit. This return stops the login scripts from running.
                    if (ClientConfiguration.client?.accessToken?.rawToken == null) return@successUi
                    // Runs the same scripts as the token-present branch above, here on the UI
                    // thread.
                    LoginAndSetLayerLambda(this).invoke(it)
                }.failUi {
                    // A failed setup or refresh leaves the map signed out; the user is told,
                    // unless the chain already sent them back to sign in.
                    if (!activity.isFinishing) Toast.makeText(activity, "The map could not be signed in, please check your connection", Toast.LENGTH_LONG).show()
                }
            }
        }

        // This is set last, so the check above skips any finish that follows an earlier one in
        // the same load.
        isAlreadyLoaded = true
    }
}
