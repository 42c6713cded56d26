// Stand-in for the iMin scan library: the scan settings the app sets (kept, not used: no camera).
package com.imin.scan

import android.view.View
import com.imin.scan.analyze.MultiFormatAnalyzer
import com.imin.scan.config.ResolutionCameraConfig

class CameraScan {
    var callback: OnScanResultCallback? = null
        private set

    /**
     * These setters ignore their argument and return this; only setOnScanResultCallback keeps its
     * value, whereas the library's settings steer the scan.
     */
    fun setPlayBeep(play: Boolean) = this
    fun setPlayRaw(rawId: Int) = this
    fun setVibrate(vibrate: Boolean) = this
    fun setCameraConfig(config: ResolutionCameraConfig) = this
    fun setNeedAutoZoom(need: Boolean) = this
    fun setNeedTouchZoom(need: Boolean) = this
    fun setDarkLightLux(lux: Float) = this
    fun setBrightLightLux(lux: Float) = this
    fun bindFlashlightView(view: View?) = this
    fun setOnScanResultCallback(callback: OnScanResultCallback) = apply { this.callback = callback }
    fun setAnalyzer(analyzer: MultiFormatAnalyzer) = this
    fun setAnalyzeImage(analyze: Boolean) = this
}

class DecodeConfig {
    fun setHints(hints: Map<com.google.zxing.DecodeHintType, Any>) = this
    fun setSupportVerticalCode(support: Boolean) = this
    fun setSupportLuminanceInvert(support: Boolean) = this
    fun setAreaRectRatio(ratio: Float) = this
    fun setFullAreaScan(full: Boolean) = this
}

object DecodeFormatManager {
    /** Every format ZXing reads. */
    @JvmField
    val ALL_HINTS: Map<com.google.zxing.DecodeHintType, Any> =
        mapOf(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS to com.google.zxing.BarcodeFormat.values().toList())
}
