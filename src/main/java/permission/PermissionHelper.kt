package permission

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/**
 * Permission checks and requests of the hardware self-test. Its two permission rows are the
 * "rom" and "ram" entries of HardwareSelfTestViewModel: rom is the Bluetooth permission, ram the
 * location permission, which the Stripe card reader needs.
 */
class PermissionHelper {
    private val context: Context get() = Utils.getApp()

    private val bluetoothPermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        }

    private val locationPermissions =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun granted(permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun hasBluetoothPermission(): Boolean = granted(bluetoothPermissions)

    fun hasLocationPermission(): Boolean = granted(locationPermissions)

    /** The self-test's "rom" row: the Bluetooth permission. */
    fun isRomSufficient(): Boolean = hasBluetoothPermission()

    /** The self-test's "ram" row: the location permission. */
    fun isRamSufficient(): Boolean = hasLocationPermission()

    fun isBluetoothEnabled(): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true

    fun requestBluetoothPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, bluetoothPermissions, requestCode)
    }

    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, locationPermissions, requestCode)
    }

    fun requestEnableBluetooth(activity: Activity) {
        activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
