/*
 * Backend stand-in (see BackendServer): the shop's subscription, which stays unpaid. Google Play
 * purchases can't be verified here, so a purchase notice is always refused and no shop gets a paid
 * version; a pay order can be made but never becomes paid.
 */
package backend

fun Routes.subscriptionRoutes() {
    post("sms/mpms/v1/shop_version/list") { r ->
        // versions a shop holds come only from verified purchases: none here
        r.params.strs("shop_ids").ifEmpty { listOf(r.s("shop_id")) }.forEach { r.shop(it) }
        mapOf("items" to emptyList<J>())
    }
    post("payment/v1/pay") { r ->
        val shop = r.shop()
        mapOf("paymentId" to store.nextId(), "returnType" to "google_play", "returnValue" to r.s("product_id").ifEmpty { r.s("price_id") },
            "otherValue" to shop.id)
    }
    get("sms/mpms/v1/global_version/price/query") { r ->
        // the prices of seed.json's subscription_prices offered in the user's country
        store.subscriptionPrices + mapOf("product_price_list" to store.subscriptionPrices.list("product_price_list")
            .filter { it.b("is_applicable_global") || it.s("applicable_country") == r.me.country })
    }
    post("payment/v1/app_notify/google") { r ->
        r.shop()
        throw ApiError(21020, "the purchase can't be verified")
    }
}
