/*
 * Sets up process-wide services when the application starts: time-zone data, an ObjectBox store,
 * private shared preferences, a default font applied during view inflation, logcat reporting and
 * Koin with the login and main modules. The store, the preferences and a static instance are
 * exposed so that code without a Context can reach them. The default EventBus is installed earlier
 * still, when the class is first loaded.
 */
package com.jaltetix.charts

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager

import cat.ereza.logcatreporter.LogcatReporter

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.lazy
import com.jakewharton.threetenabp.AndroidThreeTen
import com.jaltetix.charts.modules.di.loginModule
import com.jaltetix.charts.modules.di.mainModule

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.objectbox.BoxStore

import java.io.File

import nl.komponents.kovenant.android.stopKovenant

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.startKoin

class App : Application(), KodeinAware {

    lateinit var boxStore: BoxStore

    lateinit var sharedPreferences: SharedPreferences

    var hasClientConfiguration: Boolean = false

    /**
     * This Kodein container is created with no bindings, so the dependency modules live in Koin,
     * which is started at the end of onCreate.
     */
    override val kodein by Kodein.lazy {}

    override fun onCreate() {
        super.onCreate()

        // Loads time-zone data, so it runs before any ThreeTen date or zone is used.
        AndroidThreeTen.init(this)

        boxStore = MyObjectBox.builder()
            .androidContext(this)
            .build()

        // Until this line runs, reading App.instance throws UninitializedPropertyAccessException.
        instance = this

        sharedPreferences = getSharedPreferences("com.jaltetix.charts", Context.MODE_PRIVATE)

        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/InterUI/Inter-UI-SemiBold.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

        LogcatReporter.install()

        startKoin(this, modules = listOf(loginModule, mainModule))
    }

    /**
     * Builds the path only and does not create the directory; with filesDir at /data/x/files it
     * gives /data/x/files/chart-cache/.
     */
    fun getChartCacheDir(): File {
        return File(filesDir.toString() + "/chart-cache/")
    }

    override fun onTerminate() {
        super.onTerminate()

        // Stops Kovenant's background executors once the application is terminating.
        stopKovenant()
    }

    /**
     * Returns false when the system service is not a ConnectivityManager or when there is no
     * active network.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
        val activeNetworkInfo = if (connectivityManager is ConnectivityManager) {
            connectivityManager.activeNetworkInfo
        } else {
            null
        }

        return activeNetworkInfo?.isConnected ?: false
    }

    companion object {
        init {
            // The default bus finds its subscribers through the app's index; it is built once per
            // process, when App is first loaded.
            EventBus.builder().addIndex(eventBusIndex()).installDefaultEventBus()
        }

        lateinit var instance: App
            private set
    }
}
