/*
 * Provides a camera scanning screen built on the Imin scan library's capture activity and
 * publishes each outcome on the shared ScanEvent flow. initCameraScan builds a decoder
 * configuration covering all supported formats. It wires that configuration, together with beep,
 * vibration and light thresholds, into the camera scan and registers this activity as the result
 * callback. Success and failure then arrive through the two overrides, and each emits an
 * EventModel.
 */
package com.fensaren.hardware.brand.imin

import androidx.lifecycle.lifecycleScope
import com.imin.scan.CaptureActivity
import com.imin.scan.DecodeConfig
import com.imin.scan.DecodeFormatManager
import com.imin.scan.Result
import com.imin.scan.analyze.MultiFormatAnalyzer
import com.imin.scan.config.ResolutionCameraConfig
import com.fensaren.hardware.R
import com.fensaren.hardware.common.event.EventModel
import com.fensaren.hardware.common.event.ScanEvent
import kotlinx.coroutines.launch

class IminCameraActivity : CaptureActivity() {

    override fun getLayoutId(): Int {
        return R.layout.common_camera
    }

    override fun initCameraScan() {
        val decodeConfig = DecodeConfig()
        decodeConfig.setHints(DecodeFormatManager.ALL_HINTS)
            .setSupportVerticalCode(true)// 是否支持扫描竖向条码
            .setSupportLuminanceInvert(true)// 是否支持同时识别亮底暗码和暗底亮码的条码
            .setAreaRectRatio(0.8f)// 扫码区域占整个预览界面的比例
            .setFullAreaScan(false)// 是否识别全部区域
        getCameraScan()
            .setPlayBeep(true)// 设置是否扫描成功后bi~的一声
            .setPlayRaw(R.raw.beep)
            .setVibrate(true)// 设置是否启用震动
            .setCameraConfig(ResolutionCameraConfig(this))
            .setNeedAutoZoom(false)// 设置扫码结果不完整时，是否自动缩放
            .setNeedTouchZoom(false)// 设置是否支持多指触摸缩放
            .setDarkLightLux(45.0f)// 设置光线昏暗的阈值
            .setBrightLightLux(100.0f)// 设置光线充足的阈值
            .bindFlashlightView(null)// 设置手电筒按钮图标 View
            .setOnScanResultCallback(this)// 设置扫码结果回调
            .setAnalyzer(MultiFormatAnalyzer(decodeConfig))// 设置扫码分析器
            .setAnalyzeImage(true)// 设置是否分析图片
    }

    /**
     * 处理扫码结果
     */
    override fun onScanResultCallback(result: Result?): Boolean {
        // emit suspends, so it runs in lifecycleScope. A null result is sent with the success
        // event as empty text.
        lifecycleScope.launch {
            ScanEvent.scanEvent.emit(EventModel("scan_event_success", result?.text ?: ""))
        }
        return false
    }

    override fun onScanResultFailure() {
        // A failure carries only the event name, with no text.
        lifecycleScope.launch {
            ScanEvent.scanEvent.emit(EventModel("scan_event_failed"))
        }
    }
}
