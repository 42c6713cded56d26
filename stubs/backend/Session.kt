/*
 * Backend stand-in (see BackendServer): app config, login/logout with tokens, permissions, the shop
 * with its settings (shop, shop setting, operate, payment and kiosk settings), its accounts and
 * roles, and the experience (trial) shops, which aren't given.
 */
package backend

import java.util.UUID

fun Routes.sessionRoutes() {
    open("POST", "base/config/all") { r ->
        // The config of the asking app; the seed holds one for every app id.
        store.config + mapOf("client_app_id" to r.s("clientAppId"), "server_time" to now())
    }
    open("POST", "ums/user/v2/login") { r ->
        val user = store.users.values.firstOrNull { it.username == r.s("username").trim() && !it.deleted }
            ?: throw ApiError(15001, "incorrect account or password")
        if (!user.md5.equals(r.s("password"), ignoreCase = true)) throw ApiError(15001, "incorrect account or password")
        if (store.shops[user.shopId] == null) throw ApiError(15003, "the store has no POS")
        store.tokens.values.removeAll { it == user.id }
        val token = UUID.randomUUID().toString().replace("-", "")
        store.tokens[token] = user.id
        mapOf("token" to token, "data" to user.view(store.shops[user.shopId]))
    }
    open("POST", "ums/user/v2/logout") { r ->
        store.tokens.remove(r.s("token"))
        null
    }
    post("ums/user/v2/password/validate") { r ->
        // the password comes as its md5, like at login
        if (!r.me.md5.equals(r.s("password"), ignoreCase = true)) throw ApiError(15001, "incorrect password")
        null
    }
    post("ums/user/v2/password/update") { r ->
        // both passwords come as their md5, like at login; the new one holds from the next login on
        if (!r.me.md5.equals(r.s("old_password"), ignoreCase = true)) throw ApiError(15001, "incorrect password")
        if (r.s("new_password").isBlank()) throw ApiError(10001, "new_password is required")
        r.me.md5 = r.s("new_password").lowercase()
        null
    }
    post("o2oms/user/v2/cancel") { r ->
        // the account is closed: its tokens end and it can't log in again
        r.me.deleted = true
        store.tokens.values.removeAll { it == r.me.id }
        null
    }
    get("o2oms/user/v2/permission/query") { r ->
        r.shop()
        mapOf("items" to r.me.permissions)
    }
}

fun Routes.shopRoutes() {
    post("o2oms/merchant/v3/shop/detail/query") { r -> r.shop().info }
    get("o2oms/merchant/v2/shop_setting_list/query") { r ->
        val supplier = r.s("supplier_id").ifEmpty { r.me.supplierId }
        mapOf("items" to store.shops.values.filter { it.info.s("supplier_id") == supplier }.map {
            mapOf("shop_id" to it.id, "name" to it.name, "location" to it.info["location"],
                "provide_services" to it.shopSetting["provide_services"], "setting" to it.shopSetting["setting"])
        })
    }
    get("o2oms/merchant/v2/shop_setting/{shop_id}") { r -> r.shop().shopSetting }
    get("orderpin/merchant_operation/v1/operate_setting/{shop_id}") { r -> r.shop().operateSetting }
    post("orderpin/merchant_operation/v1/operate_setting/update") { r -> merge(r.shop().operateSetting, r.body); null }
    get("orderpin/merchant_operation/v1/payment_setting/{shop_id}") { r ->
        val shop = r.shop()
        // pay channels switched on only; the terminal brands list the devices bound to the shop
        shop.paymentSetting + mapOf("pay_channel_list" to shop.paymentSetting.list("pay_channel_list").filter { it.b("is_open") })
    }
    post("orderpin/merchant_operation/v1/payment_setting/update") { r -> merge(r.shop().paymentSetting, r.body); null }
    get("orderpin/merchant_operation/v1/kiosk/get_setting/{shop_id}") { r -> r.shop().kioskSetting }
    get("orderpin/merchant_operation/v1/report_setting/{shop_id}") { r -> r.shop().reportSetting }
    post("orderpin/merchant_operation/v1/report_setting/cycle_time/update") { r ->
        val shop = r.shop()
        val time = r.s("cycle_time")
        if (!Regex("\\d{2}:\\d{2}").matches(time)) throw ApiError(10001, "cycle_time must be HH:mm")
        shop.reportSetting["cycle_time"] = time
        shop.reportSetting["cycle_time_milli"] = (time.take(2).toLong() * 60 + time.takeLast(2).toLong()) * 60_000
        null
    }
    post("orderpin/merchant_operation/v1/report_setting/uniform_cycle_time") { r ->
        // one cycle time when all the shops share it, else the first shop's
        r.shopList().map { it.reportSetting }.first()
    }
    get("orderpin/merchant_operation/v1/payment_setting/payment_channel/{shop_id}") { r ->
        val shop = r.shop()
        page(r.params, shop.paymentSetting.list("pay_channel_list").filter { c ->
            c.b("is_open") && r.s("channel_type").let { it.isEmpty() || c.s("channel_type").isEmpty() || it == c.s("channel_type") }
        }.map { mapOf("name" to it.s("name"), "platform" to it.s("enum"), "method_id" to it.s("method_enum"), "languageCode" to r.s("language"), "logo" to "", "icon" to "") })
    }
    get("o2oms/merchant/v3/shop/list/query") { r -> store.shops.values.filter { it.info.s("supplier_id") == r.me.supplierId }.map { it.info } }
    get("o2oms/merchant/v2/delivery_setting/{shop_id}") { r -> r.shop().shopSetting.m("setting").m("delivery") }
    post("orderpin/delivery/v1/shop/delivery_setting/query") { r -> r.shop().shopSetting.m("setting").m("delivery") }
    post("orderpin/delivery/v1/shop/thirdparty_delivery_setting/query") { r ->
        mapOf("service_status" to r.shop().shopSetting.m("setting").m("delivery").s("service_status"))
    }
    post("orderpin/delivery/v1/shop/delivery_setting/update") { r ->
        @Suppress("UNCHECKED_CAST") val setting = r.shop().shopSetting.getOrPut("setting") { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
        setting["delivery"] = setting.m("delivery") + r.body.filterKeys { it != "shop_id" }
        null
    }
    post("orderpin/delivery/v1/shop/thirdparty_delivery_setting/update") { r ->
        val status = r.s("service_status")
        if (status !in listOf("activated", "closed")) throw ApiError(10001, "unknown service_status $status")
        @Suppress("UNCHECKED_CAST") val setting = r.shop().shopSetting.getOrPut("setting") { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
        setting["delivery"] = setting.m("delivery") + mapOf("service_status" to status)
        null
    }
    post("orderpin/merchant_operation/v1/operate_setting/init") { r ->
        // keys the shop's operate setting lacks take the given values; set ones stay
        val target = r.shop().operateSetting
        r.body.forEach { (k, v) -> if (k != "shop_id" && !target.containsKey(k)) target[k] = deep(v) }
        null
    }
    post("orderpin/delivery/v1/shop/shop_setting_query") { r ->
        val on = r.shop().shopSetting.m("setting").b("delivery_enable")
        mapOf("is_accept_self_pick_up" to on, "self_delivery_setting" to mapOf("is_accept" to on))
    }
    get("experience/v1/user_experience_mode/status") { r -> experience(r) }
    get("experience/v1/trial_store/shop") { r -> experience(r) }
    post("experience/v1/trial_store/config") { r -> experience(r) }
    for (path in listOf("experience/v1/user_experience_mode/{action}", "experience/v1/trial_store/{action}")) post(path) { r ->
        // an experience (trial) shop is a trial, which isn't given here: there is none to open or leave
        throw ApiError(17001, "experience shops aren't available (${r.v("action")})")
    }
    post("experience/v1/experience_shop_template/list") { r -> mapOf("items" to templates(r)) }
    post("experience/v1/trial_store/template/list") { r -> page(r.params, templates(r)) }
    get("experience/v1/trial_store/dishes_count/{shop_id}") { r -> mapOf("dishes_total" to r.shop().dishes.count { it.s("stock_status") != "delisted" }) }
    post("sms/mpms/v1/user_role/list") { r ->
        // the roles that the company's accounts hold
        mapOf("items" to store.users.values.filter { it.supplierId == r.me.supplierId && !it.deleted }.map { it.role }.distinct()
            .map { mapOf("id" to it, "name" to it, "role_type" to it) })
    }
    get("o2oms/user/v2/account/shop_accounts/{shop_id}") { r ->
        val shop = r.shop()
        mapOf("items" to store.users.values.filter { it.shopId == shop.id && !it.deleted }.map {
            mapOf("user_id" to it.id, "account" to it.username, "nickname" to it.nickname, "roles" to listOf(it.role), "tags" to null)
        })
    }
    post("o2oms/merchant/v2/base_info/update") { r ->
        val shop = r.shop(r.s("id").ifEmpty { r.s("shop_id") })
        for (k in listOf("name", "logo", "cover", "desc", "store_code")) if (r.params.containsKey(k)) shop.info[k] = r.params[k]
        if (r.params.containsKey("pic")) shop.info["logo"] = r.params["pic"]
        if (r.params.containsKey("address")) shop.info["location"] = (shop.info.m("location") + mapOf("detail" to r.params["address"]))
        mapOf("total" to 1, "items" to listOf(shop.info))
    }
}

/** Experience (demo) shops aren't offered here: the user always works on the actual shops. */
private fun experience(r: Req): J = mapOf("status" to "off", "actual_company_id" to r.me.supplierId, "actual_shop_source" to "",
    "actual_shop_list" to store.shops.values.filter { it.info.s("supplier_id") == r.me.supplierId }.map { mapOf("shop_id" to it.id, "shop_name" to it.name) })

/** The shop templates of seed.json's experience_templates, in the language asked for (else all). */
private fun templates(r: Req): List<J> = store.experienceTemplates.filter { r.s("language").let { l -> l.isEmpty() || it.s("language") == l } }

/** Top-level keys of an update body (shop_id aside) replace the stored setting's keys. */
fun merge(target: MutableMap<String, Any?>, body: J) {
    body.forEach { (k, v) -> if (k != "shop_id") target[k] = deep(v) }
}
