/*
 * Wraps the Android UsbManager to list attached USB devices and to obtain access permission for
 * one device. requestPermission either reports success at once or registers usbReceiver and asks
 * the system, which answers later by broadcast. The receiver then calls the stored
 * UsbPermissionCallback and unregisters itself. The receiverRegistered flag is shared by both
 * paths and keeps registration and unregistration paired.
 */
package com.fensaren.hardware_sdk_middleware.usb_device

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.blankj.utilcode.util.AppUtils
import app.log.AppLogger

class UsbDeviceManager(private val context: Context) {
    /**
     * The same action string builds both the PendingIntent and the IntentFilter, so the system's
     * reply is matched by usbReceiver.
     */
    private val permissionAction: String = AppUtils.getAppPackageName() + ".USB_PERMISSION"

    private var usbManager: UsbManager? = null

    /**
     * Only one callback is held: a second request before the reply replaces it, so only the latest
     * caller hears the result.
     */
    private var permissionCallback: UsbPermissionCallback? = null

    private var receiverRegistered = false

    init {
        // The as? cast leaves usbManager null when the service is not a UsbManager, and the other
        // methods then fall back instead of throwing.
        usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
    }

    fun requestPermission(device: UsbDevice, permissionCallback: UsbPermissionCallback) {
        this.permissionCallback = permissionCallback
        // With no UsbManager, the elvis branch below calls onGranted, so callers go on as if
        // permission were held.
        usbManager?.apply {
            if (hasPermission(device)) {
                permissionCallback.onGranted()
            } else {
                val permissionIntent =
                    PendingIntent.getBroadcast(context, 0, Intent(permissionAction), 0)
                val permissionFilter = IntentFilter(permissionAction)
                // Prevents registering the receiver twice while a request is pending; onReceive
                // clears the flag after it unregisters.
                if (!receiverRegistered) {
                    context.registerReceiver(usbReceiver, permissionFilter)
                    receiverRegistered = true
                }
                requestPermission(device, permissionIntent)
            }
        } ?: permissionCallback.onGranted()
    }

    fun getDeviceList(): List<UsbDevice>? {
        // Returns null rather than an empty list when there is no manager. The device map's values
        // are copied into a list sized to the map, and the name keys are dropped.
        val deviceList: ArrayList<UsbDevice>? = if (usbManager != null && usbManager!!.deviceList != null) {
            ArrayList<UsbDevice>(usbManager!!.deviceList.size).apply {
                for ((_, usbDevice) in usbManager!!.deviceList) {
                    add(usbDevice)
                }
            }
        } else {
            null
        }
        AppLogger.log("UsbSerialPortManager getDeviceList: $deviceList")
        return deviceList
    }

    fun getUsbManager(): UsbManager? {
        return usbManager
    }

    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (permissionAction == intent.action) {
                // Locks on the receiver object, so the callback and the unregister step for one
                // broadcast do not interleave with another.
                synchronized(this) {
                    val usbDevice = intent.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
                    // A missing grant extra defaults to false, so such a reply counts as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        AppLogger.log("UsbSerialPortManager permission granted $usbDevice")
                        permissionCallback?.onGranted()
                    } else {
                        AppLogger.log("UsbSerialPortManager permission denied $usbDevice")
                        permissionCallback?.onDenied()
                    }
                    // The receiver is unregistered after the first reply, so any later request
                    // registers it again through requestPermission.
                    if (receiverRegistered) {
                        this@UsbDeviceManager.context.unregisterReceiver(this)
                        receiverRegistered = false
                    }
                }
            }
        }
    }
}
