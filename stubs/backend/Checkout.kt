/*
 * Backend stand-in (see BackendServer): checkout of an order or part of it (cash and other tenders,
 * special discounts, order discount, cash rounding), the checkout history, pre-checkout, the order
 * status flow, and the card terminals that the backend drives (ECR / offline_pay of GHL, Dejavoo
 * SPIN, RM, Dime, Adyen, WalLee; Stripe's connection token and payment status). A terminal payment
 * is pushed to the terminal as WAIT_PAY; the stand-in terminal approves it when the app first asks
 * for its status, and from then on the status query reports it PAID_FINISH.
 */
package backend

import standin.stripe.StripeAccount
import java.math.BigDecimal
import java.math.RoundingMode

class CheckoutRecord(val id: String, val order: Order, val operator: User, val items: List<Pair<Line, Int>>, val fare: Fare,
                     val discount: Long, val special: Long, val specials: List<J>, val discountReason: String,
                     val roundDown: Long, val payTotal: Long, val change: Long, val pays: List<J>, val tips: Long) {
    val orderId = order.id
    val createAt = now()
    val dishes get() = fare.dishes
    val serviceFee get() = fare.serviceFee
    val packageFee get() = fare.packageFee

    private fun costs(): List<J> = listOfNotNull(
        fare.serviceView()?.let { mapOf("name" to "service_fee", "amount" to fare.serviceFee, "total_amount" to fare.serviceFee + fare.serviceTax, "cal_method" to it["cal_method"], "tax" to it["tax"]) },
        if (fare.packageFee > 0) mapOf("name" to "package_fee", "amount" to fare.packageFee, "total_amount" to fare.packageFee) else null,
    )

    fun payRecordView(): J = mapOf(
        "paid_amount" to payTotal, "payable_amount" to payTotal, "change_amount" to change, "discount_amount" to discount - special,
        "discount_total" to discount, "dishes_paid_amount" to dishes, "pay_at" to createAt, "pay_amount_infos" to pays,
        "cashier_name" to operator.nickname, "round_down_amount" to roundDown, "special_discount_total" to special,
        "special_discount_list" to specials, "additional_costs" to costs(), "paid_package_fee" to packageFee,
        "paid_service_fee" to fare.serviceView(), "paid_dishes_taxes" to fare.dishTaxes.map { (t, a) -> fare.taxView(t, a) },
    )

    /** CheckoutHistoryModel / CheckoutRecordList. */
    fun historyView(): J = mapOf(
        "id" to id, "create_at" to createAt, "additional_costs_list" to costs(), "temporary_charge_list" to emptyList<J>(),
        "special_discount_list" to specials, "payment_info_list" to pays,
        "operator_info" to mapOf("user_id" to operator.id, "nickname" to operator.nickname),
        "discount_info" to mapOf("discount_amount" to discount - special, "discount_total" to discount, "discount_reason" to discountReason),
        "dishes_item_list" to items.map { (l, q) ->
            mapOf("id" to l.id, "spu_id" to l.spuId, "spu_name" to l.name, "name" to l.name, "sku_id" to l.skuId, "quantity" to q, "sale_num" to q,
                "spec_list" to listOf(mapOf("id" to l.skuId, "name" to l.skuName)), "extra_needing_list" to l.needing, "extra_option_list" to l.options,
                "sale_price" to l.unit, "item_sale_price" to l.unit, "total_price" to l.unit * q, "currency" to order.shop.currency, "status" to l.status,
                "fare" to mapOf("price" to l.unit, "origin_total" to l.unit * q, "sub_total" to l.unit * q, "currency" to order.shop.currency))
        },
        "fare" to mapOf(
            "currency" to order.shop.currency, "total_amount" to fare.total, "pay_total" to payTotal, "change_total" to change,
            "display_total" to payTotal, "items_origin_total" to dishes, "items_sub_total" to dishes, "product_total" to dishes,
            "round_down_total" to roundDown, "special_discount_total" to special, "special_discount_list" to specials,
            "temporary_charge_total" to 0, "discount_total" to discount, "additional_costs_total" to fare.serviceFee + fare.packageFee,
            "service_fee" to fare.serviceView(), "package_fee" to packageFee, "is_sale_price_inclusive_tax" to fare.inclusive,
            "dishes_taxes" to fare.dishTaxes.map { (t, a) -> fare.taxView(t, a) }, "tips" to tips,
        ),
    )
}

class PreCheckout(val id: String, val order: Order, val amount: Long) {
    var recordId = ""
}

class TerminalPay(val id: String, val order: Order, val pre: PreCheckout?, val amount: Long, val tips: Long, val channel: String,
                  val method: String, var deviceId: String, val operator: User) {
    var status = "WAIT_PAY"
    var failReason = ""
    var record: CheckoutRecord? = null
    val createAt = now()
}

/** Pay channels switched on in the shop's payment setting. */
fun openChannels(shop: Shop) = shop.paymentSetting.list("pay_channel_list").filter { it.b("is_open") }.map { it.s("enum") }

/**
 * Records the payment of the order's unpaid dishes (or of the dishes_item_list quantities) with the
 * given tenders. Checks that the dishes can still be paid (12018), that special discounts match the
 * shop's settings, that the client's pay_total is what is due (12025) and that the tenders cover it
 * (12011); cash may exceed it and gets change.
 */
fun checkout(o: Order, body: J, pays: List<J>, operator: User, tips: Long = 0): CheckoutRecord {
    if (o.status != "UNPAID") throw ApiError(if (o.status == "PAID") 12036 else 12009, "order is ${o.status.lowercase()}")
    val shop = o.shop
    // a shop that works in shifts takes payments only while a shift runs
    if (shop.operateSetting.s("shift_feature_status") == "open" && store.shifts.none { it.shop.id == shop.id && it.ongoing })
        throw ApiError(28008, "shift not started")
    val asked = body.list("dishes_item_list")
    val errors = ArrayList<J>()
    val items: List<Pair<Line, Int>> = if (asked.isEmpty()) o.active.filter { it.qty > it.paidQty }.map { it to it.qty - it.paidQty }
    else asked.mapNotNull { d ->
        val l = o.active.firstOrNull { it.id == lineId(d) }
        val q = if (d.containsKey("quantity")) d.i("quantity") else 1
        if (l == null || q <= 0 || q > l.qty - l.paidQty) { errors += mapOf("item_id" to d.s("id"), "spu_name" to (l?.name ?: d.s("spu_name"))); null } else l to q
    }
    if (errors.isNotEmpty() || items.isEmpty()) throw ApiError(12018, "dishes can't be paid", mapOf("error_dishes_items" to errors))
    val whole = items.sumOf { it.second } == o.active.sumOf { it.qty - it.paidQty }

    // special discounts per dish, as set up for the shop
    val settings = shop.paymentSetting.list("special_discount_setting_list")
    val specials = asked.filter { it.m("special_discount").isNotEmpty() }.map { d ->
        val sd = d.m("special_discount")
        val set = settings.firstOrNull { it.s("name") == sd.s("name") && it.s("type") == sd.s("type") && it.s("value") == sd.s("value") }
            ?: throw ApiError(12011, "unknown special discount ${sd.s("name")}")
        val (l, q) = items.first { it.first.id == lineId(d) }
        val base = l.unit * q
        val amount = if (set.s("type") == "special_discount_amount") minOf(set.l("value"), base)
        else BigDecimal(base).multiply(BigDecimal(set.s("value"))).divide(BigDecimal(100)).let { roundDown(shop, it) }
        val tax = if (shop.paymentSetting.m("tax_setting").let { it.b("is_tax_discounted") && !it.b("is_dishes_inclusive_tax") })
            shop.paymentSetting.m("tax_setting").list("taxes").sumOf { pct(amount, it.s("rate")) } else 0L
        if (sd.containsKey("amount") && sd.l("amount") != amount) throw ApiError(12011, "special discount should be $amount")
        mapOf("name" to set.s("name"), "amount" to amount, "total_amount" to amount + tax)
    }
    val special = specials.sumOf { it.l("total_amount") }
    // a part of the order pays, as the app's split calculator works it out, the service fee on its dishes less their
    // special discounts, and the packing fee still unpaid unless the split leaves it out (its fare's package_fee)
    val dishes = items.sumOf { (l, q) -> l.unit * q }
    val fareIn = body.m("fare")
    val fare = if (whole) fareOf(shop, o.type, dishes) else Fare(shop, o.type, dishes, dishes - specials.sumOf { it.l("amount") },
        if (fareIn.l("package_fee") > 0) o.unpaidPackageFee else 0)
    var due = if (whole) o.unpaid else fare.total
    val manual = body.m("discount_info").l("discount_amount")
    if (manual < 0 || special + manual > due) throw ApiError(12011, "discount exceeds the amount due")
    due -= special + manual

    // cash rounding, from the shop's rounding setting, when only cash is tendered
    val rounding = shop.paymentSetting.m("rounding_setting")
    val unit = rounding.l("unit").coerceAtLeast(1)
    val cashOnly = pays.isNotEmpty() && pays.all { it.s("pay_channel") == "cash" }
    val payable = if (!cashOnly || rounding.s("rule").ifEmpty { "none" } == "none") due else BigDecimal(due).divide(BigDecimal(unit), 0,
        when (rounding.s("rule")) { "floor" -> RoundingMode.FLOOR; "ceil" -> RoundingMode.CEILING; else -> RoundingMode.HALF_UP }).toLong() * unit
    if (fareIn.containsKey("pay_total") && fareIn.l("pay_total") != payable)
        throw ApiError(12025, "fee difference", mapOf("backend_receive_amount" to payable, "error_dishes_items" to emptyList<J>()))

    val open = openChannels(shop)
    pays.firstOrNull { it.s("pay_channel") !in open }?.let { throw ApiError(21010, "pay channel ${it.s("pay_channel")} is not supported") }
    val tendered = pays.sumOf { it.l("amount") }
    val cash = pays.filter { it.s("pay_channel") == "cash" }.sumOf { it.l("amount") }
    if (tendered < payable || tendered - payable > cash) throw ApiError(12011, "tendered ${tendered} for $payable due")
    val rec = CheckoutRecord(store.nextId(), o, operator, items, fare, special + manual, special, specials,
        body.m("discount_info").s("discount_reason"), due - payable, payable, tendered - payable, pays, tips)
    store.checkouts += rec
    items.forEach { (l, q) -> l.paidQty += q; if (l.paidQty == l.qty) l.status = "paid" }
    o.updateAt = now()
    settle(o)
    return rec
}

/** The order line a checkout dish names (id; dish_id and uid in other forms of the request). */
fun lineId(d: J) = d.s("id").ifEmpty { d.s("dish_id") }.ifEmpty { d.s("uid") }

fun roundDown(shop: Shop, v: BigDecimal): Long {
    val unit = when (shop.decimals()) { 0 -> 100L; 1 -> 10L; else -> 1L }
    return v.divide(BigDecimal(unit), 0, RoundingMode.DOWN).toLong() * unit
}

/** payment_info_list entries {amount, enum, method_enum} as PaymentInfoList {amount, pay_channel, pay_sub_channel}. */
fun tenders(body: J): List<J> = body.list("payment_info_list").map {
    mapOf("amount" to it.l("amount"), "pay_channel" to it.s("enum").ifEmpty { it.s("pay_channel") },
        "pay_sub_channel" to it.s("method_enum"), "payment_no" to it.s("payment_no"))
}

fun checkoutResult(o: Order, rec: CheckoutRecord): J = mapOf(
    "checkout_record_id" to rec.id, "is_order_closed" to (o.status == "PAID"), "is_bill_closed" to (o.status == "PAID"),
    "order_paid_status" to if (o.status == "PAID") "paid" else "partial_paid", "backend_receive_amount" to rec.payTotal,
    "error_dishes_items" to emptyList<J>(),
)

fun Routes.checkoutRoutes() {
    post("orderpin/order/b/v3/split_checkout_bill/checkout") { r ->
        val o = store.orders.values.firstOrNull { it.billId == r.s("split_checkout_bill_id").ifEmpty { r.s("bill_id") } }
            ?: order(r, r.s("order_id"))
        r.shop(o.shopId)
        checkoutResult(o, checkout(o, r.params, tenders(r.params), r.me))
    }
    post("orderpin/order/b/v3/split_checkout") { r ->
        val o = order(r, r.s("order_id"))
        checkoutResult(o, checkout(o, r.params, tenders(r.params), r.me))
    }
    post("orderpin/order/b/v1/pre_checkout/checkout") { r ->
        val pre = store.preCheckouts[r.s("pre_checkout_record_id")]
        val o = pre?.order ?: order(r, r.s("order_id"))
        r.shop(o.shopId)
        val rec = checkout(o, r.params, tenders(r.params), r.me)
        pre?.recordId = rec.id
        mapOf("checkout_record_id" to rec.id, "is_order_closed" to (o.status == "PAID"))
    }
    get("orderpin/order/b/v3/checkout_record/list/{order_id}") { r ->
        val o = order(r, r.v("order_id"))
        page(r.params, o.records.reversed().map { it.historyView() })
    }
    post("orderpin/order/b/v3/order/pre_checkout") { r ->
        val o = order(r, r.s("order_id"))
        if (o.status != "UNPAID") throw ApiError(12009, "order is ${o.status.lowercase()}")
        val pre = PreCheckout(store.nextId(), o, o.unpaid).also { store.preCheckouts[it.id] = it }
        mapOf("pre_checkout_record_id" to pre.id, "checkout_record_id" to "", "amount" to pre.amount, "is_abnormal" to false, "error_dishes_items" to emptyList<J>())
    }
    post("orderpin/order/b/v3/printer/pre_checkout/query") { r ->
        val id = store.preCheckouts[r.s("pre_checkout_record_id")]?.recordId ?: r.s("checkout_record_id")
        val rec = store.checkouts.firstOrNull { it.id == id } ?: throw ApiError(12001, "checkout record not found")
        r.shop(rec.order.shopId)
        rec.historyView()
    }
    post("orderpin/order/b/v3/order/payment/direct_result/query") { r ->
        val o = order(r, r.s("order_id"))
        store.terminalPays.values.filter { it.order === o && (r.s("pre_checkout_id").isEmpty() || it.pre?.id == r.s("pre_checkout_id")) }.forEach { approve(it) }
        val last = store.terminalPays.values.lastOrNull { it.order === o }
        mapOf("payment_status" to when { o.status == "PAID" -> "success"; last?.status == "FAILED" -> "failed"; else -> "pending" },
            "fail_reason" to (last?.failReason ?: ""), "is_order_finished" to (o.status == "PAID"))
    }
    post("orderpin/order/b/v1/order_status_flow/operate_status") { r ->
        // actions: 1 accept (preparing), 2 meal ready, 3 picked up, 4 cancel
        val o = order(r, r.s("order_id"))
        when (r.params.i("action")) {
            1 -> o.mealStatus = "preparing"
            2 -> o.mealStatus = "ready"
            3 -> { if (o.status != "PAID") throw ApiError(12009, "order isn't paid"); o.mealStatus = "completed" }
            4 -> cancel(o, "operate_status")
            else -> throw ApiError(10001, "unknown action ${r.s("action")}")
        }
        o.updateAt = now()
        mapOf("order_id" to o.id, "order_status" to o.status, "meal_prepare_status" to o.mealStatus,
            "fulfillment_status" to if (o.mealStatus == "completed") "fulfilled" else "unfulfilled",
            "paid_status" to if (o.status == "PAID") "paid" else "unpaid")
    }
    // the bill of an order (split_checkout_bill_id at create): its status, items and detail
    get("orderpin/order/b/v3/split_checkout_bill/status") { r ->
        val o = order(r, r.s("order_id"))
        store.terminalPays.values.filter { it.order === o }.forEach { approve(it) }
        mapOf("checkout_record_id" to (o.records.lastOrNull()?.id ?: ""), "is_order_closed" to (o.status == "PAID"),
            "is_bill_closed" to (o.status == "PAID"), "backend_receive_amount" to o.unpaid,
            "order_paid_status" to when { o.status == "PAID" -> "paid"; o.paid > 0 -> "partial_paid"; else -> "unpaid" })
    }
    get("orderpin/order/b/v3/split_checkout_bill/items") { r ->
        val o = order(r, r.s("order_id"))
        page(r.params, o.active.filter { it.qty > it.paidQty }.map { lineView(o, it, it.qty - it.paidQty, "normal") })
    }
    get("orderpin/order/b/v3/split_checkout_bill/detail/{bill_id}") { r ->
        val o = store.orders.values.firstOrNull { it.billId == r.v("bill_id") } ?: throw ApiError(12001, "bill not found")
        r.shop(o.shopId)
        mapOf("bill_id" to o.billId, "order_id" to o.id, "status" to o.status, "currency" to o.shop.currency, "amount" to o.fare.total - o.discount,
            "paid_amount" to o.paid, "unpaid_amount" to o.unpaid, "checkout_record_ids" to o.records.map { it.id })
    }
    post("orderpin/order/b/v3/split_checkout_bill/confirm") { r ->
        val o = order(r, r.s("order_id"))
        if (r.s("bill_id").isNotEmpty() && r.s("bill_id") != o.billId) throw ApiError(12001, "bill not found")
        if (o.status != "UNPAID") throw ApiError(12009, "order is ${o.status.lowercase()}")
        null
    }
    post("orderpin/order/b/v3/split_checkout_bill/pre_checkout") { r ->
        val o = order(r, r.s("order_id"))
        if (o.status != "UNPAID") throw ApiError(12009, "order is ${o.status.lowercase()}")
        if (r.l("amount") > 0 && r.l("amount") != o.unpaid) throw ApiError(12025, "fee difference", mapOf("backend_receive_amount" to o.unpaid))
        val pre = PreCheckout(store.nextId(), o, o.unpaid).also { store.preCheckouts[it.id] = it }
        mapOf("checkout_record_id" to pre.id, "is_order_closed" to false, "is_bill_closed" to false, "order_paid_status" to "unpaid",
            "backend_receive_amount" to pre.amount)
    }
    post("payment/v1/offline_pay/report") { r ->
        // a terminal driven by the app itself reports its result; a success pays what is left, and
        // what the app asked the terminal for beyond that (the paying info it locked the order with) is the tip
        val o = order(r, r.s("order_id"))
        val pre = store.preCheckouts[r.s("payment_id")]
        val due = pre?.amount ?: o.unpaid
        val paying = o.ecrLock?.let { BackendServer.parse(o.ecrPaying.orEmpty()) }.orEmpty()
        val tips = maxOf(0L, paying.l("requestTransactionAmount") + paying.l("requestTipAmount") - due)
        val p = store.terminalPays[r.s("payment_id")] ?: TerminalPay(store.nextId(), o, pre, due, tips,
            o.shop.kioskSetting.m("payment_setting").s("bank_card_platform"), o.shop.kioskSetting.m("payment_setting").s("bank_card_method"),
            r.s("payment_id"), r.me).also { store.terminalPays[it.id] = it }
        when (r.s("status").lowercase()) {
            "success", "paid", "paid_finish" -> { approve(p); if (p.status != "PAID_FINISH") throw ApiError(21012, p.failReason) }
            else -> if (p.status == "WAIT_PAY") { p.status = "FAILED"; p.failReason = r.s("status") }
        }
        null
    }
    post("/orderpin/order/b/v3/checkout/ecr/lock") { r ->
        val o = order(r, r.s("order_id"))
        if (o.status != "UNPAID") throw ApiError(12009, "order is ${o.status.lowercase()}")
        if (o.ecrLock != null && o.ecrLock != r.s("ecr_id")) throw ApiError(1014, "another transaction is in progress")
        o.ecrLock = r.s("ecr_id")
        o.ecrPaying = r.s("paying_info")
        null
    }
    post("/orderpin/order/b/v3/checkout/ecr/unlock") { r -> order(r, r.s("order_id")).ecrLock = null; null }
}

/** The stand-in terminal approves a waiting payment: the order gets a checkout record for it. */
fun approve(p: TerminalPay) {
    if (p.status != "WAIT_PAY") return
    val rec = try {
        checkout(p.order, mapOf("fare" to mapOf("pay_total" to p.amount)),
            listOf(mapOf("amount" to p.amount, "pay_channel" to p.channel, "pay_sub_channel" to p.method,
                "external_channel" to p.channel, "external_payment_id" to p.id, "payment_no" to p.deviceId)), p.operator, p.tips)
    } catch (e: ApiError) {
        p.status = "FAILED"
        p.failReason = e.msg
        return
    }
    p.record = rec
    p.pre?.recordId = rec.id
    p.status = "PAID_FINISH"
    p.order.ecrLock = null
}

fun payView(p: TerminalPay): J = mapOf(
    "payment_record_id" to p.id, "payment_id" to (p.pre?.id ?: p.order.id), "amount" to p.amount + p.tips, "currency" to p.order.shop.currency,
    "checkout_record_id" to (p.record?.id ?: ""), "is_order_closed" to (p.order.status == "PAID"), "is_sync" to false,
    "payment_channel" to p.channel, "payment_sub_channel" to p.method, "external_channel" to p.channel, "external_payment_id" to p.id,
    "payment_no" to p.deviceId, "payment_time" to p.createAt, "failed_reason" to p.failReason,
    "payment_status" to when (p.status) { "PAID_FINISH" -> "success"; "WAIT_PAY" -> "processing"; else -> "failed" },
    "status" to p.status, "order_paid_status" to if (p.order.status == "PAID") "paid" else "unpaid", "error_dishes_items" to emptyList<J>(),
)

fun Routes.terminalRoutes() {
    get("payment/v1/offline_pay/device/list/{shop_id}") { r ->
        val shop = r.shop()
        val devices = shop.payDevices.filter { d ->
            d.s("platform") == r.s("platform") && (r.s("method").isEmpty() || d.s("method") == r.s("method"))
        }
        val waiting = store.terminalPays.values.filter { it.order.shopId == shop.id && it.status == "WAIT_PAY" }
        mapOf("is_need_cancel" to waiting.isNotEmpty(), "device_list" to devices.map { d ->
            val done = store.terminalPays.values.filter { it.deviceId == d.s("device_id") && it.status == "PAID_FINISH" }
            // a terminal is enabled, and answers a connection check, while its pay channel is open
            val enabled = d.s("platform") in openChannels(shop)
            d + mapOf("is_connect" to enabled.takeIf { r.params.b("is_check_connect") }, "is_enable" to enabled,
                "is_need_cancel" to waiting.any { it.deviceId == d.s("device_id") },
                "transaction_amount" to done.sumOf { it.amount + it.tips }, "transaction_count" to done.size.toString())
        })
    }
    post("payment/v1/offline_pay") { r ->
        val pre = store.preCheckouts[r.s("payment_id")]
        val o = pre?.order ?: store.orders[r.s("payment_id")] ?: store.orders.values.firstOrNull { it.billId == r.s("payment_id") }
            ?: order(r, r.s("order_id"))
        val shop = r.shop(o.shopId)
        if (o.status != "UNPAID") throw ApiError(12009, "order is ${o.status.lowercase()}")
        // the terminal named by the request, else the first one of the kiosk's bank card platform
        val named = r.s("device_id").ifEmpty { r.s("account_no") }.ifEmpty { r.s("terminal_id") }
        val kiosk = shop.kioskSetting.m("payment_setting")
        val channel = r.s("payment_channel").ifEmpty { shop.payDevices.firstOrNull { it.s("device_id") == named }?.s("platform") ?: kiosk.s("bank_card_platform") }
        if (channel !in openChannels(shop)) throw ApiError(21010, "pay channel $channel is not supported")
        val device = named.ifEmpty { shop.payDevices.firstOrNull { it.s("platform") == channel }?.s("device_id").orEmpty() }
        if (shop.payDevices.none { it.s("device_id") == device && it.s("platform") == channel }) throw ApiError(21012, "no $channel terminal $device")
        if (o.ecrLock != null && o.ecrLock != device) throw ApiError(1014, "another transaction is in progress")
        if (store.terminalPays.values.any { it.order === o && it.status == "WAIT_PAY" }) throw ApiError(1014, "another transaction is in progress")
        val tips = r.l("tips_amount")
        val amount = r.l("amount") - tips - r.l("fee_amount")
        if (amount != (pre?.amount ?: o.unpaid)) throw ApiError(12011, "amount should be ${pre?.amount ?: o.unpaid}")
        val p = TerminalPay(store.nextId(), o, pre, amount, tips, channel, r.s("payment_method").ifEmpty { kiosk.s("bank_card_method") }, device, r.me)
        store.terminalPays[p.id] = p
        payView(p)
    }
    post("payment/v1/offline_pay/query") { r -> payView(terminalPay(r).also { approve(it) }) }
    post("payment/v1/offline_pay/result/query") { r ->
        val p = terminalPay(r).also { approve(it) }
        mapOf("payment_record_id" to p.id, "status" to p.status, "failed_reason" to p.failReason,
            "is_order_closed" to (p.order.status == "PAID"), "order_paid_status" to if (p.order.status == "PAID") "paid" else "unpaid")
    }
    post("payment/v1/offline_pay/cancel") { r ->
        val p = terminalPay(r)
        if (p.status != "WAIT_PAY") throw ApiError(21012, "the payment is ${p.status.lowercase()}; it can't be cancelled")
        p.status = "CANCELLED"
        p.failReason = r.s("reason").ifEmpty { "cancelled" }
        null
    }
    post("payment/v1/offline_pay/change_device") { r ->
        val p = terminalPay(r)
        if (p.status != "WAIT_PAY") throw ApiError(21012, "the payment is ${p.status.lowercase()}")
        val d = r.s("device_id")
        if (p.order.shop.payDevices.none { it.s("device_id") == d && it.s("platform") == p.channel }) throw ApiError(21012, "no ${p.channel} terminal $d")
        p.deviceId = d
        null
    }
    post("payment/v1/stripe_terminal/connection_token") { r ->
        val shop = r.shop()
        if ("stripe" !in openChannels(shop)) throw ApiError(21010, "stripe is not enabled for this shop")
        val stripe = shop.paymentSetting.m("stripe")
        // The secret is made up here from the store's id counter, with a fixed prefix. Real
        // connection tokens are issued by Stripe's API for the account, and the Stripe Terminal
        // SDK needs one of those to reach Stripe and connect a reader.
        mapOf("secret" to "pst_standin_" + store.nextId(), "payment_type" to stripe.s("payment_type").ifEmpty { "direct" },
            "account_id" to stripe.s("account_id"), "location_id" to stripe.s("location_id"), "application_fee_info" to null)
    }
    get("payment/v1/offline_pay/pay_status/check/{pre_checkout_id}") { r ->
        // the payment intent the Stripe reader confirmed, as the shop's Stripe account holds it: a
        // succeeded charge of at least the pre-checkout amount in its metadata is booked as a stripe payment
        val charge = StripeAccount.charge(r.v("pre_checkout_id"))
        val pre = store.preCheckouts[charge?.metadata?.get("pre_checkout_id") ?: r.v("pre_checkout_id")]
            ?: throw ApiError(12001, "pre-checkout not found")
        r.shop(pre.order.shopId)
        if (pre.recordId.isEmpty() && pre.order.status == "UNPAID" && charge != null && charge.succeeded && charge.amount >= pre.amount) {
            val p = TerminalPay(store.nextId(), pre.order, pre, pre.amount, charge.amount - pre.amount, "stripe", "pos", charge.intentId, r.me)
            store.terminalPays[p.id] = p
            approve(p)
        }
        mapOf("status" to if (pre.recordId.isNotEmpty()) "PAID_FINISH" else "PAID_FAIL")
    }
    post("orderpin/merchant_operation/device_manage/v1/third_party_terminal/list") { r ->
        val shop = r.shop()
        mapOf("items" to shop.terminals.filter { t -> r.s("platform").let { it.isEmpty() || it == t.s("platform") } })
    }
    post("orderpin/merchant_operation/device_manage/v1/third_party_terminal/upsert") { r ->
        val shop = r.shop()
        if (r.s("terminal_id").isEmpty() || r.s("ip").isEmpty()) throw ApiError(10001, "terminal_id and ip are required")
        shop.terminals.removeAll { it.s("terminal_id") == r.s("terminal_id") }
        // the terminal's own fields; anything else the client sends along is not kept
        shop.terminals += deep(r.body).filterKeys { it in terminalFields }.toMutableMap().also { it["shop_id"] = shop.id }
        null
    }
    post("orderpin/merchant_operation/device_manage/v1/third_party_terminal/delete") { r ->
        if (!r.shop().terminals.removeAll { it.s("terminal_id") == r.s("terminal_id") }) throw ApiError(10001, "terminal not found")
        null
    }
}

private val terminalFields = setOf("ip", "method", "platform", "port", "terminal_id", "terminal_name", "terminal_model",
    "terminal_app_name", "terminal_app_version", "support_transaction_adjustment", "pos_id", "pos_brand", "pos_model")

private fun terminalPay(r: Req): TerminalPay {
    val p = store.terminalPays[r.s("payment_record_id")]
        ?: store.terminalPays.values.lastOrNull { it.order.id == r.s("order_id") || it.pre?.id == r.s("payment_id") }
        ?: throw ApiError(12001, "payment record not found")
    r.shop(p.order.shopId)
    return p
}
