/*
 * Receives the outcome of a USB permission request: granted or denied.
 */
package com.fensaren.hardware_sdk_middleware.usb_device

interface UsbPermissionCallback {
    /**
     * 用户授权
     */
    fun onGranted()

    /**
     * 用户拒绝
     */
    fun onDenied()
}
