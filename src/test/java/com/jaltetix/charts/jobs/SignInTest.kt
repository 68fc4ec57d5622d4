/*
 * Tests sign-in under Robolectric: silent sign-in with a stored refresh token, and interactive
 * sign-in through a browser redirect. Helpers store a token, launch the login screen and capture
 * each activity it starts. authorizeRedirect fetches the authorize URL without following
 * redirects, and redirectTo hands the Location back to a new LoginActivity, as a browser would.
 * Other tests build ID token claims and call the validators directly. The rest cover the offline
 * notice, access token refresh, and log-out.
 */
package com.jaltetix.charts.jobs

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jaltetix.charts.App
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import com.jaltetix.charts.authentication.validation.JwtToken
import com.jaltetix.charts.authentication.validation.validateAudience
import com.jaltetix.charts.authentication.validation.validateTokenExpiry
import com.jaltetix.charts.database.repositories.UserConfigurationRepo
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.network.repos.SubscriptionRepo
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(AppTestRunner::class)
class SignInTest {
    /**
     * A getter, so each use reads the current preferences object instead of one captured when the
     * test class was built.
     */
    private val prefs get() = App.instance.sharedPreferences

    /** The launcher with [refreshToken] stored, once it shows its login buttons. */
    private fun loginScreen(refreshToken: String? = null): LoginActivity {
        // Called before launch for its side effects; its result is not used here.
        Host.servers()
        // commit writes at once, so the token is stored before the launcher reads it.
        refreshToken?.let { prefs.edit().putString("refresh_token", it).commit() }
        val login = Host.launch() as LoginActivity
        // Both buttons showing means silent sign-in did not go ahead and the screen is waiting for
        // the user.
        Host.idleUntil { login.loginButton.visibility == View.VISIBLE && login.createAccountButton.visibility == View.VISIBLE }
        return login
    }

    private fun started(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first one found is kept in
        // intent instead of being polled again.
        Host.idleUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Taps Log in and lets the browser open the authorize URL: the redirect the stand-in sends. */
    private fun authorizeRedirect(login: LoginActivity): String {
        login.loginButton.performClick()
        val browser = started(login)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Redirects are not followed, so the response's own Location header is the redirect the
        // login screen expects.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        return http.newCall(Request.Builder().url(browser.dataString!!).build()).execute().header("Location")!!
    }

    /**
     * A fresh LoginActivity, taken through create, start and resume, with the redirect URI as its
     * VIEW data, as when the browser hands the redirect back.
     */
    private fun redirectTo(location: String) =
        Robolectric.buildActivity(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(location))).setup().get()

    /**
     * Host.servers() runs first inside let, then the issuer is read from the charts.identity.url
     * system property. The 60 s clock skew is what the expiry test measures against.
     */
    private fun configureClient() = ClientConfiguration.with()
        .client("YOUR_CLIENT_ID", "skyfolio://oidc_redirect_uri", "YOUR_CLIENT_SECRET")
        .issuer(Host.servers().let { System.getProperty("charts.identity.url") })
        .clockSkewSeconds(60)

    /**
     * The defaults give claims the configured client accepts: its own client id as audience and an
     * expiry 60 s ahead.
     */
    private fun idClaims(audience: String = "YOUR_CLIENT_ID", expiresInMs: Long = 60_000) = JWTClaimsSet.Builder()
        .issuer(System.getProperty("charts.identity.url")).audience(audience)
        .expirationTime(Date(System.currentTimeMillis() + expiresInMs)).build()

    @Test
    fun silentSignInOpensTheMainScreenAndClosesTheLoginScreen() {
        // A refresh token the server has issued, so the launcher signs in without any user action.
        prefs.edit().putString("refresh_token", Host.servers().let { Host.issuedRefreshToken() }).commit()
        val login = Host.launch()
        assertEquals(MainActivity::class.java.name, started(login).component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aRefreshTokenTheServerDidNotIssueShowsTheLoginButtons() {
        val login = loginScreen("not-issued")
        // With a token the server does not know, the screen stays and starts nothing.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun interactiveSignInStoresTheUserAndOpensTheMainScreen() {
        val back = redirectTo(authorizeRedirect(loginScreen()))
        assertEquals(MainActivity::class.java.name, started(back).component!!.className)
        assertTrue(back.isFinishing)
        // The stored refresh token must be one the server issued.
        assertTrue(prefs.getString("refresh_token", null) in Host.servers().refreshTokens)
        assertEquals("test.pilot", prefs.getString("username", null))
        val user = UserConfigurationRepo.getUserConfiguration()!!
        assertEquals("test.pilot", user.username)
        assertEquals(prefs.getString("refresh_token", null), user.refreshToken)
    }

    @Test
    fun aRedirectWithAnotherStateIsRefused() {
        // Only the value of the state parameter changes; the regex stops at the next '&'.
        val forged = authorizeRedirect(loginScreen()).replace(Regex("state=[^&]*"), "state=forged")
        val back = redirectTo(forged)
        // No ID token is kept from a redirect whose state does not match.
        assertNull(ClientConfiguration.client!!.idToken)
        assertNull(shadowOf(back).nextStartedActivity)
        assertEquals(View.VISIBLE, back.loginButton.visibility)
    }

    @Test
    fun anIdTokenSignedWithAnotherKeyIsRefused() {
        configureClient()
        // Signed with a freshly generated 2048-bit RSA key, so the signature cannot match the
        // issuer's keys.
        val forged = SignedJWT(JWSHeader(JWSAlgorithm.RS256), idClaims()).apply { sign(RSASSASigner(RSAKeyGenerator(2048).generate())) }
        val error = assertThrows(OpenIdConnectException::class.java) { JwtToken(forged.serialize()).claims() }
        assertEquals("The JWT token's signature is invalid", error.message)
    }

    @Test
    fun anIdTokenPastItsExpiryAndTheClockSkewIsRefused() {
        configureClient()
        // With 60 s skew, a token expired 30 s ago still passes; one expired 90 s ago is past the
        // skew and throws.
        validateTokenExpiry(idClaims(expiresInMs = -30_000))
        assertThrows(OpenIdConnectException::class.java) { validateTokenExpiry(idClaims(expiresInMs = -90_000)) }
    }

    @Test
    fun anIdTokenForAnotherClientIsRefused() {
        configureClient()
        assertThrows(OpenIdConnectException::class.java) { validateAudience(idClaims(audience = "another-client")) }
    }

    @Test
    fun createAccountOpensTheJoinPage() {
        val login = loginScreen()
        login.createAccountButton.performClick()
        assertEquals("https://skyfolio.example/join.aspx", started(login).dataString)
    }

    @Test
    fun theOfflineNoticeShowsWhileTheNetworkIsDown() {
        val login = loginScreen()
        val connectivity = login.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // Sets the active network to info and sends the connectivity broadcast the login screen
        // listens for.
        fun network(info: NetworkInfo?) {
            shadowOf(connectivity).setActiveNetworkInfo(info)
            login.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        val hideView = login.findViewById<View>(R.id.hide_view)
        network(null)
        // Without a network the screen is covered by hide_view and a snackbar appears; the wait
        // needs both.
        Host.idleUntil { hideView.visibility == View.VISIBLE && login.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertTrue(login.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.startsWith("No internet connection"))
        // Restoring the original network must hide both again.
        network(online)
        Host.idleUntil { hideView.visibility == View.GONE && login.findViewById<View>(com.google.android.material.R.id.snackbar_text) == null }
    }

    @Test
    fun aRejectedAccessTokenIsRefreshedAndTheCallSentAgain() {
        Host.signIn()
        // An access token the server cannot accept, so the next call is rejected first.
        ClientConfiguration.client!!.accessToken = JwtToken("expired")
        SubscriptionRepo.getSubscription()
        // A different raw token afterwards shows that the rejection led to a refresh.
        assertNotEquals("expired", ClientConfiguration.client!!.accessToken!!.rawToken)
    }

    @Test
    fun aRefreshTokenTheServerRejectsReturnsToTheLoginScreen() {
        val main = Host.signIn()
        // With the refresh token replaced, the refresh after the rejected call fails too.
        prefs.edit().putString("refresh_token", "revoked").commit()
        ClientConfiguration.client!!.accessToken = JwtToken("expired")
        // The call's own failure is ignored; the test checks only that the login screen opens and
        // the main screen finishes.
        runCatching { SubscriptionRepo.getSubscription() }
        assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun logOutForgetsTheTokensAndReturnsToTheLoginScreen() {
        val main = Host.signIn()
        main.findViewById<View>(R.id.settings_button).performClick()
        var settings: DialogFragment? = null
        // The pop-up is captured inside the wait, so the same instance is used once its view
        // exists.
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?)?.also { settings = it }?.view != null }
        settings!!.requireView().findViewById<View>(R.id.logout_button).performClick()
        // Log-out writes the marker "no_token" in place of the refresh token rather than removing
        // the key.
        assertEquals("no_token", prefs.getString("refresh_token", null))
        assertNull(ClientConfiguration.client!!.accessToken)
        assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
        assertTrue(main.isFinishing)
    }
}
