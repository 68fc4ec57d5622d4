package com.jaltetix.charts.jobs

import android.content.SharedPreferences
import android.view.View
import android.view.WindowManager
import com.jaltetix.charts.App
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.fragments.settings.SettingsPopUpFragment
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Job J44: the settings pop-up, and what it stores for the app's next start. */
@RunWith(AppTestRunner::class)
class SettingsTest {
    private fun popUp(main: MainActivity): SettingsPopUpFragment {
        main.findViewById<View>(R.id.settings_button).performClick()
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("dialog") as SettingsPopUpFragment
    }

    /**
     * Settings as the next start of the app reads it: the object built anew, in a class loader of
     * its own, from the preferences the running one writes to.
     */
    private fun settingsAfterRestart(vararg getters: String): List<Any?> {
        val preferences = Settings::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }
        App.instance.sharedPreferences = preferences.get(null) as SharedPreferences
        val name = Settings::class.java.name
        val bytes = Settings::class.java.getResourceAsStream("Settings.class")!!.readBytes()
        val fresh = object : ClassLoader(Settings::class.java.classLoader) {
            override fun loadClass(className: String, resolve: Boolean): Class<*> =
                if (className == name) findLoadedClass(name) ?: defineClass(name, bytes, 0, bytes.size)
                else super.loadClass(className, resolve)
        }.loadClass(name)
        return getters.map { fresh.getMethod(it).invoke(fresh.getField("INSTANCE").get(null)) }
    }

    @Test
    fun choicesAreAppliedOnSaveAndReadBackAfterARestart() {
        val main = Host.signIn()
        val settings = popUp(main)

        // Each switch is turned to the other side; a SimBrief name of only spaces is stored as unset.
        val chosen = listOf(settings.caoSwitch, settings.caoWarningSwitch, settings.warningSwitch, settings.autolockSwitch)
            .map { it.performClick(); it.isChecked }
        settings.simbriefEditText.setText("   ")
        settings.saveButton.performClick()
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog") == null }

        assertEquals(if (chosen[0]) ChartMode.CAO else ChartMode.STANDARD, RuntimeModel.chartMode)
        assertEquals(chosen[3], main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(chosen[2] to chosen[3], popUp(main).run { warningSwitch.isChecked to autolockSwitch.isChecked })
        assertEquals(chosen + "N/A", settingsAfterRestart("isCaoMode", "isDisplayCaoWarnings", "isDisplayWarnings",
            "isDisableAutoLock", "getSimbriefUsername"))
    }
}
