/*
 * Backend stand-in (see BackendServer): shifts (换班) and the cash box. A shift runs from start
 * (with the cash counted into the drawer) to end (with the cash counted out); its summary is
 * computed from the checkout records, refunds and cash box operations of its shop in that time.
 * While the shop's shift_feature_status is "open", checkout needs a running shift (28008).
 */
package backend

class Shift(val id: String, val shop: Shop, val operator: User, val startCash: Long) {
    val startAt = now()
    var endAt = 0L
    var endCash = 0L
    val ongoing get() = endAt == 0L
    private fun within(t: Long) = t >= startAt && (ongoing || t <= endAt)
    val records get() = store.checkouts.filter { it.order.shopId == shop.id && within(it.createAt) }
    val refunds get() = store.orders.values.filter { it.shopId == shop.id && it.status == "REFUNDED" && within(it.updateAt) }
    val cashOps get() = store.cashOps.filter { it.shop == shop && within(it.createAt) }

    private fun cashIn(c: CheckoutRecord) = c.pays.filter { it.s("pay_channel") == "cash" }.sumOf { it.l("amount") } - c.change
    private fun ops(type: String) = cashOps.filter { it.type == type }.sumOf { it.amount }

    /** The dishes sold ("paid") or refunded in the shift, one row per SKU. */
    fun dishes(status: String): List<J> {
        val lines = if (status == "refunded") refunds.flatMap { o -> o.active.map { it to it.qty } } else records.flatMap { it.items }
        return lines.groupBy { it.first.skuId }.values.map { rows ->
            val l = rows.first().first
            mapOf("spu_id" to l.spuId, "sku_id" to l.skuId, "spu_name" to l.name, "spec_name" to l.skuName, "currency" to shop.currency,
                "sales_quantity" to rows.sumOf { it.second }, "sales_amount" to rows.sumOf { (x, q) -> x.unit * q })
        }
    }

    /** ShiftInfoItemModel. */
    fun view(): J {
        val recs = records
        val refunded = refunds.sumOf { it.refunded }
        val net = recs.sumOf { it.payTotal } - refunded
        val expected = startCash + recs.sumOf { cashIn(it) } + ops("pay_in") - ops("pay_out") -
            refunds.sumOf { o -> o.records.sumOf { cashIn(it) } }
        return mapOf("shift_id" to id, "shop_id" to shop.id, "operator_name" to operator.nickname, "start_time" to startAt,
            "end_time" to endAt, "status" to if (ongoing) "ongoing" else "ended",
            "summary" to mapOf("dishes_total_amount" to recs.sumOf { it.dishes }, "discount_amount" to recs.sumOf { it.discount },
                "change_amount" to recs.sumOf { it.change }, "round_down_total_amount" to recs.sumOf { it.roundDown },
                "refund_amount" to refunded, "net_sales" to net),
            "cash_drawer_summary" to mapOf("start_cash" to startCash, "order_income" to recs.sumOf { cashIn(it) },
                "pay_in" to ops("pay_in"), "pay_out" to ops("pay_out"), "refund_amount" to refunds.sumOf { o -> o.records.sumOf { cashIn(it) } },
                "expected_cash" to expected, "actual_end_cash" to endCash,
                "over_cash" to if (ongoing) 0 else maxOf(0L, endCash - expected), "short_cash" to if (ongoing) 0 else maxOf(0L, expected - endCash)),
            "transaction" to mapOf("checkout_times" to recs.size, "sold_dishes_number" to recs.sumOf { r -> r.items.sumOf { it.second } },
                "refund_times" to refunds.size, "refund_dishes_number" to refunds.sumOf { o -> o.active.sumOf { it.qty } },
                "average_income" to if (recs.isEmpty()) 0 else net / recs.size))
    }
}

/** A cash box operation: "open" (the drawer opened by a clerk), "pay_in" or "pay_out". */
class CashOp(val shop: Shop, val type: String, val amount: Long, val notes: String, val creator: User) {
    val createAt = now()
}

fun shiftOn(shop: Shop) = shop.operateSetting.s("shift_feature_status") == "open"
fun ongoingShift(shop: Shop) = store.shifts.lastOrNull { it.shop == shop && it.ongoing }

private fun shift(r: Req, id: String): Shift {
    val s = store.shifts.firstOrNull { it.id == id } ?: throw ApiError(28001, "shift not found")
    r.shop(s.shop.id)
    return s
}

fun Routes.shiftRoutes() {
    post("orderpin/shift/v1/shift/start") { r ->
        val shop = r.shop()
        if (ongoingShift(shop) != null) throw ApiError(28002, "a shift is already running")
        if (r.l("start_cash") < 0) throw ApiError(10001, "start_cash must not be negative")
        Shift(store.nextId(), shop, r.me, r.l("start_cash")).also { store.shifts += it }.view()
    }
    post("orderpin/shift/v1/shift/end") { r ->
        val s = r.s("shift_id").takeIf { it.isNotEmpty() }?.let { shift(r, it) } ?: ongoingShift(r.shop()) ?: throw ApiError(28008, "no shift is running")
        if (!s.ongoing) throw ApiError(28003, "the shift has ended")
        s.endCash = r.l("actual_end_cash")
        s.endAt = now()
        s.view()
    }
    post("orderpin/shift/v1/shift/current") { r ->
        val shop = r.shop()
        mapOf("currency" to shop.currency, "shift_feature_status" to shop.operateSetting.s("shift_feature_status"),
            "items" to listOfNotNull(ongoingShift(shop)?.view()))
    }
    get("orderpin/shift/v1/shift/ongoing/{shop_id}") { r ->
        val shop = r.shop()
        mapOf("have_on_going_shift" to (ongoingShift(shop) != null), "shift_feature_status" to shop.operateSetting.s("shift_feature_status"))
    }
    get("orderpin/shift/v1/shift/history") { r ->
        val shop = r.shop()
        page(r.params, store.shifts.filter { it.shop == shop && !it.ongoing }.reversed().map { it.view() })
    }
    get("orderpin/shift/v1/shift/print_detail/{shift_id}") { r ->
        val s = shift(r, r.v("shift_id"))
        val sold = s.dishes("paid")
        val back = s.dishes("refunded")
        fun rows(l: List<J>) = l.map { mapOf("name" to it.s("spu_name"), "spec_name" to it.s("spec_name"), "quantity" to it.l("sales_quantity"), "amount" to it.l("sales_amount")) }
        mapOf("currency" to s.shop.currency, "shift_info" to s.view(), "sold_dishes" to rows(sold), "refunded_dishes" to rows(back),
            "total_summary" to mapOf("pay_amount" to s.records.sumOf { it.payTotal }, "refund_amount" to s.refunds.sumOf { it.refunded },
                "sold_dishes_quantity" to sold.sumOf { it.l("sales_quantity") }, "sold_dishes_amount" to sold.sumOf { it.l("sales_amount") },
                "refunded_dishes_quantity" to back.sumOf { it.l("sales_quantity") }, "refunded_dishes_amount" to back.sumOf { it.l("sales_amount") }))
    }
    post("orderpin/shift/v1/shift/dishes_statistics") { r ->
        val s = shift(r, r.s("shift_id"))
        page(r.params, s.dishes(r.s("status").ifEmpty { "paid" }))
    }
    post("orderpin/shift/v1/cash_drawer/operate_record") { r ->
        val s = shift(r, r.s("shift_id"))
        page(r.params, s.cashOps.filter { it.type != "open" }.reversed().map { it.view() })
    }

    post("orderpin/cash_box/v1/open") { r ->
        val shop = r.shop()
        val clerk = r.s("user_id").ifEmpty { r.me.id }
        if (store.users[clerk]?.shopId != shop.id) throw ApiError(10003, "not a clerk of this shop")
        store.cashOps += CashOp(shop, "open", 0, r.s("notes"), store.users.getValue(clerk))
        null
    }
    post("orderpin/cash_box/v1/operation") { r ->
        val shop = r.shop()
        val type = r.s("operation_type")
        if (type !in setOf("pay_in", "pay_out")) throw ApiError(10001, "operation_type must be pay_in or pay_out")
        if (r.l("amount") <= 0) throw ApiError(10001, "amount must be positive")
        store.cashOps += CashOp(shop, type, r.l("amount"), r.s("notes"), r.me)
        null
    }
    post("orderpin/cash_box/v1/operation/list") { r ->
        val shop = r.shop()
        val ops = store.cashOps.filter { it.shop == shop && it.type != "open" }
        page(r.params, ops.reversed().map { it.view() }) + mapOf("total_pay_in" to ops.filter { it.type == "pay_in" }.sumOf { it.amount },
            "total_pay_out" to ops.filter { it.type == "pay_out" }.sumOf { it.amount })
    }
    get("orderpin/cash_box/v1/clerk/list/{shop_id}") { r ->
        val shop = r.shop()
        mapOf("accounts" to store.users.values.filter { it.shopId == shop.id }.map { mapOf("user_id" to it.id, "nickname" to it.nickname) })
    }
}

fun CashOp.view(): J = mapOf("operation_type" to type, "amount" to amount, "notes" to notes, "creator" to creator.nickname, "create_at" to createAt)
