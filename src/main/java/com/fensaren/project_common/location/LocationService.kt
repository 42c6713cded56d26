/*
 * Registers a multiple-permission launcher when the observed lifecycle is created, then routes its
 * result map: a full grant reaches the OnLocationCallback, and anything else reaches the failure
 * lambda with the stored request key.
 */
package com.fensaren.project_common.location

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

open class LocationService(
    // 需要监听的生命周期
    private val lifecycle: Lifecycle,
    private val resultRegistry: ActivityResultRegistry,
) : DefaultLifecycleObserver {
    // 权限请求启动器
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    private var callback: OnLocationCallback? = null
    private var failureCallback: ((String?, Any?) -> Unit)? = null
    private var requestKey: String? = null

    companion object


    private fun processPermissionMap(map: Map<String, Boolean>) {
        // 仅当结果非空且全部权限都被授予时走此分支
        if (map.isNotEmpty() && map.all { it.value }) {
            callback?.onPermissionsGranted()
        } else {
            // An empty result, such as a cancelled request, also lands here, and the second
            // argument passed is null.
            failureCallback?.invoke(requestKey, null)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registering in onCreate happens before the owner is started, as the registry requires,
        // and the launcher's key is this object's hash code.
        permissionLauncher = resultRegistry.register(
            this.hashCode().toString(),
            owner,
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { map ->
            processPermissionMap(map)
        }
        // Detach after the single registration.
        lifecycle.removeObserver(this)
    }
}
