/*
 * Backend stand-in (see BackendServer): the menu (categories, dishes with SKUs, extras, combos and
 * pizzas, stock status) and the price of one order line computed from it.
 */
package backend

import java.math.BigDecimal
import java.math.RoundingMode

fun Routes.menuRoutes() {
    post("orderpin/dishes/b/v1/shop/menu/dishes/all") { r -> menu(r.shop(), r.s("channel"), false) }
    post("orderpin/dishes/b/v1/dishes/all") { r -> menu(r.shop(), "", r.params.b("need_top_sale_dishes")) }
    post("orderpin/inventory/v1/stock/list") { r ->
        // the SKUs that keep a counted stock
        val shop = r.shop()
        page(r.params, shop.dishes.flatMap { d -> d.list("sku_list").filter { it.containsKey("stock") }.map { d to it } }.map { (d, sku) ->
            val cat = shop.categories.firstOrNull { it.s("id") in d.strs("category_id") }
            mapOf("id" to sku.s("id"), "name" to d.s("name") + " " + sku.m("spec").s("name"), "type" to "sku", "available_num" to sku.l("stock"),
                "category_id" to cat?.s("id"), "category_name" to cat?.s("name"), "shop_id" to shop.id, "company_id" to shop.info.s("supplier_id"),
                "country" to shop.info.s("country"), "stock_unit" to "pcs", "warehouse_id" to shop.id, "warehouse_name" to shop.name)
        })
    }
    get("orderpin/dishes/b/v1/dishes/count/{shop_id}") { r ->
        mapOf("dishes_total" to r.shop().dishes.count { it.s("stock_status") != "delisted" })
    }
}

/** Categories in seed order, each with its listed dishes; "top_sale" first when asked and sold. */
fun menu(shop: Shop, channel: String, topSale: Boolean): J {
    val listed = shop.dishes.filter { d ->
        d.s("stock_status") != "delisted" && (channel.isEmpty() || d.strs("channels").let { it.isEmpty() || channel in it })
    }
    val cats = shop.categories.mapNotNull { c ->
        val dishes = listed.filter { c.s("id") in it.strs("category_id") }
        if (dishes.isEmpty()) null else mapOf("category_id" to c.s("id"), "name" to c.s("name"), "img" to c.s("img"),
            "dishes_list" to dishes.map { dishView(shop, it) })
    }.toMutableList()
    if (topSale) {
        val sold = store.orders.values.filter { it.shopId == shop.id && it.status != "CANCELLED" }
            .flatMap { it.active }.groupBy { it.spuId }.mapValues { (_, ls) -> ls.sumOf { it.qty } }
        val top = listed.filter { (sold[it.s("id")] ?: 0) > 0 }.sortedByDescending { sold[it.s("id")] }.take(5)
        if (top.isNotEmpty()) cats.add(0, mapOf("category_id" to "0", "name" to "Top sale", "img" to "", "dishes_list" to top.map { dishView(shop, it) }))
    }
    return mapOf("items" to cats)
}

/** A dish as DishesModel: shop, currency, its categories and the prices shown on the menu filled in. */
fun dishView(shop: Shop, d: J): J {
    val prices = when (d.i("product_type")) {
        2 -> listOf(d.m("combo_price").l("sale_price"))
        3 -> pizzaSizes(d).map { it.m("sku").l("sale_price") }
        else -> d.list("sku_list").map { it.l("sale_price") }
    }.distinct().sorted()
    return d + mapOf(
        "shop_id" to shop.id, "currency" to shop.currency, "sale_price_display" to prices,
        "category_list" to shop.categories.filter { it.s("id") in d.strs("category_id") },
        "sku_list" to d.list("sku_list").map { it + mapOf("currency" to shop.currency) },
    )
}

fun pizzaSizes(d: J): List<J> = d.list("pizza_builder_steps").flatMap { it.list("items") }
    .flatMap { it.m("size_group").list("sizes") }

private fun pizzaGroups(d: J, groupType: Int, key: String): List<J> = d.list("pizza_builder_steps")
    .flatMap { it.list("items") }.filter { it.i("group_type") == groupType }.map { it.m(key) }

/** An order line that can't be priced: out of stock (30017) or not a valid choice (12015). */
class LineFail(val outOfStock: Boolean, why: String) : Exception(why)

/** One priced order line; needing/options/subItems are the detail views of what was chosen. */
class Priced(val dish: J, val skuId: String, val skuName: String, val unit: Long,
             val needing: List<J>, val options: List<J>, val subItems: List<J>)

private fun stock(status: String, what: String) {
    if (status == "delisted") throw LineFail(false, "$what is delisted")
    if (status.isNotEmpty() && status != "in_stock") throw LineFail(true, "$what is sold out")
}

/** Prices an OrderCreateDishModel map against the shop's menu. */
fun priceLine(shop: Shop, item: J): Priced {
    val dish = shop.dish(item.s("spu_id")) ?: throw LineFail(false, "unknown dish ${item.s("spu_id")}")
    stock(dish.s("stock_status"), dish.s("name"))
    if (item.i("quantity") <= 0) throw LineFail(false, "quantity must be positive")
    return when (dish.i("product_type")) {
        2 -> priceCombo(dish, item)
        3 -> pricePizza(shop, dish, item)
        else -> {
            val skus = dish.list("sku_list")
            val sku = skus.firstOrNull { it.s("id") == item.s("sku_id") }
                ?: skus.singleOrNull()?.takeIf { item.s("sku_id").isEmpty() }
                ?: throw LineFail(false, "unknown sku ${item.s("sku_id")}")
            stock(sku.s("stock_status"), dish.s("name"))
            if (sku.containsKey("stock") && item.i("quantity") > sku.l("stock")) throw LineFail(true, "only ${sku.l("stock")} ${dish.s("name")} left")
            val skuIdx = skus.indexOf(sku)
            var unit = if (dish.b("is_open_price") && item.containsKey("open_price")) item.l("open_price") else sku.l("sale_price")
            val needing = ArrayList<J>()
            val options = ArrayList<J>()
            val addOns = dish.list("modifier_add_ons_list")
            unit += extras(dish.list("extra_needing_list") + addOns.filter { it.s("type") == "needing" }, item.list("extra_needing_list"), skuIdx, null, needing)
            unit += extras(dish.list("extra_option_list") + addOns.filter { it.s("type") != "needing" }, item.list("extra_option_list"), skuIdx, null, options)
            if (dish.b("is_weight_dishes") && item.containsKey("weight"))
                unit = BigDecimal(unit).multiply(BigDecimal(item["weight"].str())).setScale(0, RoundingMode.HALF_UP).toLong()
            Priced(dish, sku.s("id"), sku.m("spec").s("name"), unit, needing, options, emptyList())
        }
    }
}

/**
 * Adds the chosen values of extra groups: each value's price (per SKU when the group has multi
 * prices, per pizza size when it has size prices) times its quantity. Checks each group's
 * choose_limit, including groups that must be chosen and weren't.
 */
fun extras(groups: List<J>, chosen: List<J>, skuIdx: Int, sizeId: String?, view: MutableList<J>): Long {
    var total = 0L
    for (g in groups) if (g.m("choose_limit").i("min_choose") > 0 && chosen.none { it.s("id") == g.s("id") })
        throw LineFail(false, "${g.s("name")} must be chosen")
    for (c in chosen) {
        val g = groups.firstOrNull { it.s("id") == c.s("id") } ?: throw LineFail(false, "unknown extra ${c.s("id")}")
        stock(g.s("stock_status"), g.s("name"))
        val qty = c.list("value_id_quantity").associate { it.s("id") to maxOf(1, it.i("quantity")) }
        val ids = c.strs("value_ids").ifEmpty { qty.keys.toList() }
        val count = ids.sumOf { qty[it] ?: 1 }
        val limit = g.m("choose_limit")
        if (count < limit.i("min_choose") || (limit.i("max_choose") > 0 && count > limit.i("max_choose")))
            throw LineFail(false, "${g.s("name")}: choose ${limit.i("min_choose")} to ${limit.i("max_choose")}")
        val values = ids.map { id ->
            val v = g.list("values").firstOrNull { it.s("id") == id } ?: throw LineFail(false, "unknown value $id")
            stock(v.s("stock_status"), v.s("name"))
            val list = v.strs("sale_price_list")
            val price = when {
                g.b("enable_multi_price") && list.isNotEmpty() -> list[minOf(skuIdx, list.size - 1)].num()
                else -> sizePrice(v, sizeId)
            }
            val q = qty[id] ?: 1
            total += price * q
            mapOf("id" to id, "name" to v.s("name"), "currency" to v.s("currency"), "quantity" to q, "sale_price" to price, "price" to price * q)
        }
        view += mapOf("id" to g.s("id"), "name" to g.s("name"), "values" to values)
    }
    return total
}

fun sizePrice(v: J, sizeId: String?) = v.list("size_prices").firstOrNull { it.s("size_id") == sizeId }?.l("sale_price") ?: v.l("sale_price")

/** combo_price plus each chosen product's price_diff and its priced "needing" add-ons. */
private fun priceCombo(dish: J, item: J): Priced {
    var unit = dish.m("combo_price").l("sale_price")
    val sub = ArrayList<J>()
    val chosen = item.list("combo_groups")
    for (g in dish.list("combo_group_list")) {
        val sel = chosen.firstOrNull { it.s("id") == g.s("id") }?.list("products")
            ?: if (g.i("group_type") == 0) g.list("products").map { mapOf("id" to it.s("id"), "quantity" to it.i("quantity")) } else emptyList()
        val count = sel.sumOf { maxOf(1, it.i("quantity")) }
        if (g.i("group_type") != 0 && (count < g.i("min_select_count") || (g.i("max_select_count") > 0 && count > g.i("max_select_count"))))
            throw LineFail(false, "${g.s("name")}: choose ${g.i("min_select_count")} to ${g.i("max_select_count")}")
        for (s in sel) {
            val p = g.list("products").firstOrNull { it.s("id") == s.s("id") } ?: throw LineFail(false, "unknown combo product ${s.s("id")}")
            stock(p.s("stock_status"), p.s("name"))
            val q = maxOf(1, s.i("quantity"))
            val addOns = p.list("modifier_add_ons_list")
            val needing = ArrayList<J>()
            val options = ArrayList<J>()
            val each = p.l("price_diff") + extras(addOns.filter { it.s("type") == "needing" }, s.list("extra_needing_list"), 0, null, needing)
            extras(addOns.filter { it.s("type") != "needing" }, s.list("extra_option_list"), 0, null, options)
            unit += each * q
            sub += mapOf("id" to p.s("id"), "group_id" to g.s("id"), "spu_id" to p.s("spu_id"), "sku_id" to p.s("sku_id"),
                "spu_name" to p.s("name"), "quantity" to q, "price" to each * q, "extra_needing_list" to needing, "extra_option_list" to options)
        }
    }
    return Priced(dish, dish.m("combo_price").s("id"), "", unit, emptyList(), emptyList(), sub)
}

/**
 * Size SKU + modifier values + toppings. A topping value costs its size price times its level
 * multiplier times the portion multiplier; one that covers every portion counts once as whole
 * (except in portion pricing mode 2, where the dearest portion is charged). The first
 * free_toppings_count toppings (cheapest first, dearest first in apply mode 2) are free.
 */
private fun pricePizza(shop: Shop, dish: J, item: J): Priced {
    val size = pizzaSizes(dish).firstOrNull { it.m("sku").s("id") == item.s("sku_id") } ?: throw LineFail(false, "choose a pizza size")
    stock(size.m("sku").s("stock_status"), size.s("name"))
    val sizeId = size.s("size_id")
    val mods = pizzaGroups(dish, 2, "extra_option")
    val needing = ArrayList<J>()
    val options = ArrayList<J>()
    var unit = size.m("sku").l("sale_price")
    val chosenMods = item.list("extra_needing_list") + item.list("extra_option_list")
    for (g in mods) if (g.m("choose_limit").i("min_choose") > 0 && chosenMods.none { it.s("id") == g.s("id") })
        throw LineFail(false, "${g.s("name")} must be chosen")
    unit += extras(mods.filter { it.s("type") == "needing" }, item.list("extra_needing_list"), 0, sizeId, needing)
    unit += extras(mods.filter { it.s("type") != "needing" }, item.list("extra_option_list"), 0, sizeId, options)

    val rule = dish.m("template_pricing_rule")
    val portionType = rule.i("portion_type")
    val mode = rule.i("portion_pricing_mode")
    val whole = when (portionType) {
        1 -> setOf("left", "right")
        2 -> setOf("top_left", "top_right", "bottom_left", "bottom_right")
        else -> setOf("whole")
    }
    val toppingGroups = pizzaGroups(dish, 3, "topping")
    class Entry(val unitKey: String, val portion: String, val price: Long)
    val entries = ArrayList<Entry>()
    val toppingView = ArrayList<J>()
    for (t in item.list("topping_list")) {
        val g = toppingGroups.firstOrNull { it.s("id") == t.s("id") } ?: throw LineFail(false, "unknown topping ${t.s("id")}")
        val picks = t.list("value_id_quantity").ifEmpty { t.strs("value_ids").map { mapOf("id" to it) } }
        val values = ArrayList<J>()
        for ((key, ps) in picks.groupBy { it.s("id") + "/" + it.s("level_id") }) {
            val v = g.list("values").firstOrNull { it.s("id") == ps[0].s("id") } ?: throw LineFail(false, "unknown topping value ${ps[0].s("id")}")
            stock(v.s("stock_status"), v.s("name"))
            val levels = rule.list("topping_quantity_options")
            val level = (levels.firstOrNull { it.s("id") == ps[0].s("level_id") } ?: levels.firstOrNull { it.b("is_default") })
            val base = BigDecimal(sizePrice(v, sizeId)).multiply(BigDecimal(level?.get("multiplier")?.str()?.ifEmpty { "1" } ?: "1"))
            val portions = ps.map { it.s("portion").ifEmpty { "whole" } }.flatMap { p -> if (p == "whole") whole else listOf(p) }.toSet()
            val each = if (mode != 2 && portions.containsAll(whole)) listOf("whole" to BigDecimal.ONE) else portions.map { p ->
                val idx = when { portionType == 1 && p == "left" -> 1; portionType == 1 && p == "right" -> 2; portionType == 2 -> 4; else -> -1 }
                p to (rule.list("portion_multipliers").firstOrNull { it.i("portion") == idx && it.i("portion_type") == portionType }
                    ?.get("multiplier")?.str()?.let(::BigDecimal) ?: BigDecimal.ONE)
            }
            each.forEach { (p, mult) -> entries += Entry(key, p, base.multiply(mult).setScale(0, RoundingMode.HALF_UP).toLong()) }
            values += mapOf("id" to v.s("id"), "name" to v.s("name"), "quantity" to 1, "level_name" to level?.s("name"),
                "portion" to portions.joinToString(","), "sale_price" to sizePrice(v, sizeId))
        }
        toppingView += mapOf("id" to g.s("id"), "name" to g.s("name"), "values" to values)
    }
    val unitCount = entries.map { it.unitKey }.distinct().size
    if (size.i("max_topping_capacity") in 1 until unitCount) throw LineFail(false, "too many toppings for ${size.s("name")}")
    val units = entries.groupBy { it.unitKey }.mapValues { (_, es) -> if (mode == 2) es.maxOf { it.price } else es.sumOf { it.price } }
    val free = if (rule.b("enable_free_toppings")) units.entries
        .sortedBy { if (rule.i("free_toppings_apply_mode") == 2) -it.value else it.value }
        .take(rule.i("free_toppings_count")).map { it.key }.toSet() else emptySet()
    val paid = entries.filter { it.unitKey !in free }
    unit += if (mode == 2) paid.groupBy { it.portion }.values.maxOfOrNull { es -> es.sumOf { it.price } } ?: 0L else paid.sumOf { it.price }
    return Priced(dish, size.m("sku").s("id"), size.s("name"), unit, needing, options + toppingView, emptyList())
}
