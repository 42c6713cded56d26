package com.fensaren.data.delivery.common.net.model

/** One platform order the backend asks the app to fetch from the delivery platform and push. */
data class DeliveryPushOrderIdModel(
    var order_id: String? = "",
    var order_status: String? = "",
)
