package com.jaltetix.charts.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.jaltetix.charts.models.geometry.BoundingBox

object Tools {

    /**
     * The box 0..width, 0..height of the PNG at path, in pixels; only the header is read.
     */
    fun getBoundingBoxFromPng(path: String): BoundingBox {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return BoundingBox(options.outWidth.toDouble(), options.outHeight.toDouble())
    }

    /**
     * Hides the soft keyboard when anything in view but a text field is touched.
     */
    fun makeSoftKeyboardDisappearCorrectly(fragment: Fragment, view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { v, _ ->
                val inputMethodManager = fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) makeSoftKeyboardDisappearCorrectly(fragment, view.getChildAt(i))
        }
    }
}
