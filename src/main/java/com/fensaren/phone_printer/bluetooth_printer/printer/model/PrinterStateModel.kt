/*
 * Pairs sn with observable Compose flags for connection success and in-progress connecting.
 */
package com.fensaren.phone_printer.bluetooth_printer.printer.model

import androidx.compose.runtime.MutableState

data class PrinterStateModel(
    val sn: String,
    var connectSuccess: MutableState<Boolean>,
    var isConnecting: MutableState<Boolean>,
)
