/*
 * Handles OkHttp authentication challenges by exchanging the stored refresh token for new OIDC
 * tokens and retrying the failed request with the new access token. The new tokens go into the
 * shared ClientConfiguration client, which TokenInterceptor reads for later requests. The rotated
 * refresh token and username are saved back to preferences and UserConfigurationRepo. Any failure
 * returns null so OkHttp stops retrying, and an invalid grant also posts OIDCErrorEvent.
 */
package com.jaltetix.charts.network.interceptors

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.jaltetix.charts.App
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.model.GrantType
import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import com.jaltetix.charts.authentication.token.TokenRequestBuilder
import com.jaltetix.charts.authentication.token.TokenService
import com.jaltetix.charts.authentication.validation.JwtToken
import com.jaltetix.charts.authentication.validation.userInfo
import com.jaltetix.charts.database.repositories.UserConfigurationRepo
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.greenrobot.eventbus.EventBus

class TokenAuthenticator : Authenticator {
    companion object {
        private val TAG = Authenticator::class.java.name
    }

    /**
     * Holds the refresh token read on the latest call, or "no_token" when none is stored.
     */
    var refreshToken = "no_token"

    /**
     * Synchronized so concurrent failing requests refresh one at a time, each rereading the
     * refresh token the previous call saved.
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        refreshToken = App.instance.sharedPreferences.getString("refresh_token", "no_token") ?: "no_token"
        try {
            val tokenRequestForRefreshToken = TokenRequestBuilder().grant(GrantType.RefreshToken)
                    .refreshToken(refreshToken)
                    .secret()
                    .build()

            val newToken = TokenService.getNewToken(tokenRequestForRefreshToken)

            // The literal's equals is false for a null error; a null newToken then throws at the
            // !! below and ends in the catch.
            if ("invalid_grant".equals(newToken?.error)) {
                Log.d(TAG, "Invalid refreshtoken")
                throw OpenIdConnectException("Invalid RefreshToken")
            }
            println("id-token: " + (if (newToken?.idToken!!.isEmpty()) "empty" else "present"))
            // Updating the shared client lets TokenInterceptor attach this access token to later
            // requests.
            ClientConfiguration.client?.accessToken = JwtToken(newToken?.accessToken!!)
            ClientConfiguration.client?.idToken = JwtToken(newToken?.idToken!!).claims()
            Crashlytics.setUserName(ClientConfiguration.client?.idToken?.userInfo()?.profile?.preferredUsername!!)
            UserConfigurationRepo.update(ClientConfiguration.client?.idToken?.userInfo()?.profile?.preferredUsername!!,  newToken.refreshToken!!)
            // Saved so the next authenticate call starts from the rotated refresh token; apply()
            // writes in the background.
            App.instance.sharedPreferences.edit().putString("refresh_token", newToken?.refreshToken!!).apply()
            App.instance.sharedPreferences.edit().putString("username", ClientConfiguration.client?.idToken?.userInfo()?.profile?.preferredUsername!!).apply()

            Log.d("test","Authentication intercept with token: " + (if (ClientConfiguration.client?.accessToken?.rawToken != null) "present" else "null") + " ")

        } catch (e: Exception) {
            when (e.message) {
                "Invalid RefreshToken" -> {
                    Log.d("Authenticator","we catched refresh exception: " + e.message)
                    EventBus.getDefault().post(OIDCErrorEvent("Invalid RefreshToken"))
                }
                else -> {
                    Log.d("Authenticator", "we catched exception: " + e.message)
                }
            }
            return null
        }

        // header() replaces any existing Authorization value, so the retry carries only the
        // refreshed token.
        return response.request
                .newBuilder()
                .header("Authorization", "Bearer " + ClientConfiguration.client?.accessToken?.rawToken!!)
                .build()
    }
}
