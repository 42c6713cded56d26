/*
 * Mutable order fields whose snake_case names serve directly as JSON keys under Gson's default
 * naming. Each defaults to an empty string, and biz_type, checkout_id and parent_order_id also
 * accept null.
 */
package com.fensaren.data.ws.model

data class CustomData(
    var order_id: String = "",
    var service_type: String = "",
    var order_type: String = "",
    var sub_type: String = "",
    var order_id_type: String = "",
    var biz_type: String? = "",
    var print_condition: String = "",
    var checkout_id: String? = "",
    var table_id: String = "",
    var new_order_table_id: String = "",
    var food_back_id: String = "",
    var extend_id: String = "",
    var parent_order_id: String? = "",
)
