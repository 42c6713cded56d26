/*
 * Fixed set of five order sheet kinds, covering refund, price, cancel and print.
 */
package com.fensaren.phone_common.order.view

enum class OrderSheetType {
    Refund,RefundMethod,OpenPriceModify,CancelOrder,PrintOrder
}
