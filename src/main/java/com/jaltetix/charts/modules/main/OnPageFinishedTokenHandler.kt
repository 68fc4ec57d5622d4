package com.jaltetix.charts.modules.main

import com.jaltetix.charts.App
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.OpenIdClient
import com.jaltetix.charts.authentication.token.TokenResponse
import com.jaltetix.charts.authentication.validation.JwtToken

internal val onPageFinishedTokenHandler = fun(response: TokenResponse?) {

    // apply() writes the preferences asynchronously, without blocking the caller.
    val editor = App.instance.sharedPreferences.edit()
    // A null response or refresh token throws here, before any token is stored.
    val refreshToken = response!!.refreshToken!!
    editor.putString("refresh_token", refreshToken)
            .apply()

    // The id token must be present; its value is not printed
    response.idToken!!
    // Printed only once the id token above has passed its null check.
    println("id-token received")

    // Hand the tokens to the configured client
    ClientConfiguration.client?.accessToken = JwtToken(response.accessToken!!)
    // With no client configured, both assignments are skipped; the refresh token is still saved.
    ClientConfiguration.client?.idToken =
            JwtToken(response.idToken!!)
            .claims(false)

    response.idToken!!
}

/**
 * Saves a refreshed token response for the map page. Called on ClientConfiguration.client, the
 * client the handler sets the tokens on.
 */
internal fun OpenIdClient.handleTokenResponse(response: TokenResponse?) = onPageFinishedTokenHandler(response)
