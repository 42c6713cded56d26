/*
 * Starts a barcode scan through whichever scanner support matches the device maker, or does
 * nothing for unknown makers. getBrand maps the manufacturer to a Brand, and startScan picks the
 * launch path from it.
 */
package com.fensaren.hardware.brand

import android.app.Activity
import android.os.Build
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.hardware.brand.imin.IminCameraActivity
import com.fensaren.hardware.brand.sunmi.SunmiCamera
import com.fensaren.hardware.brand.tianyu.TianYuSmartCamera

object CameraBrandFactory {

    /**
     * Only the Sunmi path receives this request code.
     */
    const val scanRequestCode = 998

    private fun getBrand(): Brand? {
        // Lowercasing makes "SUNMI" and "Sunmi" both map to SUNMI; any unlisted maker yields null.
        return when (Build.MANUFACTURER.lowercase()) {
            "sunmi" -> Brand.SUNMI
            "imin" -> Brand.IMIN
            "tianyu" -> Brand.TIANYU_SMART
            else -> null
        }
    }

    fun startScan(activity: Activity) {
        val brand = getBrand()
        // A null brand reaches the empty else branch, so no scan starts and no error is raised.
        when (brand) {
            Brand.IMIN -> {
                // The passed activity is not used here or on the TianYu path.
                ActivityUtils.startActivity(IminCameraActivity::class.java)
            }

            Brand.TIANYU_SMART -> {
                TianYuSmartCamera.getInstance().startScan()
            }

            Brand.SUNMI -> {
                SunmiCamera.getInstance().startScan(activity, scanRequestCode)
            }

            else -> {}
        }
    }

}
