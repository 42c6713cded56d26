/*
 * Wraps the TianYu smart POS scanner in a lazily created process-wide singleton. startScan clears
 * the last result and starts the scanner on camera id 0 with one shared listener. When a result
 * arrives, the listener stores it and re-emits it on ScanEvent.scanEvent as a success event with
 * the QR content or as a failure event. Emitting is done on an IO coroutine.
 */
package com.fensaren.hardware.brand.tianyu

import android.os.Bundle
import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.common.event.EventModel
import com.fensaren.hardware.common.event.ScanEvent
import com.cylalix.smartpos.tysmartposapi.ITYSmartPosApi
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResult
import com.cylalix.smartpos.tysmartposapi.modules.scanner.ScanResultListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TianYuSmartCamera {

    companion object {

        @Volatile
        private var instance: TianYuSmartCamera? = null

        fun getInstance(): TianYuSmartCamera {
            if (instance == null) {
                synchronized(Companion::class.java) {
                    if (instance == null) instance = TianYuSmartCamera()
                }
            }
            return instance!!
        }

    }


    private var scanResult: ScanResult? = null

    /**
     * The API handle is obtained the first time startScan or stopScan uses it.
     */
    private val smartPosApi: ITYSmartPosApi by lazy {
        ITYSmartPosApi.get(Utils.getApp())
    }


    private val scanListener = ScanResultListener { result ->
        scanResult = result

        // emit is a suspend call, so each result launches its own coroutine. Only resultCode 0
        // counts as success, and a null qrContent is sent as an empty string.
        CoroutineScope(Dispatchers.IO).launch {
            if (result.resultCode == 0) {
                ScanEvent.scanEvent.emit(
                    EventModel(event = "scan_event_success", data = result.qrContent ?: "")
                )
            } else {
                ScanEvent.scanEvent.emit(
                    EventModel(event = "scan_event_failed")
                )
            }
        }


    }


    fun startScan() {
        scanResult = null
        val bundle = Bundle()
        bundle.putInt("SCAN_CAMERA_ID", 0)
        smartPosApi.startScan(bundle, scanListener)
    }

    fun stopScan() {
        smartPosApi.stopScan()
    }
}
