// Stand-in for kodein-android 4.1.0 (com.github.salomonbrys.kodein.android), whose served AAR is
// built on the support library's Fragment, which no registry serves: only the members this app
// calls, on AndroidX.
package com.github.salomonbrys.kodein.android

import androidx.fragment.app.Fragment
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjected

/**
 * A fragment that Kodein injects.
 */
interface SupportFragmentInjector : KodeinInjected {
    val kodeinComponent: Fragment

    /**
     * Bindings that override the ones given to this fragment.
     */
    fun provideOverridingModule(): Kodein.Module
}

/**
 * The tag of the activity's layout inflater binding.
 */
val ACTIVITY_LAYOUT_INFLATER = Any()
