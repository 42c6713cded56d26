/*
 * Backend stand-in (see BackendServer): shifts (start, end, the current and past shifts, what a
 * shift sold and refunded, its print summary) and the cash box (clerks, open, pay in / pay out and
 * their records). A shift's figures are computed from the checkout records, refunds and cash box
 * operations of its shop between its start and its end (or now, while it runs).
 */
package backend

class Shift(val id: String, val shop: Shop, val operator: User, val startCash: Long) {
    val startTime = now()
    var endTime = 0L
    var endCash = 0L
    val ongoing get() = endTime == 0L
    private fun within(t: Long) = t >= startTime && (ongoing || t <= endTime)
    val records get() = store.checkouts.filter { it.order.shopId == shop.id && within(it.createAt) }
    val refunds get() = store.orders.values.filter { it.shopId == shop.id && it.status == "REFUNDED" && within(it.refundAt) }
    val cashOps get() = store.cashOps.filter { it.s("shop_id") == shop.id && within(it.l("create_at")) }
}

private fun shift(r: Req, id: String): Shift {
    val s = store.shifts.firstOrNull { it.id == id } ?: throw ApiError(16002, "shift not found")
    r.shop(s.shop.id)
    return s
}

private fun featureStatus(shop: Shop) = shop.operateSetting.s("shift_feature_status").ifEmpty { "closed" }

/** Cash taken by checkouts: the cash paid in, less the change given back. */
private fun cashIncome(recs: List<CheckoutRecord>) = recs.sumOf { c -> c.pays.filter { it.s("pay_channel") == "cash" }.sumOf { it.l("amount") } - c.change }

private fun opSum(s: Shift, type: String) = s.cashOps.filter { it.s("operation_type") == type }.sumOf { it.l("amount") }

/** ShiftInfoItemModel. */
private fun shiftView(s: Shift): J {
    val recs = s.records
    val paid = recs.sumOf { it.payTotal }
    val refund = s.refunds.sumOf { it.refunded }
    val cashRefund = s.refunds.sumOf { o -> if (o.records.flatMap { it.pays }.all { it.s("pay_channel") == "cash" }) o.refunded else 0L }
    val expected = s.startCash + cashIncome(recs) + opSum(s, "pay_in") - opSum(s, "pay_out") - cashRefund
    val sold = recs.flatMap { it.items }.sumOf { it.second }
    val taxes = recs.flatMap { it.fare.dishTaxes }.groupBy { it.first.s("name") }.map { (n, ts) -> mapOf("name" to n, "amount" to ts.sumOf { it.second }) }
    return mapOf(
        "shift_id" to s.id, "shop_id" to s.shop.id, "operator_name" to s.operator.nickname, "start_time" to s.startTime, "end_time" to s.endTime,
        "status" to if (s.ongoing) "ongoing" else "ended",
        "summary" to mapOf("dishes_total_amount" to recs.sumOf { it.dishes }, "discount_amount" to recs.sumOf { it.discount - it.special },
            "change_amount" to recs.sumOf { it.change }, "refund_amount" to refund, "net_sales" to paid - refund,
            "round_down_total_amount" to recs.sumOf { it.roundDown }, "special_discount_amount" to recs.sumOf { it.special },
            "special_discounts" to recs.flatMap { it.specials }.groupBy { it.s("name") }.map { (n, ss) -> mapOf("name" to n, "amount" to ss.sumOf { it.l("total_amount") }) },
            "dishes_taxes" to taxes, "package_fee" to recs.sumOf { it.packageFee }, "sub_total" to recs.sumOf { it.fare.total },
            "payable_tax" to recs.sumOf { if (it.fare.inclusive) 0 else it.fare.dishTax + it.fare.serviceTax },
            "service_fee" to mapOf("amount" to recs.sumOf { it.serviceFee }), "coupon_total_amount" to 0, "temporary_charge_amount" to 0),
        "cash_drawer_summary" to mapOf("start_cash" to s.startCash, "order_income" to cashIncome(recs), "pay_in" to opSum(s, "pay_in"),
            "pay_out" to opSum(s, "pay_out"), "refund_amount" to cashRefund, "expected_cash" to expected,
            "actual_end_cash" to s.endCash, "over_cash" to if (s.ongoing) 0 else maxOf(0L, s.endCash - expected),
            "short_cash" to if (s.ongoing) 0 else maxOf(0L, expected - s.endCash)),
        "transaction" to mapOf("checkout_times" to recs.size, "average_income" to if (recs.isEmpty()) 0 else paid / recs.size,
            "refund_times" to s.refunds.size, "sold_dishes_number" to sold, "refund_dishes_number" to s.refunds.sumOf { o -> o.active.sumOf { it.qty } }),
    )
}

/** Dishes (per SKU) paid in the shift's checkouts, or in the orders refunded during it. */
private fun dishStats(s: Shift, status: String): List<J> {
    val lines = if (status == "refunded") s.refunds.flatMap { o -> o.active.map { it to it.qty } } else s.records.flatMap { it.items }
    return lines.groupBy { it.first.spuId to it.first.skuId }.map { (_, ls) ->
        val l = ls.first().first
        mapOf("spu_id" to l.spuId, "sku_id" to l.skuId, "spu_name" to l.name, "spec_name" to l.skuName, "currency" to s.shop.currency,
            "sales_quantity" to ls.sumOf { it.second }, "sales_amount" to ls.sumOf { it.first.unit * it.second })
    }.sortedByDescending { it.l("sales_amount") }
}

fun Routes.shiftRoutes() {
    post("orderpin/shift/v1/shift/start") { r ->
        val shop = r.shop()
        if (store.shifts.any { it.shop.id == shop.id && it.ongoing }) throw ApiError(16001, "a shift is already ongoing")
        val s = Shift(store.nextId(), shop, r.me, r.l("start_cash").takeIf { it > 0 } ?: r.l("cash_amount"))
        store.shifts += s
        mapOf("shift_id" to s.id)
    }
    post("orderpin/shift/v1/shift/end") { r ->
        val s = if (r.s("shift_id").isNotEmpty()) shift(r, r.s("shift_id")) else
            store.shifts.firstOrNull { it.shop.id == r.shop().id && it.ongoing } ?: throw ApiError(16002, "no ongoing shift")
        if (!s.ongoing) throw ApiError(16003, "the shift has already ended")
        s.endCash = r.l("actual_end_cash").takeIf { it > 0 } ?: r.l("end_cash").takeIf { it > 0 } ?: r.l("cash_amount")
        s.endTime = now()
        null
    }
    post("orderpin/shift/v1/shift/current") { r ->
        val shop = r.shop()
        mapOf("currency" to shop.currency, "shift_feature_status" to featureStatus(shop),
            "items" to store.shifts.filter { it.shop.id == shop.id && it.ongoing }.map { shiftView(it) })
    }
    get("orderpin/shift/v1/shift/ongoing/{shop_id}") { r ->
        val shop = r.shop()
        mapOf("have_on_going_shift" to store.shifts.any { it.shop.id == shop.id && it.ongoing }, "shift_feature_status" to featureStatus(shop))
    }
    get("orderpin/shift/v1/shift/history") { r ->
        val shop = r.shop()
        page(r.params, store.shifts.filter { it.shop.id == shop.id && !it.ongoing }.reversed().map { shiftView(it) })
    }
    get("orderpin/shift/v1/shift/print_detail/{shift_id}") { r ->
        val s = shift(r, r.v("shift_id"))
        val sold = dishStats(s, "paid")
        val refunded = dishStats(s, "refunded")
        fun named(ds: List<J>) = ds.map { mapOf("name" to listOf(it.s("spu_name"), it.s("spec_name")).filter { n -> n.isNotEmpty() }.joinToString(" "),
            "sales_amount" to it.l("sales_amount"), "sales_quantity" to it.l("sales_quantity")) }
        mapOf("currency" to s.shop.currency, "shift_info" to shiftView(s), "sold_dishes" to named(sold), "refunded_dishes" to named(refunded),
            "total_summary" to mapOf("pay_amount" to s.records.sumOf { it.payTotal }, "refund_amount" to s.refunds.sumOf { it.refunded },
                "sold_dishes_amount" to sold.sumOf { it.l("sales_amount") }, "sold_dishes_quantity" to sold.sumOf { it.l("sales_quantity") },
                "refunded_dishes_amount" to refunded.sumOf { it.l("sales_amount") }, "refunded_dishes_quantity" to refunded.sumOf { it.l("sales_quantity") }))
    }
    post("orderpin/shift/v1/shift/print") { r -> shift(r, r.s("shift_id")); cloudPrint(r) }
    post("orderpin/shift/v1/shift/dishes_statistics") { r ->
        val status = r.s("status").ifEmpty { "paid" }
        if (status !in listOf("paid", "refunded")) throw ApiError(10001, "unknown status $status")
        page(r.params, dishStats(shift(r, r.s("shift_id").ifEmpty { r.s("shiftId") }), status))
    }
    post("orderpin/shift/v1/cash_drawer/operate_record") { r ->
        val s = shift(r, r.s("shift_id"))
        page(r.params, s.cashOps.reversed().map {
            mapOf("id" to it.s("id"), "operate_type" to it.s("operation_type"), "amount" to it.l("amount"), "currency" to s.shop.currency,
                "remark" to it.s("notes"), "operator_name" to it.s("creator"), "create_at" to it.l("create_at"))
        })
    }
}

fun Routes.cashBoxRoutes() {
    get("orderpin/cash_box/v1/clerk/list/{shop_id}") { r ->
        val shop = r.shop()
        mapOf("accounts" to store.users.values.filter { it.shopId == shop.id }.map { mapOf("user_id" to it.id, "nickname" to it.nickname) })
    }
    post("orderpin/cash_box/v1/open") { r ->
        val shop = r.shop()
        store.cashOps += mapOf("id" to store.nextId(), "shop_id" to shop.id, "operation_type" to "open", "amount" to 0L,
            "notes" to r.s("notes").ifEmpty { r.s("reason") }, "creator" to r.me.nickname, "create_at" to now())
        null
    }
    post("orderpin/cash_box/v1/operation") { r ->
        val shop = r.shop()
        val type = r.s("operation_type")
        if (type !in listOf("pay_in", "pay_out")) throw ApiError(10001, "operation_type must be pay_in or pay_out")
        if (r.l("amount") <= 0) throw ApiError(10001, "amount must be positive")
        store.cashOps += mapOf("id" to store.nextId(), "shop_id" to shop.id, "operation_type" to type, "amount" to r.l("amount"),
            "notes" to r.s("notes"), "creator" to r.me.nickname, "create_at" to now())
        null
    }
    post("orderpin/cash_box/v1/operation/list") { r ->
        val shop = r.shop()
        val start = r.l("start_time")
        val end = r.l("end_time").takeIf { it > 0 } ?: Long.MAX_VALUE
        val ops = store.cashOps.filter { it.s("shop_id") == shop.id && it.l("create_at") in start..end &&
            r.s("operation_type").let { t -> t.isEmpty() || t == it.s("operation_type") } }.reversed()
        page(r.params, ops.map { mapOf("amount" to it.l("amount"), "create_at" to it.l("create_at"), "creator" to it.s("creator"),
            "notes" to it.s("notes"), "operation_type" to it.s("operation_type")) }) +
            mapOf("total_pay_in" to ops.filter { it.s("operation_type") == "pay_in" }.sumOf { it.l("amount") },
                "total_pay_out" to ops.filter { it.s("operation_type") == "pay_out" }.sumOf { it.l("amount") })
    }
}
