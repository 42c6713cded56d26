/*
 * Holds a merchant configuration response whose nullable fields default to false, empty strings or
 * an empty list, and reports through IDeliveryBaseModel whether that response is usable.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class MerchantConfigModel(
    var success: Boolean = true,
    var errors: List<GoFoodErrorModel>? = null,
    var acceptance_mode: AcceptanceMode? = AcceptanceMode(),
    var catalog_management_enabled: Boolean? = false,
    var catalog_management_v2_enabled: Boolean? = false,
    var force_close: Boolean? = false,
    var gofood_active: Boolean? = false,
    var has_multiple_outlets: Boolean? = false,
    var menu_group_id: String? = "",
    var order_accept_on_timeout: Boolean? = false,
    var order_acceptance_enabled: Boolean? = false,
    var order_auto_accept: Boolean? = false,
    var outlet_type: String? = "",
    var restaurant_generic_images: List<String>? = emptyList(),
    var ticket_management_enabled: Boolean? = false,
    var uuid: String? = "",
    var variant_stock_management_enabled: Boolean? = false
) : IDeliveryBaseModel<Any> {
    /**
     * True only when success is set and uuid is non-empty; a null uuid makes the ?. call yield
     * null, which is not equal to true, so it counts as failure.
     */
    override fun success(): Boolean {
        return success
                && uuid?.isNotEmpty() == true
    }

    /**
     * Always returns null, so callers get no result payload from this model.
     */
    override fun getResultData(): Any? {
        return null
    }
}
