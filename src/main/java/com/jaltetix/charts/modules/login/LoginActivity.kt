/*
 * Runs the sign-in screen. On creation it first tries a silent sign-in: it exchanges the saved
 * refresh token for new tokens, opens MainActivity and finishes. If that fails, it fades in the
 * login and create-account buttons and passes the activity's intent to handleIntent. The login
 * button goes through startHybridFlowAuth, which opens the authorization URL in a browser. An
 * ACTION_VIEW intent carrying the redirect data is handled by interceptAuthResponse, which checks
 * the id token against the stored nonce, exchanges the code for tokens and saves the refresh token
 * and username. State shared across these paths is ClientConfiguration.client's tokens and hashes,
 * the "refresh_token" preference and App.instance.hasClientConfiguration. EventBus registration
 * spans onCreate to onDestroy, and the connectivity receiver spans onResume to onPause.
 */
package com.jaltetix.charts.modules.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.material.snackbar.Snackbar
import com.irozon.sneaker.Sneaker
import com.jaltetix.charts.App
import com.jaltetix.charts.R
import com.jaltetix.charts.authentication.authorization.request.AuthenticationRequestBuilder
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.model.GrantType
import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import com.jaltetix.charts.authentication.response.model.HybridFlowResponse
import com.jaltetix.charts.authentication.token.TokenRequestBuilder
import com.jaltetix.charts.authentication.token.TokenService
import com.jaltetix.charts.authentication.validation.JwtToken
import com.jaltetix.charts.authentication.validation.userInfo
import com.jaltetix.charts.database.repositories.UserConfigurationRepo
import com.jaltetix.charts.extensions.hideStatusBar
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.singletons.Reachability

import de.mateware.snacky.Snacky

import nl.komponents.kovenant.android.startKovenant
import nl.komponents.kovenant.then
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import okhttp3.HttpUrl

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.architecture.ext.viewModel

/**
 * AnkoLogger supplies the info() calls used in the failure callbacks.
 */
class LoginActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Built only when going offline and kept so the online branch of handleConnectivity can
     * dismiss it.
     */
    private var reachabilityNotice: Snackbar? = null
    /**
     * Created and registered in onResume, unregistered in onPause; Android calls onResume before
     * each onPause, so it is set when unregistered.
     */
    private var reachabilityReceiver: BroadcastReceiver? = null
    /**
     * Assigned in onCreate before any callback that touches it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginButton: Button
    lateinit var createAccountButton: TextView
    /**
     * Overlay shown at 0.8 alpha while offline and hidden again when connectivity returns.
     */
    private var hideView: RelativeLayout? = null
    /**
     * Set true once the offline notice is showing and false when back online, so repeated offline
     * broadcasts do not build a second notice.
     */
    private var lastOnlineState: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity_layout)
        hideStatusBar(this)

        // The two @Subscribe methods receive events only between this call and the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        // Sets up Kovenant's dispatchers so task blocks run off the main thread and
        // successUi/failUi callbacks run on it; must come before the task calls below.
        startKovenant()
        createAccountButton = findViewById(R.id.create_account_button)
        hideView = findViewById(R.id.hide_view)

        // String.format has no arguments and no placeholders here, so the markup passes through
        // unchanged to getSpannedText.
        val htmlAsString = String.format("<b>Don't have a Skyfolio account?</b><br/> Create one <b><font color='#27b8ff'>here</font></b>, and you will be flying in no time!")
        createAccountButton.text = getSpannedText(htmlAsString)
        createAccountButton.onClick { openJoinPage() }
        // Both buttons stay hidden while the silent refresh runs; every failure path fades them
        // back in.
        createAccountButton.visibility = View.GONE
        loginButton = findViewById(R.id.login_button)
        loginButton.visibility = View.GONE
        // Hiding both buttons first stops a second tap while the browser flow starts;
        // startHybridFlowAuth shows them again if it fails.
        loginButton.onClick {
            loginButton.visibility = View.GONE
            createAccountButton.visibility = View.GONE
            startHybridFlowAuth()
        }

        /* Check if we have ClientConfiguration available, otherwise we need to create it
        Check if we can get refreshtoken from sharedprefs and refresh access token
         */
        when(App.instance.hasClientConfiguration) {
            // Building the configuration inside task moves it to a worker, and any exception it
            // throws becomes a promise failure that lands in failUi.
            false -> {
                task {
                    ClientConfiguration.with()
                            .client("YOUR_CLIENT_ID", "skyfolio://oidc_redirect_uri", "YOUR_CLIENT_SECRET")
                            .issuer(System.getProperty("charts.identity.url", "https://identity.skyfolio.example"))
                            .clockSkewSeconds(60)
                }
                    .then {
                        // Set only after the configuration step finished without throwing.
                        App.instance.hasClientConfiguration = true
                        // "no_token" is the default when nothing is stored; throwing turns the
                        // promise into a failure, so the buttons are shown instead of calling the
                        // token endpoint.
                        val refreshToken = App.instance.sharedPreferences.getString("refresh_token", "no_token")
                        if (refreshToken == "no_token") {
                            throw OpenIdConnectException("We don't have an refreshtoken")
                        }
                        // Since we have one we refresh
                        val builder = TokenRequestBuilder().grant(GrantType.RefreshToken)
                        // secret() is added to the refresh request, the same as in the true branch
                        // below.
                        val request = builder.refreshToken(refreshToken!!).secret().build()
                        TokenService.getNewToken(request)
                    }.then {
                        // An "invalid_grant" error means the server rejected the refresh token, so
                        // this throws to reach failUi. Any other value, including a null response,
                        // passes through; a null then fails on the !! in the next step.
                        when (it?.error) {
                            "invalid_grant" -> {
                                // since refreshtoken doesn't seem to work for us we gotta throw this and log us in again
                                throw OpenIdConnectException("invalid grant")
                            }
                            else -> it
                        }
                    }.then {
                        // The stored refresh token is replaced by the one in this response. A
                        // missing refreshToken, accessToken or idToken throws here and fails the
                        // promise.
                        App.instance.sharedPreferences.edit().putString("refresh_token", it!!.refreshToken!!).apply()
                        ClientConfiguration.client?.accessToken = JwtToken(it.accessToken!!)
                        ClientConfiguration.client?.idToken = JwtToken(it.idToken!!).claims(false)
                    }.successUi {
                        // CLEAR_TOP with REORDER_TO_FRONT reuses an existing MainActivity in the
                        // task instead of stacking a new one.
                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                        // Finished, so Back from MainActivity doesn't return to this screen with
                        // its buttons hidden.
                        finish()
                    }.failUi {
                        info("we had something in fail 1 $it")
                        // If this activity was launched by the auth redirect (ACTION_VIEW with
                        // data), a failed refresh still goes on to exchange the authorization
                        // code; for any other intent nothing happens.
                        handleIntent(intent)
                        // The start action sets alpha to 0 and makes the view visible, then it
                        // animates to alpha 1 over 250 ms; the same fade-in is repeated for every
                        // failure path.
                        loginButton.animate().alpha(1f).withStartAction {
                            loginButton.alpha = 0f
                            loginButton.visibility = View.VISIBLE
                        }.setDuration(250)
                        createAccountButton.animate().alpha(1f).withStartAction {
                            createAccountButton.alpha = 0f
                            createAccountButton.visibility = View.VISIBLE
                        }.setDuration(250)
                    }
            }
            // The configuration already exists, so only the refresh request is built here on the
            // main thread; just the network call runs in task.
            true -> {
                // This try catches only synchronous failures before task starts: a missing token
                // or building the request. Failures inside the promise chain go to failUi instead.
                try {
                    // Check refreshtoken and get token
                    val refreshToken = App.instance.sharedPreferences.getString("refresh_token", "no_token")
                    if (refreshToken == "no_token") {
                        // Thrown synchronously and caught by the catch below, which shows the
                        // buttons and handles the intent.
                        throw OpenIdConnectException("no refreshtoken")
                    }
                    val builder = TokenRequestBuilder().grant(GrantType.RefreshToken)
                    val request = builder.refreshToken(refreshToken!!).secret().build()
                    task {
                        TokenService.getNewToken(request)
                    }.then {
                        when (it?.error) {
                            "invalid_grant" -> {
                                // since refreshtoken doesn't seem to work for us we gotta throw this and log us in again
                                throw OpenIdConnectException("invalid grant")
                            }
                            else -> it
                        }
                    }.then {
                        // Set refreshtoken to sharedprefs
                        App.instance.sharedPreferences.edit().putString("refresh_token", it!!.refreshToken!!).apply()
                        // Set the fresh access and id-token
                        ClientConfiguration.client?.accessToken = JwtToken(it.accessToken!!)
                        ClientConfiguration.client?.idToken = JwtToken(it.idToken!!).claims(false)
                    }.successUi {
                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        startActivity(intent)
                        finish()
                    }.failUi {
                        info("we had something in fail $it")
                        handleIntent(intent)
                        loginButton.animate().alpha(1f).withStartAction {
                            loginButton.alpha = 0f
                            loginButton.visibility = View.VISIBLE
                        }.setDuration(250)
                        createAccountButton.animate().alpha(1f).withStartAction {
                            createAccountButton.alpha = 0f
                            createAccountButton.visibility = View.VISIBLE
                        }.setDuration(250)
                    }
                } catch (error: Exception) {
                    // Same result as failUi, but the buttons are revealed before handleIntent
                    // runs.
                    loginButton.animate().alpha(1f).withStartAction {
                        loginButton.alpha = 0f
                        loginButton.visibility = View.VISIBLE
                    }.setDuration(250)
                    createAccountButton.animate().alpha(1f).withStartAction {
                        createAccountButton.alpha = 0f
                        createAccountButton.visibility = View.VISIBLE
                    }.setDuration(250)
                    handleIntent(intent)
                }
            }
        }
    }
    /**
     * Opens the URL in whatever app handles ACTION_VIEW; the "new_window" extra goes along in the
     * bundle. The redirect back is processed by handleIntent when it arrives as an ACTION_VIEW
     * intent with data.
     */
    fun openAuthInBrowser(url: HttpUrl) {
        val uri = Uri.parse(url.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val b = Bundle()
        b.putBoolean("new_window", true)
        intent.putExtras(b)
        startActivity(intent)
    }

    /**
     * Same ACTION_VIEW pattern as openAuthInBrowser, for the account sign-up page.
     */
    fun openJoinPage() {
        val uri: Uri = Uri.parse("https://skyfolio.example/join.aspx")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val b = Bundle()
        b.putBoolean("new_window", true)
        intent.putExtras(b)
        startActivity(intent)
    }

    /**
     * Rebuilds the client configuration on the main thread before every login attempt. Only
     * OpenIdConnectException is caught here, in which case the buttons are shown again and no
     * browser is opened.
     */
    fun startHybridFlowAuth() {
        try {
            ClientConfiguration.with()
                .client("YOUR_CLIENT_ID","skyfolio://oidc_redirect_uri", "YOUR_CLIENT_SECRET")
                .issuer(System.getProperty("charts.identity.url", "https://identity.skyfolio.example"))
                .clockSkewSeconds(60)
            App.instance.hasClientConfiguration = true
        } catch (error: OpenIdConnectException) {
            loginButton.animate().alpha(1f).withStartAction {
                loginButton.alpha = 0f
                loginButton.visibility = View.VISIBLE
            }.setDuration(250)
            createAccountButton.animate().alpha(1f).withStartAction {
                createAccountButton.alpha = 0f
                createAccountButton.visibility = View.VISIBLE
            }.setDuration(250)
            return
        }

        try {

            // The nonce, state, challenge and method come from ClientConfiguration.client.hashes.
            // The nonce is checked against the id token in interceptAuthResponse, and the
            // challenge pairs with verifier() in the code exchange. The OIDC "offline_access"
            // scope asks for the refresh token that later silent sign-ins use.
            val authUrl = AuthenticationRequestBuilder()
                .hybrid() // response type
                .scope(mutableSetOf("openid", "charts", "fmsdata", "offline_access", "userinfo"))
                .nonce(ClientConfiguration.client?.hashes?.nonce!!)
                .state(ClientConfiguration.client?.hashes?.state!!)
                .challenge(ClientConfiguration.client?.hashes?.challenge!!)
                .challenge_method(ClientConfiguration.client?.hashes?.method!!)
                .build()
                .url()

            openAuthInBrowser(authUrl)

        } catch (error: OpenIdConnectException) {
            loginButton.animate().alpha(1f).withStartAction {
                loginButton.alpha = 0f
                loginButton.visibility = View.VISIBLE
            }.setDuration(250)
            createAccountButton.animate().alpha(1f).withStartAction {
                createAccountButton.alpha = 0f
                createAccountButton.visibility = View.VISIBLE
            }.setDuration(250)
        }

    }

    /**
     * Posts a new LoginErrorEvent; onLoginErrorEvent receives it while this activity is
     * registered.
     */
    fun dispatchErrorEvent(exception: OpenIdConnectException) {
        EventBus.getDefault().post(LoginErrorEvent())
    }

    /**
     * Only ACTION_VIEW intents are acted on. Such an intent without data throws on data!!.
     */
    fun handleIntent(intent: Intent) {
        val action = intent.action
        val data = intent.data

        if (Intent.ACTION_VIEW == action) {
            interceptAuthResponse(data!!)
        }
    }

    /**
     * Handles the redirect in three steps: parse it, validate the id token, then exchange the
     * code. Each failure shows the buttons again and stops.
     */
    fun interceptAuthResponse(data: Uri) {
        val response: HybridFlowResponse? = try {
            HybridFlowResponse.fromIntentData(data)
        } catch (error: OpenIdConnectException) {
            loginButton.animate().alpha(1f).withStartAction {
                loginButton.alpha = 0f
                loginButton.visibility = View.VISIBLE
            }.setDuration(250)
            createAccountButton.animate().alpha(1f).withStartAction {
                createAccountButton.alpha = 0f
                createAccountButton.visibility = View.VISIBLE
            }.setDuration(250)
            return
        }

        // If fromIntentData returns null, nothing further happens and the buttons keep their
        // current visibility.
        response?.let {
            try {
                // Response from login page
                ClientConfiguration.client?.idToken = JwtToken(response.idToken!!, ClientConfiguration.client?.hashes?.nonce).claims()

            } catch (error: OpenIdConnectException) {
                Sneaker.with(this)
                        .setTitle("Something went wrong, please try again", R.color.white)
                        .setMessage(error.localizedMessage, R.color.white)
                        .setDuration(5000)
                        .autoHide(true)
                        .setHeight(dip(40))
                        .setIcon(R.drawable.ic_error, R.color.white, false)
                        .sneak(R.color.red_btn_bg_pressed_color)
                loginButton.animate().alpha(1f).withStartAction {
                    loginButton.alpha = 0f
                    loginButton.visibility = View.VISIBLE
                }.setDuration(250)
                createAccountButton.animate().alpha(1f).withStartAction {
                    createAccountButton.alpha = 0f
                    createAccountButton.visibility = View.VISIBLE
                }.setDuration(250)
                return
            } catch (error: Exception) {
                Sneaker.with(this)
                        .setTitle("Something went wrong, please try again", R.color.white)
                        .setMessage(error.localizedMessage, R.color.white)
                        .setDuration(5000)
                        .autoHide(true)
                        .setHeight(dip(40))
                        .setIcon(R.drawable.ic_error, R.color.white, false)
                        .sneak(R.color.red_btn_bg_pressed_color)
                loginButton.animate().alpha(1f).withStartAction {
                    loginButton.alpha = 0f
                    loginButton.visibility = View.VISIBLE
                }.setDuration(250)
                createAccountButton.animate().alpha(1f).withStartAction {
                    createAccountButton.alpha = 0f
                    createAccountButton.visibility = View.VISIBLE
                }.setDuration(250)
                return
            }

            // verifier() pairs with the challenge sent by startHybridFlowAuth, and the code comes
            // from the redirect response.
            val request =
                TokenRequestBuilder().code(response.code!!)
                    .grant(GrantType.AuthorizationCode).secret().verifier().build()
            task {
                TokenService.getNewToken(request)
            }.then {
                // The id token from the token endpoint replaces the one validated from the
                // redirect.
                ClientConfiguration.client?.accessToken = JwtToken(it?.accessToken!!)
                ClientConfiguration.client?.idToken = JwtToken(it?.idToken!!).claims()
                it
            }.successUi {
                // it.let just returns the inner lambda's result: the preferredUsername from
                // userInfo of the new id token.
                val preferredUsername = it.let({ ClientConfiguration.client?.idToken?.let { userInfo(it)?.profile?.preferredUsername } })
                // The refresh token and username are written to UserConfigurationRepo and then,
                // through two separate edits, to sharedPreferences.
                UserConfigurationRepo.update(preferredUsername!!, it!!.refreshToken!!)
                App.instance.sharedPreferences.edit().putString("refresh_token", it.refreshToken!!).apply()
                App.instance.sharedPreferences.edit().putString("username", ClientConfiguration.client?.idToken?.let { userInfo(it)?.profile?.preferredUsername }!!).apply()
                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
                // Finished so Back from MainActivity doesn't return to the login screen.
                finish()
            }.failUi {
                info("we had an error in login token-intercept $it")
                loginButton.animate().alpha(1f).withStartAction {
                    loginButton.alpha = 0f
                    loginButton.visibility = View.VISIBLE
                }.setDuration(250)
                createAccountButton.animate().alpha(1f).withStartAction {
                    createAccountButton.alpha = 0f
                    createAccountButton.visibility = View.VISIBLE
                }.setDuration(250)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    /*
    Called on 'LoginErrorEvent' by the EventBus
     */
    @Subscribe
    fun onLoginErrorEvent(event: LoginErrorEvent) {
        // Delivered by EventBus for each posted LoginErrorEvent, including those from
        // dispatchErrorEvent.
        displayErrorAlert(event.message)
    }
    /*
   Called on 'AuthSuccessfulEvent' by the EventBus
   */
    @Subscribe
    fun onAuthSuccessfulEvent(event: AuthSuccessfulEvent) {
        // Opens MainActivity with the same flags as the other success paths. This path does not
        // call finish(), so LoginActivity stays in the back stack.
        val intent = Intent(this@LoginActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    fun displayErrorAlert(errorMessage: String) {
        // Shows an error-style SweetAlertDialog with a fixed title and fixed text.
        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("Something unexpected happened. \nPlease try again.")
                .show()
    }

    /**
     * Suppresses the warning for the single-argument Html.fromHtml used below API 24.
     */
    @Suppress("DEPRECATION")
    private fun getSpannedText(text: String): Spanned {
        lateinit var result: Spanned
        // From API 24 (N), FROM_HTML_MODE_COMPACT is passed; older versions use the deprecated
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        } else {
            result = Html.fromHtml(text)
        }
        return result
    }

    /**
     * Resolved lazily from Koin through the viewModel delegate on first access.
     */
    val model: LoginViewModel by viewModel()

    override fun onResume() {
        super.onResume()
        // The receiver is registered only while the activity is resumed, so connectivity changes
        // are handled only while the screen is in front.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        reachabilityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The broadcast's extras are ignored; Reachability is asked for the current state
                // instead.
                val isOnline = Reachability.isOnline(applicationContext)
                handleConnectivity(isOnline)
            }
        }
        registerReceiver(reachabilityReceiver, filter)
    }

    ///
    /// - functions for be kind if we don't have connection.
    ///
    override fun onPause() {
        super.onPause()
        // Balances the registerReceiver in onResume.
        unregisterReceiver(reachabilityReceiver)
    }

    /**
     * Going offline for the first time dims the overlay, shows the notice and sets lastOnlineState
     * to true. A second offline broadcast then does nothing. Going online dismisses the notice if
     * one exists, hides the overlay and resets the flag.
     */
    private fun handleConnectivity(isOnline: Boolean) {
        if (!isOnline && !lastOnlineState) {
            hideView?.visibility = View.VISIBLE
            hideView?.alpha = 0.8F

            // With LENGTH_INDEFINITE the notice stays until the online branch dismisses it.
            reachabilityNotice = Snacky.builder()
                .setBackgroundColor(Color.parseColor("#F25555"))
                .setTextSize(18F)
                .setTextColor(Color.parseColor("#FFFFFF"))
                .setText("No internet connection detected. As soon as your device is online again you can continue to use Skyfolio.")
                .setMaxLines(4)
                .setIcon(R.drawable.icon_no_internet)
                .setActivity(this)
                .setDuration(Snacky.LENGTH_INDEFINITE)
                .build()

            // Widened to MATCH_PARENT so the notice spans the full screen width.
            reachabilityNotice?.view?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            reachabilityNotice?.show()

            lastOnlineState = true
        } else if (isOnline) {
            reachabilityNotice?.dismiss()
            hideView?.visibility = View.GONE
            hideView?.alpha = 1F
            lastOnlineState = false
        }
    }
    ///
    /// - end of functions to be kind if you don't have connection.
    ///
}
