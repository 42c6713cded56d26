package com.fensaren.data.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.io.Serializable

/**
 * The MutableState fields are constructor properties, so copy() shares the same state objects, and
 * equals/hashCode include them. Compose redraws any reader when isCheck, batchResult or
 * errorResult change.
 */
data class ThirdPartyTerminalItemModel(
    val shop_id: String?,
    val ip: String,
    val method: String?,
    val platform: String?,
    val port: String,
    val terminal_id: String,
    val terminal_name: String? = "",
    val terminal_model: String? = null,
    val terminal_app_name: String? = null,
    val terminal_app_version: String? = null,
    val support_transaction_adjustment: Boolean? = null,
    val pos_id: String? = null,
    val pos_brand: String? = null,
    val pos_model: String? = null,
    val update_fields: List<String>? = null,
    var payModel: DeviceTransaction? = null,
    
    var isCheck: MutableState<Boolean> = mutableStateOf(false),
    var batchResult: MutableState<Boolean?> = mutableStateOf(null),
    var errorResult: MutableState<String?> = mutableStateOf(null),
) : Serializable {
    /**
     * A terminal as the add-terminal screen binds it: the shop it belongs to, its serial number as
     * the terminal id, its name and brand, and this kiosk's device id as the POS it is paired with.
     */
    constructor(
        user_id: String,
        ip: String,
        method: String?,
        platform: String?,
        port: String,
        sn: String,
        name: String?,
        brand: String?,
        device_id: String?,
    ) : this(shop_id = user_id, ip = ip, method = method, platform = platform, port = port, terminal_id = sn,
        terminal_name = name, terminal_model = brand, pos_id = device_id)
}
