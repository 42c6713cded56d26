/*
 * Ways a printer can be connected: USB, Bluetooth or SPI.
 */
package com.fensaren.hardware.common.enums

enum class PrintConnectType {
    /**
     * USB连接
     */
    USB,

    /**
     * 蓝牙连接
     */
    BLUETOOTH,

    /**
     * SPI连接
     */
    SPI
}
