/*
 * Registers a Koin definition that builds a new MainViewModel on each request, which can also be
 * resolved as ViewModel.
 */
package com.jaltetix.charts.modules.di

import androidx.lifecycle.ViewModel
import com.jaltetix.charts.modules.main.MainViewModel
import org.koin.dsl.module.applicationContext

val mainModule = applicationContext {
    // Non-singleton definition, also registered under ViewModel.
    factory { MainViewModel() } bind ViewModel::class
}
