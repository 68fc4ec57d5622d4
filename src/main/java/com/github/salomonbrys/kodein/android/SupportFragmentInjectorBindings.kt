package com.github.salomonbrys.kodein.android

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.loader.app.LoaderManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.TT
import com.github.salomonbrys.kodein.bindings.InstanceBinding

/**
 * Default bindings provided by a [SupportFragmentInjector]:
 *
 * - `KodeinInjected` which is the injector itself.
 * - `LayoutInflater` which is the activity layout inflater, when there is an activity.
 * - `Fragment` which is the injector's `kodeinComponent`.
 * - `FragmentManager` which is the fragment's fragment manager.
 * - `LoaderManager` which is the fragment's loader manager.
 *
 * The injector's overriding module is imported last.
 */
internal class SupportFragmentInjectorBindings(private val injector: SupportFragmentInjector, private val activity: FragmentActivity?, private val hasParentFragment: Boolean) : (Kodein.Builder) -> Unit {

    /**
     * Every binding here must exist before the import at the end, so the injector's module can
     * replace any of them.
     */
    public override fun invoke(builder: Kodein.Builder) {
        with(builder) {

            // overrides = true replaces any KodeinInjected binding already in the builder with
            // this injector.
            Bind(TT(KodeinInjected::class.java), overrides = true) with InstanceBinding(TT(SupportFragmentInjector::class.java), injector)

            // Without an activity, no ACTIVITY_LAYOUT_INFLATER binding is added here.
            if (activity != null) {
                Bind(TT(LayoutInflater::class.java), ACTIVITY_LAYOUT_INFLATER, true) with InstanceBinding<LayoutInflater>(TT(LayoutInflater::class.java), activity.layoutInflater)
            }

            // Overriding is allowed only with a parent fragment; otherwise this must be the first
            // Fragment binding.
            Bind(TT(Fragment::class.java), overrides = hasParentFragment) with InstanceBinding<Fragment>(TT(Fragment::class.java), injector.kodeinComponent)
            Bind(TT(FragmentManager::class.java), overrides = true) with InstanceBinding<FragmentManager>(TT(FragmentManager::class.java), injector.kodeinComponent.parentFragmentManager)
            // The loader manager is fetched once, when the bindings are built.
            Bind(TT(LoaderManager::class.java), overrides = true) with InstanceBinding<LoaderManager>(TT(LoaderManager::class.java), injector.kodeinComponent.getLoaderManager())

            import(injector.provideOverridingModule(), allowOverride = true)
        }
    }
}
