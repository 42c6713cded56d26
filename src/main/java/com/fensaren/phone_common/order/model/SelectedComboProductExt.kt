/*
 * Turns a combo step's selections into a cart label and a fingerprint string, and copies nested
 * pizza state into the selection fields. The fingerprint joins the product id, add-ons, size,
 * modifiers and toppings. Each picked value is written as its index in the product's own value
 * list plus its quantity. Parts are sorted, so the same choices give the same string whatever the
 * map or list order. Modifier and topping definitions are found by scanning pizza_builder_steps by
 * group_type.
 */
package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem

/**
 * Cart line label for a combo step.
 * Pizza products use the size and pizza modifier text; others list the selected add-on values.
 */
fun SelectedComboProduct.getCartExtrasShowText(): String {
    return if (product.product_type == 3) {
        buildPizzaModifierShowText(
            pizzaSizeItem?.name,
            pizzaSizeItem?.size_id,
            product.pizza_builder_steps,
            selectedPizzaModifiers,
            false
        )
    } else {
        val texts = mutableListOf<String>()
        product.modifier_add_ons_list?.forEach { extra ->
            val values = selectedNeeds?.get(extra.id) ?: selectedOptions?.get(extra.id) ?: emptyList()
            values.filter { it.count.value > 0 }.forEach { v ->
                val count = if (v.count.value > 1) " ×${v.count.value}" else ""
                texts.add("${v.name}$count")
            }
        }
        // Gives an empty string when no add-on has a positive count.
        texts.joinToString("   /   ")
    }
}

/** Copies a topping with its own portions list and a detached extra value. */
private fun SelectedTopping.copyDeep(): SelectedTopping {
    // Writes the original count onto the copied value, or 1 when the original has none.
    val copiedExtra = extraValue?.copy()?.apply { count.value = extraValue?.count?.value ?: 1 }
    return copy(
        portions = portions.toList(),
        extraValue = copiedExtra
    )
}

/**
 * Toppings get fresh portion lists through copyDeep. The size item and modifier map are returned
 * as the same references.
 */
fun ComboNestedPizzaState.toSelectedPizzaFields(): Triple<PizzaSizeGroupItem?, Map<String, List<ExtraValue>>?, List<SelectedTopping>> {
    val toppings = selectedPizzaToppings.map { it.copyDeep() }
    return Triple(pizzaSizeItem, selectedPizzaModifiers, toppings)
}

/**
 * Fingerprint of the selections made for a combo product:
 * add-ons, pizza size, pizza modifiers and pizza toppings.
 */
fun SelectedComboProduct.selectionFingerprint(): String {
    val order = product.modifier_add_ons_list?.map { it.id } ?: emptyList()
    val optStr = buildString {
        // Unlike the cart label, selectedOptions overrides selectedNeeds here when both hold the
        // same key.
        val merged = (selectedNeeds ?: emptyMap()) + (selectedOptions ?: emptyMap())
        merged.mapNotNull { (addonId, vals) ->
            val extra = product.modifier_add_ons_list?.find { it.id == addonId }
            val part = fingerprintIndexQuantities(extra, vals)
            if (part == null) null else "$addonId:$part"
        }.sortedBy { id ->
            val ix = order.indexOf(id.substringBefore(':'))
            if (ix == -1) Int.MAX_VALUE else ix
        }.forEach { append("$it;") }
    }
    val sizeId = pizzaSizeItem?.size_id ?: ""
    val modStr = (selectedPizzaModifiers ?: emptyMap())
        .mapNotNull { (mid, vals) ->
            val part = fingerprintIndexQuantities(product.pizzaModifierExtra(mid), vals)
            part?.let { "$mid:$it" }
        }
        .sorted()
        .joinToString(";")
    val topStr = selectedPizzaToppings
        .filter { it.quantity > 0 }
        .flatMap { t ->
            val topExtra = product.pizzaToppingExtra(t.toppingId)
            // A topping whose value is not in its definition's values, or has no definition, drops
            // out of the fingerprint.
            val ix = topExtra?.values?.indexOfFirst { it.id == t.extraValue?.id } ?: -1
            if (ix < 0) {
                emptyList()
            } else {
                // Emits one entry per portion. Index 1, quantity 2, null level and portion value 3
                // give "1-2--3".
                t.portions.map { p ->
                    (t.toppingId + "_" + p.value) to
                            "$ix-${t.quantity}-${t.levelId ?: ""}-${p.value}"
                }
            }
        }
        .sortedBy { it.first }
        .joinToString(";") { it.second }
    return "${product.id}|$optStr|$sizeId|$modStr|$topStr"
}

/**
 * Keeps positive counts, maps them to value indexes and drops unknown ids. Index 2 with count 1
 * and index 0 with count 3 give "0-3,2-1". Returns null when nothing remains, so callers omit that
 * add-on.
 */
private fun fingerprintIndexQuantities(
    extra: ExtraModel?,
    vals: List<ExtraValue>
): String? {
    return vals.filter { it.count.value > 0 }
        .mapNotNull { ev ->
            val ix = extra?.values?.indexOfFirst { it.id == ev.id } ?: -1
            if (ix < 0) null else ix to ev.count.value
        }
        .sortedBy { it.first }
        .joinToString(",") { "${it.first}-${it.second}" }
        .takeIf { it.isNotEmpty() }
}

/**
 * Finds the first group_type 2 item whose extra_option id matches, or returns null.
 */
private fun DishComboProductModel.pizzaModifierExtra(modifierAddonId: String?): ExtraModel? {
    return pizza_builder_steps.orEmpty().asSequence()
        .flatMap { it.items.orEmpty().asSequence() }
        .filter { it.group_type == 2 }
        .find { it.extra_option?.id == modifierAddonId }
        ?.extra_option
}

/**
 * Finds the first group_type 3 item whose topping id matches, or returns null.
 */
private fun DishComboProductModel.pizzaToppingExtra(toppingId: String?): ExtraModel? {
    return pizza_builder_steps.orEmpty().asSequence()
        .flatMap { it.items.orEmpty().asSequence() }
        .filter { it.group_type == 3 }
        .find { it.topping?.id == toppingId }
        ?.topping
}
