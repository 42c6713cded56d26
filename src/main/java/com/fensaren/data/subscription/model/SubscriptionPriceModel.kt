/*
 * Top of the price models: one group info plus a list of price entries, empty by default.
 */
package com.fensaren.data.subscription.model

data class SubscriptionPriceModel(
    var product_price_group_info: ProductPriceGroupInfo = ProductPriceGroupInfo(),
    var product_price_list: List<ProductPriceList> = emptyList(),
)
