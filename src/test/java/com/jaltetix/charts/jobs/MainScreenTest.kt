package com.jaltetix.charts.jobs

import android.webkit.ValueCallback
import android.webkit.WebView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.singletons.RuntimeModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** The map page as the app sees it: every script the app sends, with the callback it hands in. */
@Implements(WebView::class)
class MapPage : ShadowWebView() {
    val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script to callback
    }
}

@RunWith(AppTestRunner::class)
@Config(shadows = [MapPage::class])
class MainScreenTest {
    @Test
    fun explore() {
        val main = Host.signIn()
        println("AIRPORTS " + RuntimeModel.airports.keys + " cycle " + RuntimeModel.cycle + " " + RuntimeModel.mapCycle)
        val page = Shadow.extract<MapPage>(main.myWebView)
        println("URL " + page.lastLoadedUrl)
        main.client!!.onPageFinished(main.myWebView, page.lastLoadedUrl)
        main.client!!.onPageFinished(main.myWebView, page.lastLoadedUrl)
        Host.idleUntil { page.scripts.isNotEmpty() }
        page.scripts.forEach { println("SCRIPT " + it.first.take(200) + " cb=" + (it.second != null)) }
        page.scripts.first().second!!.onReceiveValue("null")
        Host.idleUntil { page.scripts.any { it.first.contains("restrictEnrouteArea") } }
        page.scripts.forEach { println("SCRIPT2 " + it.first.take(200)) }
    }
}
