// Stand-in for the Cylalix/TianYu smart-POS SDK: camera scan result and its listener.
package com.cylalix.smartpos.tysmartposapi.modules.scanner

class ScanResult(val resultCode: Int, val qrContent: String?)

fun interface ScanResultListener {
    fun onResult(result: ScanResult)
}
