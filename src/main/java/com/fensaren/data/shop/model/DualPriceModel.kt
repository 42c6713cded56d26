/*
 * Groups dual-pricing settings; every field defaults to null, so DualPriceModel() sets none of
 * them.
 */
package com.fensaren.data.shop.model

data class DualPriceModel(
    val enable:Boolean?=null,
    val base_price_type:String?=null,
    val card_price_surcharging:String?=null,
    val cash_price_discount:String?=null,
    val apply_to:List<String>?=null
)
