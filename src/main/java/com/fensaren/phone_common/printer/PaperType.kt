/*
 * Names the kinds of print output, grouped into customer, checkout, report and kitchen entries.
 */
package com.fensaren.phone_common.printer

enum class PaperType {
    customer_dine_in,
    customer_take_away,
    customer_delivery,
    customer_self_pick_up,
    customer_self_delivery,
    pre_checkout,
    checkout,

    report,

    kitchen_delivery,
    kitchen_preparation,
    kitchen_remove_dish,
}
