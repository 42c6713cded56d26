/*
 * Backend stand-in (see BackendServer): online pay of an order by the customer. create makes a
 * payment link for what the order still owes; the customer opening that link (GET
 * pay/online/{payment_id}, no token, as from the customer's phone) pays it, which records a
 * checkout with the channel online_payment and closes the order. query tells the link's state;
 * online_payment/query lists an order's paid links. Also the cloud print of a pre-checkout bill.
 */
package backend

class OnlinePay(val id: String, val order: Order, val amount: Long, val operator: User) {
    var status = "pending"
    var failReason = ""
    var paidAt = 0L
}

private fun onlinePay(r: Req): OnlinePay {
    val p = store.onlinePays[r.s("payment_id")] ?: store.onlinePays.values.lastOrNull { it.order.id == r.s("order_id") }
        ?: throw ApiError(12001, "online payment not found")
    r.shop(p.order.shopId)
    return p
}

fun Routes.onlinePayRoutes() {
    post("o2oms/dishes_order/v2/online_pay/create") { r ->
        val o = order(r, r.s("order_id"))
        if (o.status != "UNPAID" || o.unpaid == 0L) throw ApiError(12009, "order is ${o.status.lowercase()}")
        // a new link replaces the order's links not yet paid
        store.onlinePays.values.filter { it.order === o && it.status == "pending" }.forEach { it.status = "failed"; it.failReason = "replaced" }
        val p = OnlinePay(store.nextId(), o, o.unpaid, r.me).also { store.onlinePays[it.id] = it }
        mapOf("payment_id" to p.id, "return_type" to "url", "return_value" to "http://127.0.0.1:${BackendServer.port}/pay/online/${p.id}", "other_value" to "")
    }
    open("GET", "pay/online/{payment_id}") { r ->
        val p = store.onlinePays[r.v("payment_id")] ?: throw ApiError(12001, "online payment not found")
        if (p.status != "pending") throw ApiError(12009, "this payment link is ${p.status}")
        val o = p.order
        if (o.status != "UNPAID" || o.unpaid != p.amount) { p.status = "failed"; p.failReason = "the order changed"; throw ApiError(12025, p.failReason) }
        val items = o.active.filter { it.qty > it.paidQty }.map { it to it.qty - it.paidQty }
        store.checkouts += CheckoutRecord(store.nextId(), o, p.operator, items, fareOf(o.shop, o.type, items.sumOf { (l, q) -> l.unit * q }),
            0, 0, emptyList(), "", 0, p.amount, 0, listOf(mapOf("amount" to p.amount, "pay_channel" to "online_payment", "pay_sub_channel" to "", "payment_no" to p.id)), 0)
        items.forEach { (l, q) -> l.paidQty += q; l.status = "paid" }
        settle(o)
        p.status = "success"
        p.paidAt = now()
        mapOf("payment_result" to p.status)
    }
    post("o2oms/dishes_order/v2/online_pay/query") { r ->
        val p = onlinePay(r)
        mapOf("payment_result" to p.status, "fail_reason" to p.failReason, "is_order_finished" to (p.order.status == "PAID"))
    }
    post("orderpin/order/b/v3/order/payment/online_payment/query") { r ->
        val o = order(r, r.s("order_id"))
        page(r.params, store.onlinePays.values.filter { it.order === o && it.status == "success" }.reversed().map {
            mapOf("payment_amount" to it.amount, "payment_at" to it.paidAt, "payment_id" to it.id, "refer_order_id" to o.id)
        }) + mapOf("currency" to o.shop.currency)
    }
    post("orderpin/order/b/v3/printer/pre_checkout/print") { r ->
        val pre = store.preCheckouts[r.s("pre_checkout_record_id")] ?: throw ApiError(12001, "pre-checkout not found")
        r.shop(pre.order.shopId)
        cloudPrint(r)
        mapOf("pre_checkout_record_id" to pre.id, "checkout_record_id" to pre.recordId, "amount" to pre.amount, "is_abnormal" to false,
            "error_dishes_items" to emptyList<J>())
    }
}
