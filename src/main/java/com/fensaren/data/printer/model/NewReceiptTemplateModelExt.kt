/*
 * Turns one receipt's print data into the list of maps that are actually printed, and gives
 * columns their font, scale and alignment values. getPrintDatas keeps only the dishes a kitchen
 * setting covers. It forward-fills missing seat numbers, then blanks repeats. It splits per
 * spu_id, per unit of quantity, or not at all, following divide_receipt_type. Both seat passes
 * write into dish maps shared with the caller's printData. They run only when a kitchen setting
 * exists and its is_print_all is false.
 */
@file:JvmName("NewReceiptTemplateModelExtKt")

package com.fensaren.data.printer.model

import com.fensaren.export_db.entity.KitchenSetting

/**
 * Returns an empty list when dishes_items is missing, is not a list, or is filtered down to
 * nothing. Each returned map is a shallow copy of printData with only dishes_items replaced.
 */
fun TemplateSettingModel.getPrintDatas(
    printData: Map<String, Any>,
    kitchenSetting: KitchenSetting?,
    isDelivery: Boolean = false,
    isThirdDelivery: Boolean = false,
): List<Map<String, Any>> {
    // 过滤出数组中 main，spu_id 等于打印设置内的 spu_id 或者分类id
    val dishes =
        (printData["dishes_items"] as? List<Map<String, Any?>>)?.let {
            if (it.isNotEmpty() && kitchenSetting != null && !kitchenSetting.print_product_setting.is_print_all) {
                var items = it
                // 座位号为空的菜品沿用上一个菜品的座位号
                if (items.size > 1) {
                    if (items !is MutableList) {
                        items = items.toMutableList()
                    }
                    var pre: String? = null // 上一个有值（或第一个）座位号
                    items.forEachIndexed { index, dish ->
                        val main = (dish["main"] as? MutableMap<String?, Any?>)
                        if (main != null) {
                            val cur =
                                main["seat_number_fmt"] as? String
                            // Index 0, a non-empty seat, or no seat seen yet sets pre; otherwise
                            // the earlier seat is written in, so A1, null, "", B2, null become A1,
                            // A1, A1, B2, B2.
                            if (index == 0 || !cur.isNullOrEmpty() || pre == null) {
                                pre = cur
                            } else {
                                main["seat_number_fmt"] = pre
                            }
                        }
                    }
                }
                // Keeps a dish whose spu_id is in spu_scope_values or whose category ids overlap
                // category_scope_values; a missing category_id_list counts as no category match.
                items.filter { dish ->
                    val main = (dish["main"] as? MutableMap<String, Any?>)
                    val category_list = main?.get("category_id_list") as? List<*>
                    val spuIdFlag =
                        kitchenSetting.print_product_setting.spu_scope_values.contains(
                            main?.get("spu_id") as? String
                        )
                    val categoryIdFlag = category_list?.let { category_list1 ->
                        kitchenSetting
                            .print_product_setting.category_scope_values.intersect(
                                category_list1.toSet()
                            )
                            .isNotEmpty()
                    } ?: false
                    return@filter spuIdFlag || categoryIdFlag
                }
            } else {
                it
            }
        } ?: listOf()
    if (dishes.isEmpty()) {
        return listOf()
    }
    // 与上一个座位号相同的座位号置空，只保留第一个
    val seatDedupedDishes = if (dishes.isNotEmpty() && kitchenSetting != null && !kitchenSetting.print_product_setting.is_print_all) {
        val result = if (dishes is MutableList) dishes else dishes.toMutableList()
        var pre: String? = null // 上一个有值（或第一个）座位号
        result.forEachIndexed { index, map ->
            val main = map["main"] as? MutableMap<String?, Any?> ?: return@forEachIndexed
            val cur = main["seat_number_fmt"] as? String ?: return@forEachIndexed
            when {
                index == 0 -> pre = cur
                cur != pre -> pre = cur
                else -> main["seat_number_fmt"] = ""
            }
        }
        result
    } else {
        dishes
    }
    val divideReceiptType = this.divide_receipt_type
    return when (divideReceiptType) {
        divide_receipt_type_by_dishes -> {
            // Dishes sharing a spu_id go on one receipt, and dishes with no spu_id share the null
            // key. Groups follow the order in which each key first appears.
            val groupedByDishes = seatDedupedDishes.groupBy { dish ->
                // 按spu_id 拆分
                (dish["main"] as? Map<String, Any?>)?.get("spu_id") as? String
            }
            groupedByDishes.mapNotNull { (_, groupedDishes) ->
                val map = printData.toMutableMap()
                map.remove("dishes_items")
                map["dishes_items"] = groupedDishes
                return@mapNotNull map
            }
        }

        divide_receipt_type_by_number -> {
            // 按菜品数量拆分，每份数量为 1
            val result = mutableListOf<Map<String, Any>>()
            for (dish in seatDedupedDishes) {
                val main =
                    (dish["main"] as? Map<String, Any?>)
                val extraNeedingList =
                    (dish["extra_needing_list"] as? List<MutableMap<String, Any?>>)
                val quantity =
                    main?.get("quantity") as? String
                if (quantity != null && main != null) {
                    // Quantity "3" yields three receipts, each holding one dish with quantity "1".
                    // A non-integer string such as "2.5" skips the dish, and zero or negative
                    // counts make no copies.
                    val count = quantity.toIntOrNull() ?: continue
                    repeat(count) {
                        val map = printData.toMutableMap() // 每次复制基础数据
                        // The dish, its main map and each extra_needing_list entry are copied per
                        // receipt, so one receipt's copy can change without touching the others.
                        // Deeper values stay shared.
                        val mutableMap = HashMap(dish)
                        mutableMap.remove("main")

                        val copiedMain = main.toMutableMap()
                        copiedMain["quantity"] = "1"

                        mutableMap["main"] = copiedMain

                        // 重新复制 extra_needing_list，防止引用共享
                        val copiedExtraList = extraNeedingList?.map { it.toMutableMap() }
                        mutableMap["extra_needing_list"] =
                            copiedExtraList

                        map.remove("dishes_items")
                        map["dishes_items"] = listOf(mutableMap)

                        result.add(map)
                    }
                }
            }
            result
        }

        else -> {
            // no_divide, unavailable and any other divide_receipt_type give one receipt with all
            // remaining dishes.
            val map = printData.toMutableMap()
            map.remove("dishes_items")
            map["dishes_items"] = seatDedupedDishes
            return listOf(map)
        }
    }
}

/**
 * Text sizes for bitmapPrintTextSize, keyed by the same size names the scale helpers match.
 */
val fontSizeMap = mapOf(
    "sm" to 22f,
    "md" to 26f,
    "lg" to 30f,
    "xl" to 36f,
    "2xl" to 46f
)

fun PrintColumnModel.printBold(): Boolean {
    return this.font?.is_bold == true // 默认为 false
}

// 打印机真实的文字放大比例
fun PrintColumnModel.printScaleWidth(): Int {
    // Only 2xl scales width to 1; every other size, null included, gives 0.
    return when (this.font?.size) {
        "sm", "md", null -> 0
        "lg", "xl" -> 0
        "2xl" -> 1
        else -> 0
    }
}

fun PrintColumnModel.printScaleHeight(): Int {
    // lg, xl and 2xl scale height to 1; a null size reaches the else branch and gives 0.
    return when (this.font?.size) {
        "sm", "md", "null" -> 0
        "lg", "xl" -> 1
        "2xl" -> 1
        else -> 0
    }
}

/**
 * True only for 2xl, the one size where both scales are 1.
 */
fun PrintColumnModel.printMaxScale(): Boolean {
    return printScaleWidth() == 1 && printScaleHeight() == 1
}

fun PrintColumnModel.bitmapPrintTextSize(): Float {
    return fontSizeMap[this.font?.size] ?: 24f // 默认为24f
}

/**
 * The value is returned unchanged, with no check against the print_column_alignment_ constants.
 */
fun PrintColumnModel.printAlignment(): String {
    // 有效的数据为 left center right
    return this.alignment
}

fun PrintColumnModel.printContent(): String {
    return this.content
}
