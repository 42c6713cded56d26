/*
 * Callback that LocationService invokes once every requested permission is granted.
 */
package com.fensaren.project_common.location

/**
 *
 * 获取位置操作回调
 */
interface OnLocationCallback {

    fun onPermissionsGranted()
}
