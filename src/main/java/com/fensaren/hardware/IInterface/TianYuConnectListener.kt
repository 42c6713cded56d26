package com.fensaren.hardware.IInterface

/**
 * Told the outcome of connecting the TianYu built-in printer: 0 connected, -1 not.
 */
interface TianYuConnectListener {
    fun onConnect(status: Int)
}
