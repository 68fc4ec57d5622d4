// Stand-in for Koin 0.9 (org.koin), not served by any registry: only the members this app calls.
package org.koin.android.ext.android

import android.app.Application
import org.koin.dsl.module.KoinContext
import org.koin.dsl.module.Module

/**
 * Makes the definitions of [modules] the ones that lookups use. No definition here needs the
 * [application].
 */
fun startKoin(application: Application, modules: List<Module>) {
    KoinContext.modules.clear()
    KoinContext.modules += modules
}
