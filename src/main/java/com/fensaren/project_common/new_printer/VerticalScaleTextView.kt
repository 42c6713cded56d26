package com.fensaren.project_common.new_printer

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * A TextView whose text can also be stretched vertically: textScaleY scales the drawn text and the
 * measured height (TextView itself only scales horizontally, with textScaleX).
 */
open class VerticalScaleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {

    var textScaleY: Float = 1f
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (textScaleY != 1f) {
            setMeasuredDimension(measuredWidth, (measuredHeight * textScaleY).roundToInt())
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.scale(1f, textScaleY)
        super.onDraw(canvas)
        canvas.restore()
    }
}
