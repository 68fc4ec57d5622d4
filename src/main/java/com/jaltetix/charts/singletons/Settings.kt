/*
 * Global settings backed by the app's SharedPreferences. Most values are read once into fields
 * when the object loads, with a default for absent keys. Setters update the field first and then
 * persist the value with apply. isDisplayWarnings and the day/night and map-level getters instead
 * read the preferences on every call, so their setters only write.
 */
package com.jaltetix.charts.singletons

import android.content.SharedPreferences

import com.jaltetix.charts.App
import com.jaltetix.charts.events.DayNightModeChangedEvent
import com.jaltetix.charts.events.status.HighLowModeChangedEvent

//Global settings object
object Settings {

    /**
     * This runs on first access to Settings, so App.instance must already be able to supply its
     * preferences by then.
     */
    private val sharedPreferences: SharedPreferences = App.instance.sharedPreferences

    var isAutoClear: Boolean = sharedPreferences.getBoolean("autoClear", true)
        set(value) {
            field = value

            // apply writes to disk asynchronously, but readers already see the new value through
            // the field.
            val preferences = sharedPreferences.edit()
            preferences.putBoolean("autoClear", value)
            preferences.apply()
        }

    /**
     * Read from the preferences on each call, so it follows setDisplayWarnings at once.
     */
    val isDisplayWarnings: Boolean get() = sharedPreferences.getBoolean("showWarnings", true)

    fun setDisplayWarnings(displayWarnings: Boolean) {
        val preferences = sharedPreferences.edit()
        preferences.putBoolean("showWarnings", displayWarnings)
        preferences.apply()
    }

    var isDisplayCaoWarnings: Boolean = sharedPreferences.getBoolean("caoWarnings", true)
        set(value) {
            field = value

            val preferences = sharedPreferences.edit()
            preferences.putBoolean("caoWarnings", value)
            preferences.apply()
        }

    /**
     * Loaded once with default N/A; plain assignments change only memory, not the stored value.
     */
    var username: String? = sharedPreferences.getString("username", "N/A")
    var simbriefUsername: String = sharedPreferences.getString("simbriefUsername", "N/A")

    fun setSimbriefUser(username: String) {
        // Blank input falls back to N/A, so setSimbriefUser("  ") stores N/A, which is also the
        // default when nothing is stored.
        this.simbriefUsername = if (username.isNotBlank()) username else "N/A"

        val preferences = sharedPreferences.edit()
        preferences.putString("simbriefUsername", simbriefUsername)
        preferences.apply()
    }

    var isDisableAutoLock: Boolean = sharedPreferences.getBoolean("disableAutoLock", false)
        set(value) {
            field = value

            val preferences = sharedPreferences.edit()
            preferences.putBoolean("disableAutoLock", value)
            preferences.apply()
        }

    /**
     * Defaults to true, which RuntimeModel maps to ChartMode.CAO on a first run.
     */
    var isCaoMode: Boolean = sharedPreferences.getBoolean("caoMode", true)
        set(value) {
            field = value

            val preferences = sharedPreferences.edit()
            preferences.putBoolean("caoMode", value)
            preferences.apply()
        }

    fun getDayNightPreference(): String? {
        return sharedPreferences.getString("dayNightPreference", DayNightModeChangedEvent.DAY)
    }

    /**
     * A null mode removes the key, so the next getDayNightPreference returns the DAY default.
     */
    fun setDayNightPreference(mode: String?) {
        val preferences = sharedPreferences.edit()
        preferences.putString("dayNightPreference", mode)
        preferences.apply()
    }

    fun getMapLevelPreference(): String? {
        return sharedPreferences.getString("mapLevelPreference", HighLowModeChangedEvent.LOW)
    }

    /**
     * As with day/night, null clears the key and the getter falls back to LOW.
     */
    fun setMapLevelPreference(level: String?) {
        val preferences = sharedPreferences.edit()
        preferences.putString("mapLevelPreference", level)
        preferences.apply()
    }
}
