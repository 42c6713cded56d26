/*
 * Reads tax totals and payment details from order models. Both dish-tax getters delegate to the
 * list version, which sums amounts and counts a null amount or null list as 0. getPayment picks
 * the online or offline payment by method.
 */
package com.fensaren.data.order.model.ext

import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PaymentInfo
import com.fensaren.data.order.model.detail_v2.TaxModel

fun OrderDetailFareModel?.getDishTotalTax(): Long {
    return this?.dishes_taxes.getDishTotalTax()
}

fun OrderDetailModel?.getPayment(): PaymentInfo? {
    if (this == null) {
        return null
    }

    // Any method other than exactly "online", including a null payment, falls back to
    // offline_payment.
    return if (this.payment?.payment_method == "online") {
        this.payment?.online_payment
    } else {
        this.payment?.offline_payment
    }
}

fun Fare?.getDishTotalTax(): Long {
    return this?.dishes_taxes.getDishTotalTax()
}

fun List<TaxModel>?.getDishTotalTax(): Long {
    return this?.sumOf { it.amount ?: 0L } ?: 0L
}
