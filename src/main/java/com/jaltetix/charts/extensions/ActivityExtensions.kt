package com.jaltetix.charts.extensions

import android.app.Activity
import android.view.WindowManager

/**
 * Shows the activity full screen, without the status bar.
 */
fun hideStatusBar(activity: Activity) {
    activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}
