/*
 * Callback with one method that takes no arguments, so the call itself carries no status data.
 */
package com.fensaren.hardware_sdk_middleware.printer

interface MobPrinterStatusCallback {
    fun onStatusChanged()
}
