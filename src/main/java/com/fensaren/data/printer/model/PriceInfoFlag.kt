/*
 * Groups eleven mutable String fields, one per price item such as change, coupon, tax or totals.
 * Every field defaults to an empty string, so an instance can be built with no arguments. It
 * extends BaseFlag.
 */
package com.fensaren.data.printer.model

data class PriceInfoFlag(
    var include_change: String = "",
    var include_coupon: String = "",
    var include_delivery_fee: String = "",
    var include_extra_fee: String = "",
    var include_packing_fee: String = "",
    var include_payment_method: String = "",
    var include_product_amount: String = "",
    var include_tax: String = "",
    var include_total_amount: String = "",
    var include_total_amount_with_discount: String = "",
    var include_discount_amount: String = "",
) : BaseFlag()
