/*
 * Wraps the system Bluetooth service behind runtime permission checks and a cached adapter.
 * getBondedDevices checks permissions first, then refreshes the adapter, and reads the paired
 * devices only when Bluetooth is on.
 */
package app.receipt

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

@SuppressLint("MissingPermission")
object BluetoothHelper {

    /**
     * Written only by refreshAdapter, so getAdapter returns null until that has run, and stays
     * null where the device has no Bluetooth adapter.
     */
    private var adapter: BluetoothAdapter? = null

    // 安全获取 adapter
    fun getAdapter(): BluetoothAdapter? = adapter

    // 更新 adapter，返回是否可用
    fun refreshAdapter(): Boolean {
        val bluetoothManager =
            Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        adapter = bluetoothManager.adapter
        return adapter != null && adapter!!.isEnabled
    }

    // Android 12+ 权限检查
    fun hasBluetoothPermission(): Boolean {
        // On API 31 and above this passes when either BLUETOOTH_CONNECT or BLUETOOTH_SCAN is
        // granted; older versions always pass.
        return if (isAndroidS()) {
            ContextCompat.checkSelfPermission(
                Utils.getApp(),
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        Utils.getApp(),
                        Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED
        } else true // 老版本不需要运行时权限
    }

    // 安全获取已配对设备
    fun getBondedDevices(): Set<BluetoothDevice>? {
        if (!hasBluetoothPermission()) return null
        // The check above also passes with only BLUETOOTH_SCAN, so this additionally requires
        // BLUETOOTH_CONNECT on API 31+ before the paired list is read.
        if (isAndroidS() && ContextCompat.checkSelfPermission(
                Utils.getApp(),
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) return null
        // A missing or switched-off adapter gives null, not an empty set.
        if (refreshAdapter()) {
            return adapter?.bondedDevices
        }
        return null
    }

    // 判断是否 Android 12+
    fun isAndroidS(): Boolean = Build.VERSION.SDK_INT >= 31
}
