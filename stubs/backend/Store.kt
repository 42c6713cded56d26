/*
 * In-memory state of the backend stand-in (see BackendServer): users and their tokens, shops with
 * their settings, menu, tables and devices, and the orders, checkout records, terminal payments and
 * CRM data that the calls create. Built from stubs/backend/seed.json on every start.
 */
package backend

import java.math.BigInteger
import java.security.MessageDigest

class User(seed: J) {
    val id = seed.s("user_id")
    val username = seed.s("username")
    var md5 = md5(seed.s("password"))
    var deleted = false
    val nickname = seed.s("nickname")
    val role = seed.s("role")
    val shopId = seed.s("shop_id")
    val supplierId = seed.s("supplier_id")
    val country = seed.s("country")
    val permissions = seed.strs("permissions")

    /** The User model; camelCase and snake_case names both, since the app's model reads one of them. */
    fun view(shop: Shop?): J = mapOf(
        "user_id" to id, "userId" to id, "username" to username, "nickname" to nickname, "role" to role,
        "shop_id" to shopId, "shopId" to shopId, "supplier_id" to supplierId, "supplierId" to supplierId,
        "shop_name" to shop?.name, "shopName" to shop?.name, "country" to country, "permissions" to permissions,
    )
}

fun md5(text: String): String =
    String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))

class Shop(seed: J) {
    val info: MutableMap<String, Any?> = deep(seed.m("shop")).toMutableMap()
    val id = info.s("shop_id")
    val name = info.s("name")
    val currency = info.s("currency")
    val shopSetting: MutableMap<String, Any?> = deep(seed.m("shop_setting")).toMutableMap()
    val operateSetting: MutableMap<String, Any?> = deep(seed.m("operate_setting")).toMutableMap()
    val paymentSetting: MutableMap<String, Any?> = deep(seed.m("payment_setting")).toMutableMap()
    val kioskSetting: MutableMap<String, Any?> = deep(seed.m("kiosk_setting")).toMutableMap()
    val reportSetting: MutableMap<String, Any?> = deep(seed.m("report_setting")).toMutableMap()
    val callWaiterSetting: MutableMap<String, Any?> = deep(seed.m("call_waiter_setting")).toMutableMap()
    val categories: List<J> = seed.list("categories")
    val dishes: List<MutableMap<String, Any?>> = deep(seed.list("dishes")).map { it.toMutableMap() }
    val tableGroups: List<J> = seed.list("table_groups")
    val tables: List<MutableMap<String, Any?>> = deep(seed.list("tables")).map { it.toMutableMap() }
    val payDevices: List<J> = seed.list("pay_devices")
    val terminals = ArrayList<MutableMap<String, Any?>>()
    val printer: MutableMap<String, Any?> = deep(seed.m("printer")).toMutableMap()
    val callRecords: MutableList<MutableMap<String, Any?>> = deep(seed.list("call_waiter_records")).map { it.toMutableMap() }.toMutableList()
    var pushConfig: J = mapOf("shop_id" to id, "email" to "", "send_every_day" to false)
    /** GoFood orders the app relayed, by the platform's order id. */
    val goFoodOrders = LinkedHashMap<String, MutableMap<String, Any?>>()
    var mealNo = 0

    fun dish(id: String) = dishes.firstOrNull { it.s("id") == id }
    fun decimals() = paymentSetting.m("currency_setting").l("decimal_places").toInt()
}

class Store(seed: J) {
    val config: J = seed.m("config")
    val users: Map<String, User> = seed.list("users").map { User(it) }.associateBy { it.id }
    val shops: Map<String, Shop> = seed.list("shops").map { Shop(it) }.associateBy { it.id }
    val experienceTemplates: List<J> = seed.list("experience_templates")
    val deliveryPlatforms: List<J> = seed.list("delivery_platforms")
    val subscriptionPrices: J = seed.m("subscription_prices")

    /** token -> user id; a new login of the same user replaces the old token ("other device login"). */
    val tokens = HashMap<String, String>()
    val orders = LinkedHashMap<String, Order>()
    val checkouts = ArrayList<CheckoutRecord>()
    val preCheckouts = LinkedHashMap<String, PreCheckout>()
    val terminalPays = LinkedHashMap<String, TerminalPay>()
    val customers: MutableList<MutableMap<String, Any?>> = deep(seed.m("crm").list("customers")).map { it.toMutableMap() }.toMutableList()
    val tags: MutableList<J> = deep(seed.m("crm").list("tags")).toMutableList()
    val couponTemplates: List<J> = seed.m("crm").list("coupons")
    val userCoupons: MutableList<MutableMap<String, Any?>> = deep(seed.m("crm").list("user_coupons")).map { it.toMutableMap() }.toMutableList()
    val messages: MutableList<MutableMap<String, Any?>> = deep(seed.list("messages")).map { it.toMutableMap() }.toMutableList()
    val deviceTokens = LinkedHashMap<String, J>()
    val shifts = ArrayList<Shift>()
    val cashOps = ArrayList<J>()
    val onlinePays = LinkedHashMap<String, OnlinePay>()
    private var seq = 100000L

    fun nextId(): String = (++seq).toString()

    fun shop(id: String): Shop = shops[id] ?: throw ApiError(10004, "shop not found")
}

/** The shop named by shop_id (else the caller's own), if the caller may act for it. */
fun Req.shop(id: String = s("shop_id").ifEmpty { v("shop_id") }): Shop {
    val shop = BackendServer.store.shop(id.ifEmpty { me.shopId })
    if (shop.id != me.shopId && shop.info.s("supplier_id") != me.supplierId) throw ApiError(10003, "no permission for this shop")
    return shop
}

/** The shops named by shop_id_list (numbers or strings), else the caller's own shop. */
fun Req.shopList(): List<Shop> = params.strs("shop_id_list").ifEmpty { listOf(s("shop_id")) }.map { shop(it) }

val store get() = BackendServer.store
fun now() = System.currentTimeMillis()
