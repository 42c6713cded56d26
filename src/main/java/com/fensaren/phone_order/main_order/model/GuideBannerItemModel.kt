/*
 * Holds a banner's country, photo and link, each possibly null.
 */
package com.fensaren.phone_order.main_order.model

data class GuideBannerItemModel(
    val country: String?,
    val photo: String?,
    val link: String?,
)
