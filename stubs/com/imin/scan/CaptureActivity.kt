// Stand-in for the iMin scan library (vendor, not served by any registry): the camera scan screen.
// The camera is a device this machine lacks, so no frame is ever decoded; subclasses configure the
// scan in initCameraScan and hear results through OnScanResultCallback.
package com.imin.scan

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

interface OnScanResultCallback {
    fun onScanResultCallback(result: Result?): Boolean
    fun onScanResultFailure()
}

open class CaptureActivity : AppCompatActivity(), OnScanResultCallback {
    private val cameraScan = CameraScan()

    open fun getLayoutId(): Int = 0

    open fun initCameraScan() {}

    fun getCameraScan(): CameraScan = cameraScan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        if (layoutId != 0) setContentView(layoutId)
        initCameraScan()
    }

    override fun onScanResultCallback(result: Result?): Boolean = false

    override fun onScanResultFailure() {}
}

class Result(val text: String?)
