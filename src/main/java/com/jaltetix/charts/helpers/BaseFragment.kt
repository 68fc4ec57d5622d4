package com.jaltetix.charts.helpers

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * A fragment that keeps the activity it is attached to in mActivity, null while detached.
 */
open class BaseFragment : Fragment() {
    var mActivity: Activity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as? Activity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }
}
