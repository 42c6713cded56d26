/*
 * Wraps TheRouter navigation to phone-order screens. Each method builds a route path, attaches
 * string and boolean extras, then calls navigation().
 */
package app.navigation

import com.therouter.TheRouter

object PhoneOrderNavigator {

    fun navigateToCrmVipCouponSendList(shopId: String, crmUserId: String) {
        TheRouter.build("/phone_order/crm_vip_coupon_send_list")
            .withString("shop_id", shopId)
            .withString("crm_user_id", crmUserId)
            .navigation()

    }

    fun navigateToPlaceOrder(
        tableId: String? = null,
        tableName: String? = null,
        initShowOrderTypeSelect: Boolean = false,
        skipOrderTypeSelectIfSingle: Boolean = false,
        flags: Int? = null
    ) {
        // Null table id and name are sent as empty strings. Intent flags are added only when
        // given, otherwise the builder passes through unchanged.
        TheRouter.build("/phone_order/place_order")
            .withString("table_name", tableName ?: "")
            .withString("table_id", tableId ?: "")
            .withBoolean("init_show_order_type_select", initShowOrderTypeSelect)
            .withBoolean("skip_order_type_select_if_single", skipOrderTypeSelectIfSingle)
            .let { if (flags != null) it.addFlags(flags) else it }
            .navigation()
    }
}
