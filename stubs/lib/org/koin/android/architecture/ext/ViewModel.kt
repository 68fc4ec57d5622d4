// Stand-in for Koin 0.9 (org.koin), not served by any registry: only the members this app calls.
package org.koin.android.architecture.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.dsl.module.KoinContext

/**
 * The [T] of this activity, made from the started modules at first use and then kept in the
 * activity's view model store.
 */
inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(): Lazy<T> = lazy {
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = KoinContext.get(modelClass.kotlin)
    }).get(T::class.java)
}
