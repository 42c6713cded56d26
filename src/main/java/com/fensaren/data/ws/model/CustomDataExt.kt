/*
 * Extension functions on CustomData that pick the id a printed receipt shows: a receipt-specific
 * id when present, otherwise the order or parent order id.
 */
package com.fensaren.data.ws.model

/**
 * 获取订单id
 */
fun CustomData.printExtendId(receipt_name: String): String {
    if (receipt_name == "checkout") { //分账单，使用分账单id
        if (!this.checkout_id.isNullOrEmpty()) {
            return this.checkout_id!!
        }
    }
    //是否在打印退菜单
    if (receipt_name == "remove_dish_receipt") {
        if (!this.food_back_id.isNullOrEmpty()) {
            return this.food_back_id!!
        }
    }
    // Falls back to order_id only for sub orders; every other case returns an empty string.
    if (this.order_id.isNotEmpty() && this.order_id_type == "sub") {
        return this.order_id
    }
    return ""
}

fun CustomData.printOrderId(): String {
    if (!this.parent_order_id.isNullOrEmpty()) {
        return this.parent_order_id!!
    }
    return this.order_id
}
