/*
 * Backend stand-in (see BackendServer): printer settings, receipt templates and print content
 * rendered from an order, cloud-print triggers, the message center (device token, messages) and the
 * call-waiter records of the tables.
 */
package backend

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

fun money(shop: Shop, amount: Long): String = BigDecimal(amount).movePointLeft(shop.decimals()).toPlainString()

/**
 * The order as the client reads its print content: dishes_items (each with its "main" line, the
 * kitchen filter and split read spu_id, category_id_list and quantity there), fare, and other_info
 * with the rest; templates fill #{key} from the display strings.
 */
fun printContent(o: Order, receiptType: String): J {
    val shop = o.shop
    val f = o.fare
    fun values(groups: List<J>) = groups.flatMap { it.list("values") }.map {
        mapOf("name" to it.s("name"), "quantity" to it.l("quantity").coerceAtLeast(1).toString(), "price" to money(shop, it.l("price")))
    }
    val lines = o.active.map { l ->
        mapOf("main" to mapOf("spu_id" to l.spuId, "spu_name" to l.name, "sku_name" to l.skuName, "quantity" to l.qty.toString(),
            "unit_price" to money(shop, l.unit), "price" to money(shop, l.total), "category_id_list" to l.categoryIds, "remark" to l.remark),
            "extra_needing_list" to values(l.needing), "extra_option_list" to values(l.options),
            "sub_items" to l.subItems.map { mapOf("name" to it.s("spu_name"), "quantity" to it.l("quantity").toString()) },
            "replace_outer" to mapOf("spu_name" to l.name, "quantity" to l.qty.toString()))
    }
    return mapOf(
        "dishes_items" to lines,
        "fare" to mapOf("dishes_total" to money(shop, f.dishes), "service_fee" to money(shop, f.serviceFee + f.serviceTax),
            "package_fee" to money(shop, f.packageFee), "tax_total" to money(shop, f.dishTax + f.serviceTax),
            "discount_total" to money(shop, o.discount), "order_total" to money(shop, f.total), "paid_total" to money(shop, o.paid),
            "unpaid_total" to money(shop, o.unpaid), "change" to money(shop, o.records.sumOf { it.change })),
        "other_info" to mapOf(
            "receipt_type" to receiptType, "shop_name" to shop.name, "store_code" to shop.info.s("store_code"), "order_id" to o.id,
            "pick_up_code" to o.pickUpCode, "order_type" to o.type, "table_number" to o.table?.s("table_num").orEmpty(),
            "create_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(o.createAt)), "remark" to o.remark,
            "cashier" to o.operator.nickname, "currency" to shop.currency, "order_status" to o.status,
            "payments" to o.records.flatMap { it.pays }.map { mapOf("channel" to it.s("pay_channel"), "amount" to money(shop, it.l("amount"))) },
            "print_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()), "dishes_quantity" to o.active.sumOf { it.qty }.toString()),
    )
}

/**
 * A cloud print needs an online cloud printer of the shop (the one named by sn, if given); each
 * online one takes the job, kept in the shop's print_jobs.
 */
fun cloudPrint(r: Req): Any? {
    val shop = r.shop()
    val printers = shop.printer.list("cloud_printers").filter { r.s("sn").isEmpty() || it.s("sn") == r.s("sn") }
    val online = printers.filter { it.s("status") == "online" }
    if (online.isEmpty()) throw ApiError(14001, "no online cloud printer")
    if (r.s("order_id").isNotEmpty()) order(r, r.s("order_id"))
    shop.printer["print_jobs"] = shop.printer.list("print_jobs") + online.map { mapOf("sn" to it.s("sn"), "path" to r.path, "order_id" to r.s("order_id")) }
    return null
}

fun Routes.printerRoutes() {
    post("orderpin/printer/v1/cloud_printer/list") { r -> page(r.params, r.shop().printer.list("cloud_printers")) }
    post("orderpin/printer/v1/local_printer/printer_info/query") { r -> mapOf("local_printer_info" to r.shop().printer["local_printer_info"]) }
    post("orderpin/printer/v1/local_printer/printer_info/upload") { r ->
        val shop = r.shop()
        shop.printer["local_printer_info"] = mapOf("auto_print_setting_origin_data" to r.s("auto_print_setting_origin_data"),
            "printer_list" to deep(r.params.list("printer_list")))
        null
    }
    get("orderpin/printer/v1/store_receipts_template_setting/{shop_id}") { r -> mapOf("receipt_template_list" to r.shop().printer["receipt_template_list"]) }
    post("orderpin/printer/v1/store_receipts_template_setting/update") { r ->
        val shop = r.shop()
        val updates = r.params.list("receipt_template_list").ifEmpty { listOf(r.body) }
        if (updates.any { it.s("receipt_type").isEmpty() }) throw ApiError(10001, "receipt_type is required")
        shop.printer["receipt_template_list"] = shop.printer.list("receipt_template_list").filter { t -> updates.none { it.s("receipt_type") == t.s("receipt_type") } } + deep(updates)
        null
    }
    post("orderpin/printer/v2/receipts_template/detail") { r ->
        // A printer asks by its paper type; the customer and checkout receipts share the order receipt's template,
        // the kitchen ones (remove-dish as food_back) the kitchen receipt's.
        val type = r.s("template_type")
        val family = when {
            type.startsWith("customer_") || type.endsWith("checkout") -> "order_receipt"
            type.startsWith("kitchen_") || type == "food_back" -> "kitchen_receipt"
            else -> type
        }
        r.shop().printer.m("templates").let { it[type] ?: it[family] } ?: throw ApiError(14002, "no template $type")
    }
    post("orderpin/order/b/v3/printer/print_content/query") { r ->
        val o = order(r, r.s("order_id").ifEmpty { r.s("extend_id") })
        printContent(o, r.s("receipt_type"))
    }
    for (path in listOf("o2oms/dishes_order/v2/order/print", "orderpin/order/b/v3/printer/label/print", "orderpin/report/v1/report/print",
        "orderpin/report/v2/report/print", "orderpin/printer/v1/store_receipts_template_setting/print_test", "orderpin/printer/v1/cloud_printer/print_qr_code"))
        post(path) { r -> cloudPrint(r) }
}

fun Routes.serviceRoutes() {
    post("message_center/v1/refresh_user_device") { r ->
        if (r.s("device_token").isBlank()) throw ApiError(10001, "device_token is required")
        store.deviceTokens[r.me.id] = mapOf("device_token" to r.s("device_token"), "business_code" to r.s("business_code"),
            "country" to r.s("country"), "update_at" to now())
        null
    }
    get("message_center/v1/user_message/query") { r ->
        val mine = store.messages.filter { it.s("user_id").isEmpty() || it.s("user_id") == r.me.id }.reversed()
        page(r.params, mine)
    }
    post("message_center/v1/read") { r ->
        val ids = r.params.strs("msg_ids").ifEmpty { listOf(r.s("msg_id")) }
        store.messages.filter { it.s("msg_id") in ids || (r.params.b("read_all") && it.s("user_id") in listOf("", r.me.id)) }.forEach { it["read"] = true }
        null
    }
    get("o2oms/merchant/v2/call_waiter_setting/{shop_id}") { r -> r.shop().callWaiterSetting }
    post("o2oms/dishes_table/v2/call_waiter_record/list/query") { r ->
        val shop = r.shop()
        page(r.params, shop.callRecords.filter { c -> r.s("status").let { it.isEmpty() || it == c.s("status") } }
            .sortedByDescending { it.l("create_at") }.map { callView(shop, it) })
    }
    get("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}") { r ->
        val (shop, c) = callRecord(r, r.v("record_id"))
        callView(shop, c)
    }
    post("o2oms/dishes_table/v2/call_waiter_record/update") { r ->
        val (_, c) = callRecord(r, r.s("record_id"))
        handle(c, r.me, r.s("status").ifEmpty { "handled" })
        null
    }
    post("o2oms/dishes_table/v2/call_waiter_record/batch_handle") { r ->
        val shop = r.shop()
        val ids = r.params.strs("record_ids")
        shop.callRecords.filter { it.s("status") == "unhandled" && (ids.isEmpty() || it.s("record_id") in ids) }.forEach { handle(it, r.me, "handled") }
        null
    }
}

private fun callRecord(r: Req, id: String): Pair<Shop, MutableMap<String, Any?>> {
    val shop = r.shop()
    return shop to (shop.callRecords.firstOrNull { it.s("record_id") == id } ?: throw ApiError(13003, "call record not found"))
}

private fun handle(c: MutableMap<String, Any?>, by: User, status: String) {
    if (status !in listOf("handled", "unhandled")) throw ApiError(10001, "unknown status $status")
    c["status"] = status
    c["handler_id"] = by.id
    c["handler_name"] = by.nickname
    c["handled_time"] = now()
    c["update_at"] = now()
}

/** A record with its table's number, and whether it is the table's first call still open. */
private fun callView(shop: Shop, c: J): J {
    val table = shop.tables.firstOrNull { it.s("table_id") == c.s("table_id") }
    val open = shop.callRecords.filter { it.s("table_id") == c.s("table_id") && it.s("status") == "unhandled" }
    return c + mapOf("shop_id" to shop.id, "table_num" to table?.s("table_num").orEmpty(),
        "handled_time" to c.l("handled_time"), "is_first_call" to (open.minByOrNull { it.l("create_at") }?.s("record_id") == c.s("record_id")))
}
