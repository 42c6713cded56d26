/*
 * Backend stand-in (see BackendServer): order price calculation, order create / add dishes /
 * detail / cancel / refund, sub-order actions, open-price updates, order lists and counts, online
 * orders (keyed in for a delivery platform), and the tables that follow the orders.
 */
package backend

import java.math.BigDecimal
import java.math.RoundingMode

class Line(val id: String, val subOrderId: String, p: Priced, val item: J) {
    val spuId = p.dish.s("id")
    val name = p.dish.s("name")
    val img = p.dish.s("img")
    val categoryIds = p.dish.strs("category_id")
    val skuId = p.skuId
    val skuName = p.skuName
    var qty = item.i("quantity")
    var unit = p.unit
    val needing = p.needing
    val options = p.options
    val subItems = p.subItems
    val remark = item.s("remark")
    val openPrice = p.dish.b("is_open_price")
    var paidQty = 0
    var status = "normal"
    val total get() = unit * qty
}

class SubOrder(val id: String, val createAt: Long, val remark: String, val lines: MutableList<Line>) {
    var status = "CONFIRMED"
}

class Order(val id: String, val shop: Shop, val type: String, val origin: String, var table: J?, val pickUpCode: String,
            val remark: String, val operator: User) {
    val shopId = shop.id
    val createAt = now()
    var updateAt = createAt
    val billId = store.nextId()
    val subOrders = ArrayList<SubOrder>()
    var status = "UNPAID"
    var cancelReason = ""
    var refunded = 0L
    var refundAt = 0L
    var mealStatus = "preparing"
    var ecrLock: String? = null
    /** The paying info the kiosk locked the order with (its terminal sale), kept while the lock holds. */
    var ecrPaying: String? = null
    var crmUserId: String? = null
    /** The delivery platform's order keyed in at the till (third_party_delivery): an online order. */
    var platform: J = emptyMap()
    val lines get() = subOrders.flatMap { it.lines }
    val active get() = lines.filter { it.status != "canceled" }
    val records get() = store.checkouts.filter { it.orderId == id }
    val fare get() = fareOf(shop, type, active.sumOf { it.total })
    val paid get() = records.sumOf { it.payTotal }
    val discount get() = records.sumOf { it.discount + it.roundDown }
    val unpaid get() = if (status == "CANCELLED") 0L else maxOf(0L, fare.total - discount - paid)
    val unpaidPackageFee get() = maxOf(0L, fare.packageFee - records.sumOf { it.packageFee })
}

/** Fees and taxes of a dishes total, from the shop's payment setting (the service fee on feeBase; a packing fee if given). */
class Fare(val shop: Shop, val type: String, val dishes: Long, feeBase: Long = dishes, packing: Long? = null) {
    private val ps = shop.paymentSetting
    val inclusive = ps.m("tax_setting").b("is_dishes_inclusive_tax")
    private val taxes = ps.m("tax_setting").list("taxes")
    private val service = ps.m("service_fee").takeIf { type in it.strs("order_types") }
    private val pack = ps.m("package_fee").takeIf { type in it.strs("order_types") }
    val serviceFee = service?.let { cost(it, feeBase) } ?: 0L
    val serviceTax = if (service?.b("is_taxable") == true && !inclusive && taxes.isNotEmpty()) pct(serviceFee, taxes[0].s("rate")) else 0L
    val packageFee = packing ?: pack?.let { cost(it, dishes) } ?: 0L
    val dishTaxes: List<Pair<J, Long>> = taxes.map { t ->
        t to if (inclusive) dishes - BigDecimal(dishes * 100).divide(BigDecimal(100).add(BigDecimal(t.s("rate"))), 0, RoundingMode.HALF_UP).toLong()
        else pct(dishes, t.s("rate"))
    }
    val dishTax = dishTaxes.sumOf { it.second }
    val total = dishes + serviceFee + serviceTax + packageFee + (if (inclusive) 0 else dishTax)

    fun serviceView(): J? = service?.let {
        mapOf("amount" to serviceFee, "rate" to it.s("value"),
            "cal_method" to mapOf("taken_type" to it.s("taken_type"), "value" to it.s("value"),
                "round_unit" to it.s("round_unit").ifEmpty { "percentile" }, "is_taxable" to it.b("is_taxable")),
            "tax" to taxes.firstOrNull()?.let { t -> taxView(t, serviceTax) })
    }

    fun taxView(t: J, amount: Long): J = mapOf("name" to t.s("name"), "rate" to t.s("rate"), "amount" to amount,
        "payable_amount" to amount, "is_discounted" to false, "exempt_amount" to 0)
}

fun fareOf(shop: Shop, type: String, dishes: Long) = Fare(shop, type, dishes)

fun pct(amount: Long, rate: String): Long =
    BigDecimal(amount).multiply(BigDecimal(rate.ifEmpty { "0" })).divide(BigDecimal(100), 0, RoundingMode.HALF_UP).toLong()

/** An additional cost: fixed_amount, or order_amount_ratio_{floor,ceil,round} to its round_unit. */
fun cost(c: J, base: Long): Long {
    val unit = when (c.s("round_unit")) {
        "tenths" -> 10L; "units" -> 100L; "tens" -> 1000L; "hundreds" -> 10_000L; "thousands" -> 100_000L
        "five_percent" -> 5L; "five_hundred" -> 50_000L; else -> 1L
    }
    val mode = when (c.s("taken_type")) {
        "fixed_amount" -> return c.l("value")
        "order_amount_ratio_floor" -> RoundingMode.FLOOR
        "order_amount_ratio_ceil" -> RoundingMode.CEILING
        "order_amount_ratio_round" -> RoundingMode.HALF_UP
        else -> return 0L
    }
    val raw = BigDecimal(base).multiply(BigDecimal(c.s("value").ifEmpty { "0" })).divide(BigDecimal(100))
    return raw.divide(BigDecimal(unit), 0, mode).toLong() * unit
}

/** Prices every line; lines that fail make the whole call fail with 30017 or 12015. */
fun priceAll(shop: Shop, items: List<J>): List<Pair<J, Priced>> {
    if (items.isEmpty()) throw ApiError(12015, "no dishes", mapOf("failed_dishes_items" to emptyList<J>()))
    val fails = ArrayList<Pair<String, LineFail>>()
    val priced = items.mapNotNull { item ->
        try { item to priceLine(shop, item) } catch (e: LineFail) { fails += item.s("item_id") to e; null }
    }
    if (fails.isNotEmpty()) {
        val stock = fails.any { it.second.outOfStock }
        throw ApiError(if (stock) 30017 else 12015, fails.first().second.message ?: "invalid dishes",
            mapOf("failed_dishes_items" to fails.filter { !stock || it.second.outOfStock }.map { mapOf("item_id" to it.first) }))
    }
    return priced
}

fun calcView(f: Fare): J = mapOf(
    "currency" to f.shop.currency, "dishes_total" to f.dishes, "dishes_total_excl_tax" to f.dishes - (if (f.inclusive) f.dishTax else 0),
    "sub_total" to f.total, "discount_total" to 0, "package_fee" to f.packageFee, "service_fee" to f.serviceView(),
    "is_sale_price_inclusive_tax" to f.inclusive, "additional_cost_list" to emptyList<J>(),
    "dishes_taxes" to f.dishTaxes.map { (t, a) -> mapOf("name" to t.s("name"), "rate" to t.s("rate"), "is_discounted" to false, "exempt_amount" to 0, "payable_amount" to a) },
    "taxes" to f.dishTaxes.map { (t, a) ->
        f.taxView(t, a + (if (t === f.dishTaxes.first().first) f.serviceTax else 0)) + mapOf("taxable_amount" to f.dishes, "taxable_amount_pre_discount" to f.dishes)
    },
)

fun Routes.orderRoutes() {
    post("orderpin/order/b/v3/calculate") { r ->
        val shop = r.shop()
        val lines = priceAll(shop, r.params.list("dishes_items"))
        calcView(fareOf(shop, r.s("type").ifEmpty { "in-store" }, lines.sumOf { (item, p) -> p.unit * item.i("quantity") }))
    }
    post("orderpin/order/b/v3/pos/create") { r -> createOrder(r, null) }
    post("orderpin/order/b/v3/pos/add_dishes") { r -> createOrder(r, order(r, r.s("order_id"))) }
    get("orderpin/order/b/v3/order/pos/detail/{order_id}") { r -> detailView(order(r, r.v("order_id"))) }
    get("orderpin/order/b/v3/order/table_order/detail/{order_id}") { r -> detailView(order(r, r.v("order_id"))) }
    get("orderpin/order/b/v3/order/preview/{order_id}") { r -> detailView(order(r, r.v("order_id"))) }
    get("orderpin/order/b/v3/sub_order/detail/{sub_order_id}") { r -> subOrder(r, r.v("sub_order_id")).let { (o, sub) -> subOrderView(o, sub) } }
    post("orderpin/order/b/v3/order/cancel") { r -> cancel(order(r, r.s("order_id")), r.s("reason_message").ifEmpty { r.s("reason_enum") }); null }
    post("o2oms/dishes_order/b/v2/sub_order/cancel") { r -> val (o, sub) = subOrder(r, r.s("sub_order_id")); cancelSub(o, listOf(sub), r.s("reason")); null }
    post("o2oms/dishes_order/b/v2/sub_order/batch_cancel") { r -> val o = order(r, r.s("order_id")); cancelSub(o, subOrders(o, r), r.s("reason")); null }
    for ((path, to) in listOf("confirm" to "CONFIRMED", "mark_abnormal" to "ABNORMAL", "mark_normal" to "CONFIRMED")) post("o2oms/dishes_order/b/v2/sub_order/$path") { r ->
        val (o, sub) = subOrder(r, r.s("sub_order_id"))
        mark(o, listOf(sub), to)
    }
    post("o2oms/dishes_order/b/v2/sub_order/batch_confirm") { r -> val o = order(r, r.s("order_id")); mark(o, subOrders(o, r), "CONFIRMED") }
    post("o2oms/dishes_order/v2/refund") { r ->
        val o = order(r, r.s("order_id"))
        if (o.status != "PAID") throw ApiError(12009, "only paid orders can be refunded")
        o.refunded = o.paid
        o.refundAt = now()
        o.status = "REFUNDED"
        o.updateAt = now()
        null
    }
    post("o2oms/dishes_order/b/v2/parent_order/query") { r -> page(r.params, orderList(r).map { listView(it) }) }
    post("o2oms/dishes_order/b/v2/sub_order/query") { r ->
        // the statuses asked for are the sub-orders' own
        val statuses = r.params.strs("statuses") + r.params.strs("status")
        page(r.params, orderList(r, false).flatMap { o -> o.subOrders.reversed().filter { s -> statuses.isEmpty() || statuses.any { it.equals(s.status, true) } }
            .map { listView(o) + mapOf("sub_order_id" to it.id, "status" to it.status, "create_at" to it.createAt) } })
    }
    post("o2oms/o2oms-gateway/dishesOrder/v1/count") { r -> mapOf("total" to orderList(r).size) }
    post("o2oms/dishes_order/b/v2/sub_order/count") { r -> mapOf("total" to orderList(r).sumOf { o -> o.subOrders.count { it.status == "UNCONFIRMED" } }) }
    get("orderpin/order/b/v3/order/open_price/list/") { r ->
        val o = order(r, r.s("order_id"))
        page(r.params, o.active.filter { it.openPrice }.map {
            mapOf("spu_id" to it.spuId, "spu_name" to it.name, "sku_id" to it.skuId, "sku_name" to it.skuName,
                "price" to it.unit, "quantity" to it.qty, "currency" to o.shop.currency, "is_change_price" to false)
        })
    }
    post("orderpin/order/b/v3/pos/dishes/update") { r ->
        // an open-price (or weighed) line of an unpaid order is priced again with the given price or weight
        val o = order(r, r.s("order_id"))
        if (o.status != "UNPAID") throw ApiError(12009, "order status abnormal")
        val l = o.active.firstOrNull { it.id == r.s("dishes_item_id") } ?: throw ApiError(12015, "dish not in the order")
        if (!l.openPrice && o.shop.dish(l.spuId)?.b("is_weight_dishes") != true) throw ApiError(12015, "the dish has no open price")
        l.unit = try { priceLine(o.shop, l.item + r.params.filterKeys { it == "open_price" || it == "weight" }).unit } catch (e: LineFail) { throw ApiError(12015, e.message ?: "") }
        o.updateAt = now()
        null
    }
    post("o2oms/delivery/v1/order/history/list") { r ->
        val shop = r.shop()
        anchorPage(r.params, store.orders.values.filter { it.shopId == shop.id && it.platform.isNotEmpty() }.reversed().map { onlineView(it) }.filter { v ->
            r.params.strs("status_list").let { it.isEmpty() || v.s("status") in it } && r.s("delivery_method").let { it.isEmpty() || it == v.s("delivery_method") } &&
                r.params.strs("platform_list").let { it.isEmpty() || "all" in it || v.s("platform") in it } &&
                r.s("keywords").let { k -> k.isEmpty() || v.s("order_id").contains(k) || v.s("meal_number").contains(k) } &&
                v.l("order_at") >= r.l("order_at_start") && (r.params["order_at_end"] == null || v.l("order_at") <= r.l("order_at_end"))
        })
    }
    post("orderpin/delivery/b/v1/order/cancel") { r ->
        // an online order only, refused as the in-store cancel refuses
        cancel(order(r, r.s("order_id")).takeIf { it.platform.isNotEmpty() } ?: throw ApiError(12001, "online order not found"), r.s("reason")); null
    }
    get("o2oms/delivery/v1/order/detail/{order_id}") { r ->
        val o = order(r, r.v("order_id")).takeIf { it.platform.isNotEmpty() } ?: throw ApiError(12001, "order not found")
        val f = o.fare
        onlineView(o) + mapOf("remark" to o.remark, "order_by" to o.operator.nickname, "driver" to null, "cancel_by" to if (o.status == "CANCELLED") "merchant" else null,
            "fare" to mapOf("currency" to o.shop.currency, "total_display" to f.total, "dishes_total_display" to f.dishes, "package_fee" to f.packageFee,
                "tax" to (if (f.inclusive) 0 else f.dishTax + f.serviceTax), "delivery_fee" to 0, "coupon_amount" to 0, "extra_fee_list" to emptyList<J>()),
            "times" to mapOf("order_at" to o.createAt, "paid_at" to o.records.lastOrNull()?.createAt, "cancelled_at" to if (o.status == "CANCELLED") o.updateAt else null),
            "payment" to mapOf("platform" to o.platform.s("platform"), "method" to onlineView(o)["payment_method"], "amount" to o.paid,
                "pay_status" to if (o.status == "UNPAID") "unpaid" else "paid"),
            "dishes_item_info" to o.active.map { l -> mapOf("id" to l.id, "name" to l.name, "quantity" to l.qty, "remark" to l.remark, "is_open_price" to l.openPrice,
                "fare" to mapOf("currency" to o.shop.currency, "price" to l.unit, "item_total" to l.total)) }.let { mapOf("total" to it.size, "items" to it) })
    }
}

/** An online order in its list shape: its status, and paid at the pick-up when the platform lets the shop collect. */
private fun onlineView(o: Order): J = mapOf(
    "order_id" to o.id, "platform" to o.platform.s("platform"), "platform_name" to o.platform.s("platform"), "platform_order_id" to o.platform.s("pick_up_code"),
    "meal_number" to o.pickUpCode, "delivery_method" to "platform_delivery", "currency" to o.shop.currency, "amount_display" to o.fare.total,
    "dishes_quantity" to o.active.sumOf { it.qty }, "driver" to "", "flags" to mapOf("is_booking_order" to false), "order_at" to o.createAt, "update_at" to o.updateAt,
    "status" to when (o.status) { "UNPAID" -> "to_pay"; "CANCELLED" -> "cancelled"; else -> "completed" },
    "payment_method" to if (o.platform.s("platform_type") == "customized") "offline" else "online", "platform_type" to o.platform.s("platform_type"),
    "platform_merchant_name" to o.shop.name,
)

/** The order holding the sub-order and the sub-order, if the caller may act for its shop. */
fun subOrder(r: Req, id: String): Pair<Order, SubOrder> {
    val o = store.orders.values.firstOrNull { o -> o.subOrders.any { it.id == id } } ?: throw ApiError(12001, "sub order not found")
    return order(r, o.id) to o.subOrders.first { it.id == id }
}

/** The order's sub-orders named by sub_order_ids. */
private fun subOrders(o: Order, r: Req) = r.params.strs("sub_order_ids").map { id -> o.subOrders.firstOrNull { it.id == id } ?: throw ApiError(12001, "sub order not found") }

private fun mark(o: Order, subs: List<SubOrder>, to: String): Any? {
    if (subs.any { it.status == "CANCELLED" }) throw ApiError(12009, "sub order is cancelled")
    subs.forEach { it.status = to }
    o.updateAt = now()
    return null
}

/** Unpaid sub-orders are cancelled and their dishes go back to stock; with nothing left the order is cancelled. */
private fun cancelSub(o: Order, subs: List<SubOrder>, reason: String) {
    if (subs.any { s -> s.status == "CANCELLED" || s.lines.any { it.paidQty > 0 } }) throw ApiError(12009, "sub order already paid or cancelled")
    for (sub in subs) {
        sub.status = "CANCELLED"
        sub.lines.filter { it.status != "canceled" }.forEach { it.status = "canceled"; restock(o.shop, it.spuId, it.skuId, it.qty) }
    }
    if (o.active.isEmpty()) cancel(o, reason) else { o.updateAt = now(); settle(o) }
}

fun order(r: Req, id: String): Order {
    val o = store.orders[id] ?: throw ApiError(12001, "order not found")
    r.shop(o.shopId)
    return o
}

private fun createOrder(r: Req, into: Order?): J {
    val shop = r.shop()
    if (into != null && into.status != "UNPAID") throw ApiError(12009, "order status abnormal")
    val type = into?.type ?: r.s("type").ifEmpty { "in-store" }
    if (type !in listOf("in-store", "take-away", "merchant-delivered")) throw ApiError(10001, "unknown order type $type")
    val priced = priceAll(shop, r.params.list("dishes_items"))
    val table = into?.table ?: r.s("table_id").takeIf { it.isNotEmpty() }?.let { id ->
        shop.tables.firstOrNull { it.s("table_id") == id } ?: throw ApiError(13001, "table not found")
    }
    val o = into ?: Order(store.nextId(), shop, type, r.s("channel").ifEmpty { r.s("order_source").ifEmpty { "pos" } }, table,
        r.s("custom_pick_up_code").ifEmpty { r.params.m("third_party_delivery").s("pick_up_code") }.ifEmpty { "%03d".format(++shop.mealNo) },
        r.s("remark"), r.me).also { it.platform = r.params.m("third_party_delivery"); store.orders[it.id] = it }
    val sub = SubOrder(store.nextId(), now(), r.s("remark"), ArrayList())
    // what a guest orders on the shop's own e-menu or app waits for the staff's confirmation
    if (r.s("channel") in listOf("e-menu", "disoo")) sub.status = "UNCONFIRMED"
    for ((item, p) in priced) {
        sub.lines += Line(item.s("item_id").ifEmpty { store.nextId() }.let { id -> if (o.lines.any { it.id == id }) store.nextId() else id }, sub.id, p, item)
        restock(shop, p.dish.s("id"), p.skuId, -item.i("quantity"))
    }
    o.subOrders += sub
    o.updateAt = now()
    return mapOf("order_id" to o.id, "sub_order_id" to sub.id, "is_online_order" to false, "split_checkout_bill_id" to o.billId,
        "failed_dishes_items" to emptyList<J>())
}

/** A counted stock (a SKU's "stock") goes down by orders and back up by cancels; at 0 the SKU is sold out. */
fun restock(shop: Shop, spuId: String, skuId: String, delta: Int) {
    @Suppress("UNCHECKED_CAST")
    val sku = shop.dish(spuId)?.list("sku_list")?.firstOrNull { it.s("id") == skuId && it.containsKey("stock") } as MutableMap<String, Any?>? ?: return
    sku["stock"] = maxOf(0L, sku.l("stock") + delta)
    sku["stock_status"] = if (sku.l("stock") == 0L) "out_of_stock_today" else "in_stock"
}

fun cancel(o: Order, reason: String) {
    if (o.status != "UNPAID") throw ApiError(12009, "order status abnormal")
    if (o.paid > 0) throw ApiError(12036, "order is partly paid")
    o.status = "CANCELLED"
    o.cancelReason = reason
    o.updateAt = now()
    o.subOrders.forEach { it.status = "CANCELLED" }
    o.active.forEach { restock(o.shop, it.spuId, it.skuId, it.qty) }
}

/** Closes an order once nothing is left to pay. */
fun settle(o: Order) {
    if (o.status == "UNPAID" && o.active.isNotEmpty() && o.unpaid == 0L) {
        o.status = "PAID"
        o.active.forEach { it.paidQty = it.qty; it.status = "paid" }
        o.updateAt = now()
    }
}

/** Orders of the shop, newest first, filtered by statuses (unless byStatus is false), order_types, payment_method, sources, keyword. */
private fun orderList(r: Req, byStatus: Boolean = true): List<Order> {
    val shop = r.shop()
    val statuses = if (byStatus) r.params.strs("statuses") + r.params.strs("status") else emptyList()
    return store.orders.values.filter { o ->
        o.shopId == shop.id && (statuses.isEmpty() || statuses.any { it.equals(o.status, true) }) &&
            r.params.strs("order_types").let { it.isEmpty() || o.type in it } &&
            r.params.strs("sources").let { it.isEmpty() || o.origin in it } &&
            r.s("payment_method").let { it.isEmpty() || paymentMethod(o) == it } &&
            r.s("keyword").let { k -> k.isEmpty() || o.id.contains(k) || o.pickUpCode.contains(k) || o.table?.s("table_num")?.contains(k) == true }
    }.reversed()
}

private fun paymentMethod(o: Order) = o.records.flatMap { it.pays }.map { it.s("pay_channel") }.distinct().singleOrNull() ?: if (o.records.isEmpty()) "" else "mixed"

private fun listView(o: Order): J = mapOf(
    "order_id" to o.id, "sub_order_id" to o.subOrders.last().id, "shop_id" to o.shopId, "order_type" to o.type, "status" to o.status,
    "create_at" to o.createAt, "pay_time" to (o.records.lastOrNull()?.createAt ?: 0L), "currency" to o.shop.currency,
    "total_price" to o.fare.total, "unpaid_amount" to o.unpaid, "payment_method" to paymentMethod(o),
    "is_table_order" to (o.table != null), "table_id" to o.table?.s("table_id"), "table_num" to o.table?.s("table_num"),
    "pick_up_code" to o.pickUpCode, "delivery_platform" to o.platform.s("platform"), "duration" to ((now() - o.createAt) / 60000).toInt(),
)

fun lineView(o: Order, l: Line, qty: Int = l.qty, status: String = l.status): J = mapOf(
    "id" to l.id, "spu_id" to l.spuId, "spu_name" to l.name, "sku_id" to l.skuId, "sku_name" to l.skuName, "quantity" to qty,
    "status" to status, "spec" to mapOf("id" to l.skuId, "name" to l.skuName), "imgs" to listOf(l.img), "remark" to l.remark,
    "is_open_price" to l.openPrice, "extra_needing_list" to l.needing, "extra_option_list" to l.options, "sub_items" to l.subItems,
    "category_list" to o.shop.categories.filter { it.s("id") in l.categoryIds }, "sub_order_id" to l.subOrderId,
    "paid_quantity" to l.paidQty, "unpaid_quantity" to (if (l.status == "canceled") 0 else l.qty - l.paidQty),
    "fare" to mapOf("currency" to o.shop.currency, "sale_price" to l.unit, "item_sale_price" to l.unit, "origin_sale_price" to l.unit,
        "sub_total" to l.unit * qty, "discount_total" to 0, "item_price_tax" to Fare(o.shop, o.type, l.unit).dishTax),
)

fun subOrderView(o: Order, s: SubOrder): J = mapOf(
    "id" to s.id, "parent_order_id" to o.id, "shop_id" to o.shopId, "status" to s.status, "type" to o.type, "origin" to o.origin,
    "is_table_order" to (o.table != null), "table_num" to o.table?.s("table_num").orEmpty(), "create_at" to s.createAt,
    "remark" to s.remark, "pick_up_code" to o.pickUpCode, "order_by" to o.operator.nickname,
    "fare" to mapOf("currency" to o.shop.currency, "receivable_total" to s.lines.filter { it.status != "canceled" }.sumOf { it.total }),
    // a partly paid line shows as its paid part and its unpaid ("normal") part
    "dishes_item_info" to s.lines.flatMap { l ->
        if (l.paidQty in 1 until l.qty) listOf(lineView(o, l, l.paidQty, "paid"), lineView(o, l, l.qty - l.paidQty, "normal")) else listOf(lineView(o, l))
    }.let { mapOf("total" to it.size, "items" to it) },
)

/** OrderDetailModel (detail_v2). */
fun detailView(o: Order): J {
    val f = o.fare
    val recs = o.records
    val payInfo = mapOf(
        "paid_amount" to o.paid, "payable_amount" to f.total - o.discount, "unpaid_amount" to o.unpaid,
        "change_amount" to recs.sumOf { it.change }, "discount_amount" to recs.sumOf { it.discount }, "discount_total" to o.discount,
        "dishes_paid_amount" to recs.sumOf { it.dishes }, "round_down_amount" to recs.sumOf { it.roundDown },
        "special_discount_total" to recs.sumOf { it.special }, "special_discount_amount" to recs.sumOf { it.special },
        "coupon_total" to 0, "temporary_charge_amount" to 0, "pay_at" to (recs.lastOrNull()?.createAt ?: 0L),
        "payment_id" to (recs.lastOrNull()?.id ?: ""), "platform_trade_id" to "", "transaction_fee" to 0,
        "pay_amount_infos" to recs.flatMap { it.pays }, "pay_records" to recs.map { it.payRecordView() },
        "unpaid_service_fee" to f.serviceView()?.plus("amount" to maxOf(0L, f.serviceFee - recs.sumOf { it.serviceFee })),
        "unpaid_package_fee" to o.unpaidPackageFee,
    )
    return mapOf(
        "id" to o.id, "parent_order_id" to "", "country" to o.shop.info.s("country"), "type" to o.type, "status" to o.status,
        "origin" to o.origin, "order_by" to o.operator.nickname, "pick_up_code" to o.pickUpCode,
        "merchant" to mapOf("shop_id" to o.shopId, "shop_name" to o.shop.name, "shop_logo" to o.shop.info.s("logo"),
            "shop_phone" to o.shop.info.s("phone"), "store_code" to o.shop.info.s("store_code")),
        "fare" to mapOf(
            "currency" to o.shop.currency, "dishes_origin_total" to o.lines.sumOf { it.total }, "dishes_total" to f.dishes,
            "discount_total" to o.discount, "additional_cost_total" to f.serviceFee + f.packageFee, "additional_costs" to emptyList<J>(),
            "delivery_fee" to 0, "order_total" to f.total, "pay_in_total" to o.paid, "receivable_total" to f.total - o.discount,
            "refund_total" to o.refunded, "unpaid_total" to o.unpaid, "round_down_total" to recs.sumOf { it.roundDown },
            "coupon_total" to 0, "temporary_charge_total" to 0, "special_discount_total" to recs.sumOf { it.special },
            "special_discount_list" to recs.flatMap { it.specials }, "service_fee" to f.serviceView(), "package_fee" to f.packageFee,
            "dishes_taxes" to f.dishTaxes.map { (t, a) -> f.taxView(t, a) }, "dishes_total_pre_tax" to f.dishes - (if (f.inclusive) f.dishTax else 0),
            "is_sale_price_inclusive_tax" to f.inclusive,
        ),
        "times" to mapOf("create_at" to o.createAt, "update_at" to o.updateAt, "duration" to (now() - o.createAt) / 1000),
        "table" to o.table?.let { t -> mapOf("table_id" to t.s("table_id"), "table_num" to t.s("table_num"), "table_group_id" to t.s("group_id"),
            "table_group_name" to o.shop.tableGroups.firstOrNull { it.s("group_id") == t.s("group_id") }?.s("name"), "table_status" to tableStatus(o.shop, t)) },
        "flag" to mapOf("is_paid" to (o.status == "PAID"), "is_split_checkout" to (recs.size > 1), "is_table_order" to (o.table != null), "is_commented" to false),
        "payment" to mapOf("payment_method" to "offline", "offline_payment" to payInfo),
        "sub_order_list" to o.subOrders.map { subOrderView(o, it) },
        "his_sub_orders" to o.subOrders.dropLast(1).map { subOrderView(o, it) },
        "new_sub_orders" to listOf(subOrderView(o, o.subOrders.last())),
        "crm_user" to o.crmUserId?.let { id -> store.customers.firstOrNull { it.s("user_id") == id } },
        "meal_prepare_status" to o.mealStatus, "paying_info" to o.ecrLock?.let { o.ecrPaying },
    )
}

// ---- tables ----

fun tableOrders(shop: Shop, t: J) = store.orders.values.filter { it.shopId == shop.id && it.table?.s("table_id") == t.s("table_id") && it.status == "UNPAID" }

fun tableStatus(shop: Shop, t: J) = if (tableOrders(shop, t).isEmpty()) "empty" else "to_pay"

fun tableView(shop: Shop, t: J): J {
    val os = tableOrders(shop, t)
    return mapOf("type" to t.i("type"), "table_id" to t.s("table_id"), "group_id" to t.s("group_id"), "shop_id" to shop.id,
        "group_name" to shop.tableGroups.firstOrNull { it.s("group_id") == t.s("group_id") }?.s("name").orEmpty(),
        "table_num" to t.s("table_num"), "status" to tableStatus(shop, t), "seats" to t.i("seats"),
        "use_duration" to (os.minOfOrNull { it.createAt }?.let { ((now() - it) / 60000).toInt() } ?: 0),
        "order_ids" to os.map { it.id }, "table_order_amount" to os.sumOf { it.fare.total }, "unpaid_amount" to os.sumOf { it.unpaid })
}

fun Routes.tableRoutes() {
    post("orderpin/table/v1/table/in_store") { r ->
        val shop = r.shop()
        var ts = shop.tables.filter { t ->
            r.s("group_id").let { it.isEmpty() || it == t.s("group_id") } && r.s("keyword").let { it.isEmpty() || t.s("table_num").contains(it, true) } &&
                r.params.strs("status").let { it.isEmpty() || tableStatus(shop, t) in it }
        }
        if (r.params.b("is_group_sort")) ts = ts.sortedBy { t -> shop.tableGroups.indexOfFirst { it.s("group_id") == t.s("group_id") } }
        page(r.params, ts.map { tableView(shop, it) })
    }
    get("orderpin/table/v1/table/status_statistic/{shop_id}") { r ->
        val shop = r.shop()
        val counts = shop.tables.groupingBy { tableStatus(shop, it) }.eachCount()
        mapOf("total" to shop.tables.size, "items" to listOf("empty", "to_confirm", "to_pay").map { mapOf("table_status" to it, "count" to (counts[it] ?: 0)) })
    }
    post("o2oms/dishes_table/v3/group/query") { r ->
        val shop = r.shop()
        page(r.params, shop.tableGroups.map { it + mapOf("shop_id" to shop.id, "country" to shop.info.s("country")) })
    }
    post("o2oms/dishes_table/v2/simple_info/query_all_empty") { r ->
        val shop = r.shop()
        mapOf("empty_table_list" to shop.tables.filter { tableStatus(shop, it) == "empty" }.map { tableView(shop, it) })
    }
    get("o2oms/dishes_table/v2/simple_info/query") { r ->
        val shop = r.shop()
        // the app asks by the code of a table's QR (table_code), or by table_id
        val t = shop.tables.firstOrNull { (r.s("table_code").isNotEmpty() && it.s("code") == r.s("table_code")) || (r.s("table_id").isNotEmpty() && it.s("table_id") == r.s("table_id")) }
            ?: throw ApiError(13001, "table not found")
        mapOf("is_shop_table_code" to false, "order_ids" to tableOrders(shop, t).map { it.id })
    }
    post("o2oms/dishes_table/v2/table/close") { r ->
        val shop = r.shop()
        val t = shop.tables.firstOrNull { it.s("table_id") == r.s("table_id") } ?: throw ApiError(13001, "table not found")
        if (tableOrders(shop, t).isNotEmpty()) throw ApiError(13002, "the table still has unpaid orders")
        null
    }
    post("o2oms/dishes_order/v2/table/change") { r ->
        // the order moves to the target table; onto a table that has an unpaid order it joins that order
        val shop = r.shop()
        val o = order(r, r.s("order_id").ifEmpty { r.s("source_order_id") })
        if (o.status != "UNPAID") throw ApiError(12009, "order status abnormal")
        val t = shop.tables.firstOrNull { it.s("table_id") == r.s("target_table_id").ifEmpty { r.s("table_id") } } ?: throw ApiError(13001, "table not found")
        val into = tableOrders(shop, t).firstOrNull { it !== o }
        if (into == null) { o.table = t; o.updateAt = now(); return@post mapOf("target_table_order_id" to o.id) }
        if (o.paid > 0) throw ApiError(12036, "order is partly paid")
        into.subOrders += o.subOrders
        o.subOrders.clear()
        store.orders.remove(o.id)
        into.updateAt = now()
        mapOf("target_table_order_id" to into.id)
    }
    post("o2oms/dishes_order/v2/food_back") { r ->
        val (o, sub) = subOrder(r, r.s("sub_order_id"))
        if (o.status != "UNPAID") throw ApiError(12009, "order status abnormal")
        val back = r.params.list("dishes_items").map { d ->
            val l = sub.lines.firstOrNull { it.id == d.s("id") && it.status != "canceled" } ?: throw ApiError(12015, "dish not in the sub order")
            if (d.i("num") <= 0 || d.i("num") > l.qty - l.paidQty) throw ApiError(12009, "only unpaid dishes can be returned")
            l to d.i("num")
        }
        if (back.isEmpty()) throw ApiError(10001, "no dishes to return")
        for ((l, n) in back) {
            l.qty -= n
            if (l.qty == 0) l.status = "canceled"
            restock(o.shop, l.spuId, l.skuId, n)
        }
        o.updateAt = now()
        if (o.active.isEmpty()) cancel(o, r.s("reason")) else settle(o)
        null
    }
    post("o2oms/dishes_table/v3/code/query") { r ->
        val shop = r.shop()
        val ts = shop.tables.filter { it.s("code") == r.s("code") && r.s("table_id").let { id -> id.isEmpty() || id == it.s("table_id") } }
        mapOf("total" to ts.size, "items" to ts.map { mapOf("code" to it.s("code"), "table_id" to it.s("table_id"), "table_num" to it.s("table_num"),
            "shop_id" to shop.id, "country" to shop.info.s("country"), "create_at" to 0L, "update_at" to 0L) })
    }
}
