/*
 * Stores the tokens from a finished sign-in: the refresh token goes to shared preferences, and the
 * access token and ID token claims go to the configured client.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.App
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.token.TokenResponse
import com.jaltetix.charts.authentication.validation.JwtToken

internal object OnPageFinishedTokenSaver : (TokenResponse?) -> Unit {
  override operator fun invoke(it: TokenResponse?) {
    // Every !! throws NullPointerException on a null response or token, and tokens that come after
    // it are not stored.
    App.instance.sharedPreferences.edit().putString("refresh_token", it!!.refreshToken!!).apply()
    // When no client is configured, both assignments are skipped.
    ClientConfiguration.client?.accessToken = JwtToken(it.accessToken!!)
    ClientConfiguration.client?.idToken = JwtToken(it.idToken!!).claims(false)
  }

}
