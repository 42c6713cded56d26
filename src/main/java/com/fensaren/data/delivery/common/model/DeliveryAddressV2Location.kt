/*
 * Holds an address's place fields, each defaulting to empty but still nullable.
 */
package com.fensaren.data.delivery.common.model

data class DeliveryAddressV2Location(
    var country: String? = "",
    var state: String? = "",
    var city: String? = "",
    var detail: String? = "",
    var postcode: String? = ""
)
