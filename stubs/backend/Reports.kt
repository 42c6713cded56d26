/*
 * Backend stand-in (see BackendServer): sales reports, computed from the stored orders and checkout
 * records of the shops in shop_id_list between start_time and end_time (epoch ms). Orders keyed in
 * for a delivery platform are online orders: the online summaries count them, the in-store ones don't.
 */
package backend

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

private class Period(r: Req) {
    val shops = r.shopList()
    val currency = shops.first().currency
    private val start = r.l("start_time")
    private val end = r.l("end_time").takeIf { it > 0 } ?: Long.MAX_VALUE
    val timeType = r.s("time_type").ifEmpty { "day" }
    val orders = store.orders.values.filter { o -> shops.any { it.id == o.shopId } && o.createAt in start..end }
    val online = orders.filter { it.platform.isNotEmpty() }
    val done = orders.filter { (it.status == "PAID" || it.status == "REFUNDED") && it.platform.isEmpty() }
    val onlineDone = online.filter { it.status == "PAID" || it.status == "REFUNDED" }
    val records = store.checkouts.filter { c -> shops.any { it.id == c.order.shopId } && c.createAt in start..end }

    fun bucket(t: Long): Long {
        val unit = if (timeType == "hour") ChronoUnit.HOURS else ChronoUnit.DAYS
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).truncatedTo(unit).toInstant().toEpochMilli()
    }
}

/** Cash and card taken in per pay channel, the change handed back taken off the cash. */
private fun received(p: Period): Map<String, Long> {
    val byChannel = LinkedHashMap<String, Long>()
    for (c in p.records) {
        var change = c.change
        for (pay in c.pays) {
            val take = if (pay.s("pay_channel") == "cash") minOf(change, pay.l("amount")).also { change -= it } else 0
            byChannel.merge(pay.s("pay_channel"), pay.l("amount") - take, Long::plus)
        }
    }
    return byChannel
}

private fun ongoing(p: Period, open: List<Order>): J =
    mapOf("currency" to p.currency, "unpaid_amount" to open.sumOf { it.unpaid }, "unpaid_order_quantity" to open.size, "split_paid_amount" to open.sumOf { it.paid })

private fun ratio(part: Long, whole: Long) = if (whole == 0L) 0.0 else Math.round(part * 10000.0 / whole) / 10000.0

private fun needingPerUnit(l: Line) = l.needing.flatMap { it.list("values") }.sumOf { it.l("price") }

private fun completed(p: Period, os: List<Order>, shop: Shop? = null): J {
    val paid = os.sumOf { it.paid }
    val refunded = os.sumOf { it.refunded }
    val base = mapOf("currency" to p.currency, "paid_amount" to paid, "paid_quantity" to os.size, "refunded_amount" to refunded,
        "refunded_quantity" to os.count { it.status == "REFUNDED" }, "net_sales_amount" to paid - refunded)
    if (shop != null) return base + mapOf("shop_id" to shop.id, "shop_name" to shop.name)
    val recs = os.flatMap { it.records }
    val lines = os.flatMap { it.active }
    val taxes = os.flatMap { o -> o.fare.dishTaxes }.groupBy { it.first.s("name") }.map { (name, ts) ->
        mapOf("name" to name, "rate" to ts[0].first.s("rate"), "amount" to ts.sumOf { it.second }) }
    val dishes = lines.sumOf { it.total }
    val discount = recs.sumOf { it.discount }
    val details = mapOf(
        "product_sales_total" to lines.sumOf { (it.unit - needingPerUnit(it)) * it.qty }, "extra_needing_sales_total" to lines.sumOf { needingPerUnit(it) * it.qty },
        "discount_total" to discount, "round_down_total" to recs.sumOf { it.roundDown }, "temporary_charge_total" to 0, "coupon_total" to 0,
        "service_fee_total" to os.sumOf { it.fare.serviceFee }, "package_fee_total" to os.sumOf { it.fare.packageFee }, "dishes_taxes" to taxes,
        "special_discount_list" to recs.flatMap { it.specials }.groupBy { it.s("name") }.map { (n, ss) -> mapOf("name" to n, "amount" to ss.sumOf { it.l("total_amount") }) },
        "additional_costs_total_list" to emptyList<J>(),
    )
    val tax = os.sumOf { if (it.fare.inclusive) 0 else it.fare.dishTax + it.fare.serviceTax }
    return base + mapOf("payable_tax_total" to tax, "sales_details" to details,
        "sales_summary" to details + mapOf("gross_sales" to dishes, "net_sales" to dishes - discount, "total_sales" to paid - refunded,
            "payable_tax_total" to tax, "service_fee" to details["service_fee_total"], "package_fee" to details["package_fee_total"]),
        "store_details" to p.shops.map { s -> completed(p, os.filter { it.shopId == s.id }, s) })
}

/** Top-N of paid dishes or categories by amount, with the rest summed as others. */
private fun top(p: Period, r: Req, key: (Line) -> List<Pair<String, String>>, idKey: String): J {
    val sold = p.done.flatMap { it.active }.flatMap { l -> key(l).map { it to l } }.groupBy({ it.first }, { it.second })
        .map { (k, ls) -> Triple(k, ls.sumOf { it.total }, ls.sumOf { it.qty }) }.sortedByDescending { it.second }
    val n = r.params.i("top_n").takeIf { it > 0 } ?: r.params.i("size").takeIf { it > 0 } ?: 5
    val amount = sold.sumOf { it.second }
    val qty = sold.sumOf { it.third }.toLong()
    fun stats(part: List<Triple<Pair<String, String>, Long, Int>>): J {
        val a = part.sumOf { it.second }
        val q = part.sumOf { it.third }.toLong()
        return mapOf("sales_amount" to a, "sales_quantity" to q, "sales_amount_ratio" to ratio(a, amount), "sales_quantity_ratio" to ratio(q, qty))
    }
    return mapOf("currency" to p.currency, "sales_amount" to amount, "sales_quantity" to qty,
        "topn_statistics" to stats(sold.take(n)) + mapOf("items" to sold.take(n).map { (k, a, q) ->
            mapOf(idKey to k.first, "name" to k.second, "sales_amount" to a, "sales_quantity" to q, "sales_amount_ratio" to ratio(a, amount)) }),
        "others_statistics" to stats(sold.drop(n)))
}

fun Routes.reportRoutes() {
    post("orderpin/report/v2/in_store/order/completed/summary") { r -> Period(r).let { completed(it, it.done) } }
    post("orderpin/report/v2/in_store/order/ongoing/summary") { r -> Period(r).let { p -> ongoing(p, p.orders.filter { it.status == "UNPAID" && it.platform.isEmpty() }) } }
    post("orderpin/report/v1/order/summary") { r ->
        val p = Period(r)
        val valid = p.orders.filter { it.status != "CANCELLED" }
        mapOf("currency" to p.currency, "time_type" to p.timeType, "total_amount" to valid.sumOf { it.paid - it.refunded },
            "total_quantity" to valid.size, "un_paid_amount" to valid.sumOf { it.unpaid },
            "valid_order_quantity_exclude_additional_costs" to valid.count { it.fare.dishes > 0 },
            "total_order_quantity_exclude_additional_costs" to valid.size,
            "items" to valid.groupBy { p.bucket(it.createAt) }.toSortedMap().map { (t, os) ->
                mapOf("time_stamp" to t, "order_quantity" to os.size, "order_amount" to os.sumOf { it.paid - it.refunded }) },
            "shop_reports" to p.shops.map { s -> valid.filter { it.shopId == s.id }.let { os ->
                mapOf("shop_name" to s.name, "order_quantity" to os.size, "amount" to os.sumOf { it.paid - it.refunded }) } },
            "additional_costs" to emptyList<J>())
    }
    post("orderpin/report/v1/order/statistic") { r ->
        val p = Period(r)
        val total = p.done.sumOf { it.paid - it.refunded }
        mapOf("currency" to p.currency, "time_type" to p.timeType, "total_amount" to total, "total_quantity" to p.done.size,
            "per_order_amount" to if (p.done.isEmpty()) 0 else total / p.done.size,
            "items" to p.done.groupBy { p.bucket(it.createAt) }.toSortedMap().map { (t, os) ->
                val a = os.sumOf { it.paid - it.refunded }
                val disc = os.filter { it.discount > 0 }
                mapOf("time_stamp" to t, "order_quantity" to os.size, "order_amount" to a, "per_amount" to a / os.size,
                    "discount_order_quantity" to disc.size, "discount_sales_amount" to disc.sumOf { it.discount })
            })
    }
    post("orderpin/report/v1/income/summary") { r ->
        val p = Period(r)
        val byChannel = received(p)
        val total = byChannel.values.sum()
        mapOf("currency" to p.currency, "actual_receive_total" to total, "change_total" to p.records.sumOf { it.change },
            "refund_total" to p.orders.sumOf { it.refunded }, "delivery_refund_total" to 0,
            "receive_items" to byChannel.map { (ch, a) -> mapOf("channel" to ch, "type" to "offline", "amount" to a, "refund_amount" to 0,
                "ratio" to ratio(a, total), "currency" to p.currency) })
    }
    post("orderpin/report/v1/order/dimension_summary") { r ->
        val p = Period(r)
        val valid = p.orders.filter { it.status != "CANCELLED" }
        val total = valid.sumOf { it.paid - it.refunded }
        mapOf("currency" to p.currency, "total_amount" to total, "total_quantity" to valid.size, "valid_quantity_total" to valid.count { it.status == "PAID" },
            "items" to valid.groupBy { it.type }.map { (t, os) -> os.sumOf { it.paid - it.refunded }.let { a ->
                mapOf("type" to if (t in listOf("in-store", "take-away", "merchant-delivered")) "in-store" else "online", "order_type" to t, "order_amount" to a, "order_quantity" to os.size,
                    "valid_order_quantity" to os.count { it.status == "PAID" }, "ratio" to ratio(a, total)) } })
    }
    post("orderpin/report/v1/dishes_sales/in_store/summary") { r -> top(Period(r), r, { listOf(it.spuId to it.name) }, "spu_id") }
    post("orderpin/report/v1/dishes_category_sales/in_store/summary") { r ->
        val p = Period(r)
        val cats = p.shops.flatMap { it.categories }.associate { it.s("id") to it.s("name") }
        top(p, r, { l -> l.categoryIds.map { it to (cats[it] ?: it) } }, "category_id")
    }
    post("orderpin/report/v2/in_store/order/detail") { r ->
        val p = Period(r)
        fun sums(os: List<Order>): J {
            val paid = os.sumOf { it.paid }
            return mapOf("currency" to p.currency, "paid_amount" to paid, "paid_quantity" to os.size, "per_order_amount" to if (os.isEmpty()) 0 else paid / os.size,
                "refunded_amount" to os.sumOf { it.refunded }, "refunded_quantity" to os.count { it.status == "REFUNDED" })
        }
        sums(p.done) + mapOf("report_details" to p.done.groupBy { Instant.ofEpochMilli(it.createAt).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
            .toSortedMap().map { (d, os) -> sums(os) + mapOf("date" to d) })
    }
    post("orderpin/report/v1/order/operation_summary") { r ->
        val p = Period(r)
        val cancelled = p.orders.filter { it.status == "CANCELLED" }
        val refunded = p.orders.filter { it.status == "REFUNDED" }
        val discounted = p.orders.filter { it.discount > 0 }
        mapOf("currency" to p.currency, "items" to listOf(
            mapOf("operation" to "cancel", "order_quantity" to cancelled.size, "order_amount" to cancelled.sumOf { it.fare.total }),
            mapOf("operation" to "refund", "order_quantity" to refunded.size, "order_amount" to refunded.sumOf { it.refunded }),
            mapOf("operation" to "discount", "order_quantity" to discounted.size, "order_amount" to discounted.sumOf { it.discount })))
    }
    post("orderpin/delivery/v2/report/order/completed/summary") { r ->
        val p = Period(r)
        val c = completed(p, p.onlineDone)
        val d = c.m("sales_details")
        c + mapOf("sales_details" to d + mapOf("currency" to p.currency, "service_fee" to d["service_fee_total"], "package_fee" to d["package_fee_total"], "delivery_fee" to 0))
    }
    post("orderpin/delivery/v2/report/order/ongoing/summary") { r -> Period(r).let { p -> ongoing(p, p.online.filter { it.status == "UNPAID" }) } }
    get("orderpin/report/v1/push_config/{shop_id}") { r -> r.shop().pushConfig }
    post("orderpin/report/v1/push_config/update") { r ->
        val shop = r.shop()
        val email = r.s("email")
        if (email.isNotEmpty() && !email.contains('@')) throw ApiError(10001, "invalid email")
        shop.pushConfig = mapOf("shop_id" to shop.id, "email" to email, "send_every_day" to r.params.b("send_every_day"))
        null
    }
    post("orderpin/report/v1/report/push") { r ->
        val shops = r.shopList()
        if (shops.any { it.pushConfig.s("email").isEmpty() } && r.s("email").isEmpty()) throw ApiError(10001, "no email to send the report to")
        null
    }
}

/** Sales of each dish (or category) in the period, with its share of the amount and quantity. */
private fun shares(p: Period, key: (Line) -> List<Pair<String, String>>, idKey: String): List<J> {
    val sold = p.done.flatMap { it.active }.flatMap { l -> key(l).map { it to l } }.groupBy({ it.first }, { it.second })
    val amount = sold.values.sumOf { ls -> ls.sumOf { it.total } }
    val qty = sold.values.sumOf { ls -> ls.sumOf { it.qty } }.toLong()
    return sold.map { (k, ls) ->
        val a = ls.sumOf { it.total }
        val q = ls.sumOf { it.qty }
        mapOf(idKey to k.first, "name" to k.second, "currency" to p.currency, "sales_amount" to a, "sales_quantity" to q,
            "sales_amount_rate" to ratio(a, amount), "sales_quantity_rate" to ratio(q.toLong(), qty))
    }.sortedByDescending { it.l("sales_amount") }
}

/** A shift's operator clocks in at its start and out at its end. */
private fun attendance(r: Req): List<J> {
    val shops = r.shopList()
    val start = r.l("start_time")
    val end = r.l("end_time").takeIf { it > 0 } ?: Long.MAX_VALUE
    return store.shifts.filter { s -> shops.any { it.id == s.shop.id } && s.startTime in start..end }.reversed().map {
        mapOf("user_id" to it.operator.id, "nickname" to it.operator.nickname, "shop_id" to it.shop.id, "shop_name" to it.shop.name,
            "clock_in_time" to it.startTime, "clock_out_time" to it.endTime)
    }
}

fun Routes.reportDetailRoutes() {
    post("o2oms/merchant/v2/shop_statistics/history_dishes_sales_data/query") { r ->
        mapOf("shop_id" to r.shop().id, "data_type" to r.s("data_type"), "products" to shares(Period(r), { listOf(it.spuId to it.name) }, "id"))
    }
    post("o2oms/merchant/v2/shop_statistics/history_dishes_category_sales_data/query") { r ->
        val p = Period(r)
        val cats = p.shops.flatMap { it.categories }.associate { it.s("id") to it.s("name") }
        mapOf("categories" to shares(p, { l -> l.categoryIds.map { it to (cats[it] ?: it) } }, "category_id"))
    }
    post("o2oms/merchant/v2/shop_statistics/history_dishes_sales_detail/query") { r ->
        val p = Period(r)
        val shop = r.shop()
        val lines = p.done.flatMap { it.active }.filter { it.spuId == r.s("spu_id") }
        val dish = shop.dish(r.s("spu_id")) ?: throw ApiError(12015, "dish not found")
        mapOf("shop_id" to shop.id, "spu_id" to dish.s("id"), "spu_name" to dish.s("name"), "currency" to p.currency,
            "total_sales_amount" to lines.sumOf { it.total }, "total_sales_quantity" to lines.sumOf { it.qty },
            "attribute_details" to lines.groupBy { it.skuName }.map { (n, ls) ->
                mapOf("attribute_name" to n, "sales_amount" to ls.sumOf { it.total }, "sales_quantity" to ls.sumOf { it.qty }) })
    }
    post("orderpin/report/v2/attendance/list") { r -> page(r.params, attendance(r)) }
    post("orderpin/report/v2/attendance/email") { r ->
        if (!r.s("email").contains('@')) throw ApiError(10001, "invalid email")
        mapOf("count" to attendance(r).size)
    }
    post("orderpin/report/v2/report/print/query") { r ->
        val p = Period(r)
        val c = completed(p, p.done)
        @Suppress("UNCHECKED_CAST") val details = c["sales_details"] as J
        fun amounts(items: List<J>) = mapOf("currency" to p.currency, "amount" to items.sumOf { it.l("sales_amount") },
            "quantity" to items.sumOf { it.l("sales_quantity") }, "items" to items.map { mapOf("name" to it.s("name"), "amount" to it.l("sales_amount"), "quantity" to it.l("sales_quantity")) })
        val cats = p.shops.flatMap { it.categories }.associate { it.s("id") to it.s("name") }
        val byChannel = received(p)
        val inStore = mapOf(
            "completed_order_summary" to mapOf("paid_amount" to c["paid_amount"], "paid_quantity" to c["paid_quantity"], "refunded_amount" to c["refunded_amount"],
                "refunded_quantity" to c["refunded_quantity"], "net_sales_amount" to c["net_sales_amount"], "discount_amount" to details["discount_total"],
                "product_sales_amount" to details["product_sales_total"], "extra_needing_sales_amount" to details["extra_needing_sales_total"],
                "round_down_amount" to details["round_down_total"], "service_fee" to details["service_fee_total"], "package_fee" to details["package_fee_total"],
                "payable_tax_total" to c["payable_tax_total"], "dishes_taxes" to details["dishes_taxes"], "temporary_charge_amount" to 0, "coupon_amount" to 0),
            "checkout_report" to mapOf("items" to byChannel.map { (ch, a) -> mapOf("name" to ch, "amount" to a, "currency" to p.currency) },
                "refund_items" to emptyList<J>(), "receive_total" to p.records.sumOf { it.payTotal }, "refund_total" to p.orders.sumOf { it.refunded },
                "net_sales_total" to c["net_sales_amount"], "payable_tax_total" to c["payable_tax_total"]),
            "product_report" to amounts(shares(p, { listOf(it.spuId to it.name) }, "id")),
            "category_report" to amounts(shares(p, { l -> l.categoryIds.map { it to (cats[it] ?: it) } }, "category_id")),
        )
        val o = completed(p, p.onlineDone)
        @Suppress("UNCHECKED_CAST") val od = o["sales_details"] as J
        val online = mapOf("completed" to mapOf("order_amount" to o["paid_amount"], "order_quantity" to o["paid_quantity"], "net_sales_amount" to o["net_sales_amount"],
            "product_sales_amount" to od["product_sales_total"], "service_fee" to od["service_fee_total"], "package_fee" to od["package_fee_total"], "delivery_fee" to 0,
            "coupon_amount" to 0, "payable_tax_total" to o["payable_tax_total"], "dishes_taxes" to od["dishes_taxes"]))
        mapOf("in_store_report" to inStore, "online_report" to online)
    }
}
