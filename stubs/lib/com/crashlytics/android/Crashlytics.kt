// Stand-in for Crashlytics (com.crashlytics.android), not served by any registry: a crash-reporting
// service, not rebuilt, so this does nothing.
package com.crashlytics.android

object Crashlytics {
    fun setUserName(name: String) = Unit
}
