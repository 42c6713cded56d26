/*
 * Backend stand-in (see BackendServer): CRM members, tags, member coupons (list, count, detail,
 * redeem) and sending coupons to members.
 */
package backend

private fun customer(id: String) = store.customers.firstOrNull { it.s("user_id") == id } ?: throw ApiError(40001, "member not found")

private fun template(id: String) = store.couponTemplates.firstOrNull { it.s("id") == id } ?: throw ApiError(51001, "coupon not found")

private fun usable(c: J) = c.s("status") == "unused" && (c.l("end_time") == 0L || c.l("end_time") > now()) && c.l("start_time") <= now()

/** Expired coupons read as "expired". */
private fun state(c: J) = if (c.s("status") == "unused" && c.l("end_time") in 1..now()) "expired" else c.s("status")

private fun couponItem(c: J): J = mapOf("user_coupon_id" to c.s("id"), "code" to c.s("code"), "status" to state(c), "end_time" to c.l("end_time"),
    "user_id" to c.s("user_id"), "coupon_info" to template(c.s("coupon_id")))

private fun userCouponView(c: J): J {
    val m = customer(c.s("user_id"))
    val t = template(c.s("coupon_id"))
    return mapOf("id" to c.s("id"), "status" to state(c), "obtain_source" to c.s("obtain_source").ifEmpty { "merchant_send" },
        "access_type" to "shop", "customer_id" to m.s("user_id"), "customer_name" to m.s("name"), "customer_phone" to m.s("phone"),
        "customer_email" to m.s("email"), "create_time" to c.l("obtain_time"), "obtain_time" to c.l("obtain_time"),
        "start_time" to c.l("start_time"), "end_time" to c.l("end_time"), "used_time" to c.l("used_time"),
        "using_time_rule" to t["using_time_rule"], "coupon" to t)
}

private fun memberCoupons(r: Req): List<MutableMap<String, Any?>> {
    val shop = r.shop()
    val user = r.s("user_id").ifEmpty { r.s("customer_id") }.ifEmpty { r.s("crm_user_id") }
    val status = r.params.strs("status") + r.params.strs("status_list")
    return store.userCoupons.filter { c ->
        customer(c.s("user_id")).s("company_id") == shop.info.s("supplier_id") &&
            (user.isEmpty() || c.s("user_id") == user) && (status.isEmpty() || state(c) in status) &&
            r.s("code").let { it.isEmpty() || c.s("code") == it } && r.s("keyword").let { k -> k.isEmpty() || c.s("code").contains(k) }
    }.reversed()
}

fun Routes.crmRoutes() {
    post("crm/v1/crm_user/list") { r ->
        val shop = r.shop()
        val k = r.s("keyword")
        page(r.params, store.customers.filter { c ->
            c.s("company_id") == shop.info.s("supplier_id") && (k.isEmpty() || listOf("name", "phone", "email").any { c.s(it).contains(k, true) })
        }.reversed())
    }
    post("crm/v1/crm_user/create") { r ->
        val shop = r.shop()
        if (r.s("name").isBlank()) throw ApiError(10001, "name is required")
        if (r.s("phone").isNotEmpty() && store.customers.any { it.s("phone") == r.s("phone") && it.s("company_id") == shop.info.s("supplier_id") })
            throw ApiError(40002, "a member with this phone exists")
        val m = deep(r.body).toMutableMap()
        m["user_id"] = store.nextId()
        m["shop_id"] = shop.id
        m["company_id"] = shop.info.s("supplier_id")
        m["tags"] = store.tags.filter { it.s("id") in r.params.strs("tag_ids") }
        store.customers += m
        m
    }
    get("crm/v1/crm_user/detail") { r -> customer(r.s("user_id")).also { r.shop(it.s("shop_id")) } }
    get("crm/v1/crm_user/scan_qrcode/{crm_user_id}") { r -> customer(r.v("crm_user_id")) }
    get("crm/v1/crm_user/check_coupon/query") { r ->
        if (customer(r.s("user_id")).s("company_id") != r.shop().info.s("supplier_id")) throw ApiError(40003, "the member doesn't belong to this shop")
        null
    }
    post("crm/v1/user_tag/create") { r ->
        if (r.s("name").isBlank() || store.tags.any { it.s("name") == r.s("name") }) throw ApiError(10001, "tag name is empty or taken")
        store.tags += mapOf("id" to store.nextId(), "name" to r.s("name"), "color" to r.s("color").ifEmpty { "#999999" })
        null
    }
    post("crm/v1/user_tag/option/list") { r -> page(r.params, store.tags) }
    post("crm/v1/crm_user/associate_order/update") { r ->
        customer(r.s("user_id"))
        order(r, r.s("order_id")).crmUserId = r.s("user_id")
        null
    }
    post("crm/v1/crm_user/associate_order/cancel") { r -> order(r, r.s("order_id")).crmUserId = null; null }
    get("crm/marketing/v1/user_coupon/available/count") { r ->
        val n = memberCoupons(r).count { usable(it) }
        mapOf("count" to n, "total" to n)
    }
    get("crm/marketing/v1/user_coupon/visit") { r ->
        val n = store.orders.values.count { it.crmUserId == r.s("user_id") && it.status != "CANCELLED" }
        mapOf("count" to n, "total" to n)
    }
    get("crm/marketing/v1/user_coupon/send/count") { r ->
        val n = memberCoupons(r).count { it.s("obtain_source") == "merchant_send" }
        mapOf("count" to n, "total" to n)
    }
    get("crm/marketing/v1/coupon/detail") { r -> r.shop(); template(r.s("coupon_id")) }
    post("crm/marketing/v1/user_coupon/query") { r -> anchorPage(r.params, memberCoupons(r).map { couponItem(it) }) }
    get("crm/marketing/v1/user_coupon/detail") { r ->
        val c = store.userCoupons.firstOrNull { it.s("id") == r.s("user_coupon_id") || (r.s("code").isNotEmpty() && it.s("code") == r.s("code")) }
            ?: throw ApiError(51001, "coupon not found")
        if (customer(c.s("user_id")).s("company_id") != r.shop().info.s("supplier_id")) throw ApiError(51003, "the coupon doesn't belong to this shop")
        couponItem(c)
    }
    post("crm/marketing/coupon/v1/user_coupon/redeem") { r ->
        val c = store.userCoupons.firstOrNull { it.s("id") == r.s("id").ifEmpty { r.s("user_coupon_id") } } ?: throw ApiError(51001, "coupon not found")
        if (customer(c.s("user_id")).s("company_id") != r.shop().info.s("supplier_id")) throw ApiError(51003, "the coupon doesn't belong to this shop")
        if (!usable(c)) throw ApiError(51002, "the coupon is ${state(c)}")
        c["status"] = "used"
        c["used_time"] = now()
        c["operator_user_id"] = r.me.id
        null
    }
    post("crm/marketing/coupon/v1/user_coupon/list") { r -> page(r.params, memberCoupons(r).map { userCouponView(it) }) }
    post("crm/marketing/v1/user_coupon/send/list") { r ->
        r.shop()
        anchorPage(r.params, store.couponTemplates.filter { it.m("using_time_rule").l("end_time").let { e -> e == 0L || e > now() } }.map {
            mapOf("id" to it.s("id"), "title" to it.s("title"), "discount_type" to it.s("discount_type"),
                "discount_rule_info" to it["discount_rule"], "using_time_rule" to it["using_time_rule"])
        })
    }
    post("crm/marketing/coupon/v1/user_coupon/issue") { r ->
        val shop = r.shop()
        if ("send_coupon" !in r.me.permissions) throw ApiError(10003, "no permission to send coupons")
        val ids = r.params.strs("coupon_ids").ifEmpty { listOf(r.s("coupon_id")) }
        val users = r.params.strs("user_ids").ifEmpty { listOf(r.s("user_id")) }
        if (users.all { it.isEmpty() }) throw ApiError(10001, "no member to send to")
        for (u in users) {
            if (customer(u).s("company_id") != shop.info.s("supplier_id")) throw ApiError(40003, "the member doesn't belong to this shop")
            for (id in ids) {
                val rule = template(id).m("using_time_rule")
                val start = now()
                val end = if (rule.l("expired_interval") > 0) start + rule.l("expired_interval") * 86_400_000 else rule.l("end_time")
                store.userCoupons += mutableMapOf("id" to store.nextId(), "user_id" to u, "coupon_id" to id, "code" to "C" + store.nextId(),
                    "status" to "unused", "obtain_time" to start, "start_time" to start, "end_time" to end, "obtain_source" to "merchant_send")
            }
        }
        null
    }
}
