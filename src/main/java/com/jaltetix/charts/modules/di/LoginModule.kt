/*
 * Registers a Koin definition that builds a new LoginViewModel on each request, which can also be
 * resolved as ViewModel.
 */
package com.jaltetix.charts.modules.di

import androidx.lifecycle.ViewModel
import com.jaltetix.charts.modules.login.LoginViewModel
import org.koin.dsl.module.applicationContext

val loginModule = applicationContext {
    // Non-singleton definition, also registered under ViewModel.
    factory { LoginViewModel() } bind ViewModel::class
}
