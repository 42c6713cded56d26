/*
 * Holds a next_page string and two nullable lists of DeliveryPushOrderIdModel entries, both null
 * by default.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.DeliveryPushOrderIdModel

data class OrderListPushModel(
    var next_page: String? = "",
    var req_order_list: List<DeliveryPushOrderIdModel>?= null,
    var order_id_list: List<DeliveryPushOrderIdModel>?= null
)
