/*
 * A no-argument action that asks the held view model to request Bluetooth permission.
 */
package app.selftest

import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel

class RequestBluetoothPermissionAction(private val model: HardwareSelfTestViewModel): () -> Unit {
    override fun invoke() {
        model.requestBluetoothPermission()
    }
}
