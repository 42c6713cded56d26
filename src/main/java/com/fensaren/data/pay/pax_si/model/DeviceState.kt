/*
 * Device display states, carried in JSON as each entry's integer id through DeviceStateAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(DeviceStateAdapter::class)
enum class DeviceState(val id: Int) {
    IDLE(0),
    BUTTONS_TABLE(1),
    QR_CODE(2),
    IDLE_IMAGE(3),
}
