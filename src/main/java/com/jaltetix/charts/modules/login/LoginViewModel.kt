/*
 * Declares an empty ViewModel subclass with no state or methods.
 */
package com.jaltetix.charts.modules.login

import androidx.lifecycle.ViewModel

class LoginViewModel: ViewModel() {
}
