/*
 * Holds mutable subscription pricing; every field has a default, so an empty instance can be
 * filled in later.
 */
package com.fensaren.phone_common.subscription.model

import com.android.billingclient.api.ProductDetails

data class SubscriptionModel(
    var months: Int = 0,
    var discount: Float = 0.0f,
    var productName: String = "",
    var price: String = "",
    var orgPrice: String = "",
    var android_product_identifier: String = "",
    var subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
)
