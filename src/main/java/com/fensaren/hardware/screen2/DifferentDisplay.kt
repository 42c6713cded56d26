/*
 * Presentation that inflates the given layout onto a secondary display and lets an optional
 * TextView with id close dismiss it. The inflated view is stored in onCreate, so getContentView
 * returns null until the dialog has been created.
 */
package com.fensaren.hardware.screen2

import android.app.Presentation
import android.content.Context
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.fensaren.hardware.R

@RequiresApi(JELLY_BEAN_MR1)
class DifferentDisplay(context: Context, display: Display, val layoutResID: Int) :
    Presentation(context, display) {

    private var view: View? = null
    fun getContentView() = view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A zero layout id means no resource, so nothing is inflated and getContentView stays
        // null.
        if (layoutResID == 0) return
        view = View.inflate(context, layoutResID, null)
        setContentView(view!!)
        findViewById<TextView>(R.id.close)?.apply {
            isClickable = true
            setOnClickListener {
                println("dismiss")
                dismiss()
            }
        }
    }
}
