/*
 * Maps order-type codes to receipt labels, choosing between two delivery labels by whether a
 * delivery value is present.
 */
package receipt

object OrderTypeLabels {
    // 将订单类型代码转换为显示文本；未知类型原样返回
    fun translateOrderType(orderType: String, delivery: String?): String {
        return when (orderType) {
            "take-away" -> {
                "Takeout"
            }
            "in-store" -> {
                "Dine In"
            }
            "merchant-delivered" -> {
                // A null, empty or whitespace-only delivery gives Self-delivery.
                if (delivery.isNullOrBlank()) {
                    "Self-delivery"
                } else {
                    "Delivery"
                }
            }
            else -> orderType
        }
    }
}
