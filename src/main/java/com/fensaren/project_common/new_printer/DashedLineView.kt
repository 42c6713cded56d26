/*
 * Draws one line at half the view's height with linePaint. Subclasses share that paint through
 * protected access, and configure rewrites it in place.
 */
package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A horizontal dashed line across the view, at half its height.
 */
open class DashedLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    protected val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = 2f
        // The default pattern is a 10px dash and a 5px gap, repeating every 15px.
        pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
    }

    fun configure(dashLength: Float, dashGap: Float, color: Int, strokeWidth: Float) {
        linePaint.color = color
        linePaint.strokeWidth = strokeWidth
        linePaint.pathEffect = DashPathEffect(floatArrayOf(dashLength, dashGap), 0f)
        // Without invalidate, the new style would only show on a redraw that something else
        // triggers.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(0f, y, width.toFloat(), y, linePaint)
    }
}
