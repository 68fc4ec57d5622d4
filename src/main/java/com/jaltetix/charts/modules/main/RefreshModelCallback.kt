/*
 * Completion callback for the login script: once the script evaluates, it stores the activity's
 * web view on its model and checks the subscription.
 */
package com.jaltetix.charts.modules.main

import android.webkit.ValueCallback

class RefreshModelCallback<T>(private val owner: LoginAndSetLayerLambda): ValueCallback<String> {
    override fun onReceiveValue(s: String?) {
        owner.mapWebViewClient.activity.model.myWebView = owner.mapWebViewClient.activity.myWebView
        owner.mapWebViewClient.activity.checkSubscription()
    }
}
