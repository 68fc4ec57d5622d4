package com.jaltetix.charts

import android.view.View
import com.jaltetix.charts.modules.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the launcher activity in its host with the stand-in servers, its screen written to
 * a PNG (`-Dscreen=<file>`, default screen.png in the build folder).
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
class AppStart {
    @Test
    fun launcherShowsTheLoginScreen() {
        val activity = Host.launch()
        val login = activity.findViewById<View>(R.id.login_button)
        Host.idleUntil { login.visibility == View.VISIBLE && login.alpha == 1f }
        assertEquals(LoginActivity::class.java, activity.javaClass)
        Host.screenshot(activity, File(System.getProperty("screen", "screen.png")).absoluteFile)
    }
}
