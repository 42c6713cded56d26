/*
 * Backend stand-in (see BackendServer): delivery platforms. The platforms served in each country,
 * and a country's platform list, come from seed.json's delivery_platforms. GoFood's own servers
 * can't be had; the app relays what it reads there and the stand-in keeps it per shop: a relayed
 * order list page (origin_data, JSON text or object) is read as {orders: [{id, status}],
 * next_page}, and its orders whose detail isn't held in that status are asked back
 * (req_order_list); a relayed order detail ({order_id, origin_data: {id, status, ...}}) is held
 * with its status; an order is done once completed or cancelled.
 */
package backend

fun Routes.deliveryRoutes() {
    get("o2oms/delivery/v1/platform/service_status/{country}") { r ->
        mapOf("items" to store.deliveryPlatforms.filter { it.s("country").equals(r.v("country"), true) })
    }
    post("orderpin/delivery/v1/country/thirdparty_platform/query") { r ->
        mapOf("platform_list" to store.deliveryPlatforms.filter { it.s("country").equals(r.s("country"), true) }
            .map { mapOf("enum" to it.s("platform"), "name" to it.s("name"), "icon_url" to "") })
    }
    post("orderpin/delivery/v1/gofood/order/list/push") { r ->
        val shop = r.shop()
        val page = origin(r)
        val orders = page.list("orders").map { mapOf("order_id" to it.s("id"), "order_status" to it.s("status")) }
        mapOf("next_page" to page.s("next_page"), "order_id_list" to orders,
            "req_order_list" to orders.filter { o -> shop.goFoodOrders[o.s("order_id")]?.s("order_status") != o.s("order_status") })
    }
    post("orderpin/delivery/v1/gofood/order/detail/push") { r ->
        val shop = r.shop()
        val detail = origin(r)
        val id = r.s("order_id").ifEmpty { detail.s("id") }.ifEmpty { throw ApiError(10001, "order_id is required") }
        shop.goFoodOrders[id] = mutableMapOf("order_id" to id, "order_status" to detail.s("status"), "detail" to detail)
        null
    }
    post("orderpin/delivery/v1/gofood/order/driver_arrival_at/update") { r ->
        val o = r.shop().goFoodOrders[r.s("order_id")] ?: throw ApiError(12001, "order not found")
        o["driver_arrival_at"] = r.l("driver_arrival_at")
        null
    }
    post("orderpin/delivery/v1/gofood/order/update_list/query") { r ->
        // the orders still under way, whose details the app fetches again
        val open = r.shop().goFoodOrders.values.filter { it.s("order_status") !in listOf("completed", "cancelled") }
            .map { mapOf("order_id" to it.s("order_id"), "order_status" to it.s("order_status")) }
        mapOf("next_page" to "", "order_id_list" to open, "req_order_list" to open)
    }
}

/** The platform data that the app relays, as JSON text or an object. */
@Suppress("UNCHECKED_CAST")
private fun origin(r: Req): J = when (val d = r.params["origin_data"]) {
    is String -> BackendServer.parse(d)
    is Map<*, *> -> d as J
    else -> emptyMap()
}
