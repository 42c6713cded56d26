/*
 * Decides whether a coupon's shop scope admits a given shop id.
 */
package com.fensaren.data.crm.model

import ext.isTrue

fun CouponInfoModel.contain(shopId: String): Boolean {
    // A missing scope or unrecognized scope_type admits every shop.
    return when (shop_scope?.scope_type) {
        "all" -> true
        "shops" -> shop_scope?.scope_ids?.contains(shopId).isTrue()
        "exclude_shops" -> shop_scope?.scope_ids?.contains(shopId).isTrue()
            .not()

        else -> true
    }
}
