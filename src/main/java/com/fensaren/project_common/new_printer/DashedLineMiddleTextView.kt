/*
 * Reuses the parent's linePaint. When text is set, it replaces the single full line with two
 * halves and a 10px gap on each side of the centred text.
 */
package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

/**
 * A dashed line with a text in its middle: "------ text ------".
 */
class DashedLineMiddleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    var text: String = "",
) : DashedLineView(context, attrs) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 24f
    }
    private val bounds = Rect()

    override fun onDraw(canvas: Canvas) {
        // Empty text falls back to the parent's one unbroken line.
        if (text.isEmpty()) {
            super.onDraw(canvas)
            return
        }
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val gap = 10f
        val textWidth = textPaint.measureText(text)
        // Example: width 300 and a text 100 wide give textStart 100, so the lines run 0–90 and
        // 210–300.
        val textStart = (width - textWidth) / 2f
        val y = height / 2f
        canvas.drawLine(0f, y, textStart - gap, y, linePaint)
        canvas.drawLine(textStart + textWidth + gap, y, width.toFloat(), y, linePaint)
        // exactCenterY is negative for glyphs above the baseline, so subtracting it moves the
        // baseline down until the text's bounds are centred on the line.
        canvas.drawText(text, textStart, y - bounds.exactCenterY(), textPaint)
    }
}
