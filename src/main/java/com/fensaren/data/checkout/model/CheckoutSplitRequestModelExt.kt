/*
 * Defines string codes for temporary charges and checkout discounts, and derives a split-checkout
 * dish's pre-tax amount from its fare. The is_inclusive_tax flag decides whether tax is deducted,
 * and any missing fare field counts as zero.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.DishItem
import fee.calc.FeeCalculator
import java.math.BigDecimal
import ext.isTrue

const val temporary_charge_special_food = "special_food"   // 特殊餐食
const val temporary_charge_compensation = "compensation"    // 補償加收
const val temporary_charge_extra_service = "extra_service"   // 多服務費用
/**
 * This code equals checkout_discount_other, so the string alone cannot tell a charge type from a
 * discount type.
 */
const val temporary_charge_other = "other"

const val checkout_discount_service_time_too_long = "service_time_too_long"   // 不可歸咎於店方之用餐時間
const val checkout_discount_staff = "staff"    // 員工優惠
const val checkout_discount_member = "member"      // 會員優惠
const val checkout_discount_vip = "vip"      // 貴賓優惠
const val checkout_discount_promotions = "promotions"   // 促銷優惠
const val checkout_discount_other = "other"  // 其他（輸入）

/**
 * 未稅金額：含稅時為售價減去稅額，否則為售價
 */
fun CheckoutSplitDishesModel.getBeforeTax(): Long {
    return if (dishesItem?.is_inclusive_tax.isTrue()) {
        // Sale price and tax go through BigDecimal, and the result is converted back with
        // toLong().
        FeeCalculator.subtract(
            BigDecimal.valueOf(
                if (dishesItem == null || dishesItem?.fare?.item_sale_price == null) {
                    0
                } else {
                    dishesItem?.fare?.item_sale_price!!
                }
            ), BigDecimal.valueOf(
                if (dishesItem?.fare?.item_price_tax == null) {
                    0
                } else {
                    dishesItem?.fare?.item_price_tax!!
                }
            )
        ).toLong()
    } else {
        // A dish without the tax-inclusive flag returns its sale price as is.
        if (dishesItem?.fare?.item_sale_price == null) {
            0
        } else {
            dishesItem?.fare?.item_sale_price!!
        }
    }
}
