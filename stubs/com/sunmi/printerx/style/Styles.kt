// Stand-in for the Sunmi printerx SDK: print styles (plain holders of what the app sets).
package com.sunmi.printerx.style

import com.sunmi.printerx.enums.Align
import com.sunmi.printerx.enums.ErrorLevel
import com.sunmi.printerx.enums.HumanReadable
import com.sunmi.printerx.enums.ImageAlgorithm
import com.sunmi.printerx.enums.Rotate
import com.sunmi.printerx.enums.Symbology

/**
 * Style values are only stored here, and this stub's LineApi ignores every style argument, so none
 * of them changes the recorded output, unlike the real SDK, where they shape what is printed.
 */
open class BaseStyle {
    private var width = 0; var height = 0; var posX = 0; var posY = 0
    private var align = Align.LEFT
    fun setWidth(v: Int) = apply { width = v }
    fun setHeight(v: Int) = apply { height = v }
    fun setPosX(v: Int) = apply { posX = v }
    fun setPosY(v: Int) = apply { posY = v }
    fun setAlign(v: Align) = apply { align = v }

    companion object {
        @JvmStatic
        fun getStyle() = BaseStyle()
    }
}

class BitmapStyle : BaseStyle() {
    private var algorithm = ImageAlgorithm.BINARIZATION
    fun setAlgorithm(v: ImageAlgorithm) = apply { algorithm = v }

    companion object {
        @JvmStatic
        fun getStyle() = BitmapStyle()
    }
}

class BarcodeStyle : BaseStyle() {
    private var dotWidth = 2; var barHeight = 100
    private var readable = HumanReadable.HIDE; var symbology = Symbology.CODE128; var rotate = Rotate.ROTATE_0
    fun setDotWidth(v: Int) = apply { dotWidth = v }
    fun setBarHeight(v: Int) = apply { barHeight = v }
    fun setReadable(v: HumanReadable) = apply { readable = v }
    fun setSymbology(v: Symbology) = apply { symbology = v }
    fun setRotate(v: Rotate) = apply { rotate = v }

    companion object {
        @JvmStatic
        fun getStyle() = BarcodeStyle()
    }
}

class QrStyle : BaseStyle() {
    private var dot = 4; var errorLevel = ErrorLevel.M; var rotate = Rotate.ROTATE_0
    fun setDot(v: Int) = apply { dot = v }
    fun setErrorLevel(v: ErrorLevel) = apply { errorLevel = v }
    fun setRotate(v: Rotate) = apply { rotate = v }

    companion object {
        @JvmStatic
        fun getStyle() = QrStyle()
    }
}

class TextStyle {
    private var textSize = 24; var widthRatio = 0; var heightRatio = 0; var textSpace = 0
    private var bold = false; var underline = false; var strikethrough = false
    private var italics = false; var invert = false; var antiColor = false
    fun setTextSize(v: Int) = apply { textSize = v }
    fun setTextWidthRatio(v: Int) = apply { widthRatio = v }
    fun setTextHeightRatio(v: Int) = apply { heightRatio = v }
    fun setTextSpace(v: Int) = apply { textSpace = v }
    fun enableBold(v: Boolean) = apply { bold = v }
    fun enableUnderline(v: Boolean) = apply { underline = v }
    fun enableStrikethrough(v: Boolean) = apply { strikethrough = v }
    fun enableItalics(v: Boolean) = apply { italics = v }
    fun enableInvert(v: Boolean) = apply { invert = v }
    fun enableAntiColor(v: Boolean) = apply { antiColor = v }

    companion object {
        @JvmStatic
        fun getStyle() = TextStyle()
    }
}
