/*
 * Holds the sales breakdown for online orders: coupon, product, service, package and delivery
 * amounts in one currency, plus optional tax and extra-fee lists.
 */
package com.fensaren.data.report.model

import com.fensaren.data.checkout.model.TaxParamsModel

/**
 * The three lists are nullable, so readers must handle a missing list as well as an empty one.
 */
data class OnlineSalesDetails(val coupon_total: Long,
                              val product_sales_total: Long,
                              val currency: String,
                              val service_fee: Long,
                              val package_fee: Long,
                              val delivery_fee: Long,
                              val dishes_taxes: List<TaxParamsModel>?,
                              val payable_taxes: List<TaxParamsModel>?,
                              val extra_fee_list: List<TaxParamsModel>?)
