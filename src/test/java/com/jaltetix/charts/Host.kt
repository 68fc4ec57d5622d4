package com.jaltetix.charts

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.stubs.StubServers
import com.squareup.moshi.Moshi
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * The app as its host starts it: the stand-in servers running and the app pointed at them, then
 * the activity the manifest marks MAIN/LAUNCHER.
 */
object Host {
    fun servers(): StubServers = StubServers.start()

    /** Launches the manifest's launcher activity, as the home screen would. */
    fun launch(): Activity {
        servers()
        closeEarlierScreens()
        // A device has free storage; the host would report none, and the chart cache is sized by it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000)
        val context = RuntimeEnvironment.getApplication()
        val intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()
    }

    /**
     * A refresh token the sign-in stand-in issued for the app's client, got as a browser and the
     * app would: authorize, then the code at the token endpoint.
     */
    fun issuedRefreshToken(): String {
        val issuer = System.getProperty("charts.identity.url")
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val json = Moshi.Builder().build().adapter(Map::class.java)
        fun get(url: String) = http.newCall(Request.Builder().url(url).build()).execute()
        val discovery = json.fromJson(get("$issuer/.well-known/openid-configuration").body!!.string())!!
        val authorize = discovery["authorization_endpoint"].toString().toHttpUrl().newBuilder()
            .addQueryParameter("client_id", CLIENT_ID).addQueryParameter("redirect_uri", REDIRECT_URI)
            .addQueryParameter("response_type", "code").addQueryParameter("scope", "openid offline_access")
            .build()
        val code = get(authorize.toString()).header("Location")!!.substringAfter("code=").substringBefore("&")
        val form = FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
            .add("client_id", CLIENT_ID).add("redirect_uri", REDIRECT_URI).build()
        val token = http.newCall(Request.Builder().url(discovery["token_endpoint"].toString()).post(form).build()).execute()
        return json.fromJson(token.body!!.string())!!["refresh_token"].toString()
    }

    /**
     * Signs in as a returning user: a refresh token the stand-in issued is stored, the launcher
     * runs its silent sign-in, and the MainActivity it starts is built from that intent.
     */
    fun signIn(): MainActivity {
        servers()
        val app = RuntimeEnvironment.getApplication() as App
        app.sharedPreferences.edit().putString("refresh_token", issuedRefreshToken()).commit()
        val login = launch()
        var started: Intent? = null
        idleUntil { shadowOf(login).nextStartedActivity?.also { started = it } != null }
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().also { screens += it }.get()
    }

    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** The controller that drives [activity], to stop or recreate it as the system would. */
    fun screen(activity: Activity) = screens.first { it.get() === activity }

    /**
     * Screens of earlier tests are still registered on the process-wide EventBus: they are closed
     * as the host would, so they no longer answer this test's events.
     */
    private fun closeEarlierScreens() {
        screens.forEach { screen ->
            runCatching { screen.pause().stop().destroy() }
            EventBus.getDefault().takeIf { it.isRegistered(screen.get()) }?.unregister(screen.get())
        }
        screens.clear()
    }

    private const val CLIENT_ID = "YOUR_CLIENT_ID"
    private const val REDIRECT_URI = "skyfolio://oidc_redirect_uri"

    /** Runs the main looper until [done] holds; background tasks post their results to it. */
    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Lets scrolls, layouts, pop-ups and posted clicks run their course, as the next frames would. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Writes what the activity's window shows to [file] as a PNG. */
    fun screenshot(activity: Activity, file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { draw(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Draws the activity's window, as the screen would. */
    fun draw(activity: Activity): Bitmap {
        val root = activity.window.decorView
        return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }
}
