/*
 * Holds a combo's nested pizza choices (size, modifiers grouped by key, and toppings) and derives
 * two things from them. copyDeep builds a copy whose modifier and topping lists hold newly copied
 * values. pizzaFingerprint reduces the choices to an order-independent string key, so two states
 * that pick the same items produce the same key.
 */
package com.fensaren.phone_common.order.model

import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem

data class ComboNestedPizzaState(
    val pizzaSizeItem: PizzaSizeGroupItem? = null,
    val selectedPizzaModifiers: Map<String, List<ExtraValue>>? = null,
    val selectedPizzaToppings: List<SelectedTopping> = emptyList()
) {
    /** Copies the modifiers, toppings and their counts into new objects. */
    fun copyDeep(): ComboNestedPizzaState {
        // Each copied ExtraValue has its count set to the source's current count after copy().
        val modifiersDeep = selectedPizzaModifiers?.mapValues { (_, exts) ->
            exts.map { ev ->
                ev.copy().also { it.count.value = ev.count.value }
            }
        }
        val toppingsDeep = selectedPizzaToppings.map { st ->
            st.copy(
                portions = st.portions.toList(),
                extraValue = st.extraValue?.copy()?.also {
                    // Falls back to a count of 1 when the source's count is null.
                    it.count.value = st.extraValue?.count?.value ?: 1
                }
            )
        }
        return ComboNestedPizzaState(
            pizzaSizeItem = pizzaSizeItem,
            selectedPizzaModifiers = modifiersDeep,
            selectedPizzaToppings = toppingsDeep
        )
    }

    /** `true` when there is no nested pizza configuration. */
    fun isEffectivelyEmpty(): Boolean =
        pizzaSizeItem == null &&
            (selectedPizzaModifiers.orEmpty().values.all { exts -> exts.none { it.count.value > 0 } }) &&
            selectedPizzaToppings.all { it.quantity <= 0 }

    /**
     * Key built from the size and the active modifiers and toppings.
     * Empty when [isEffectivelyEmpty] is `true`.
     */
    fun pizzaFingerprint(): String {
        // Every empty configuration maps to the same empty key.
        if (isEffectivelyEmpty()) return ""
        // A null size leaves the first segment blank, as in "|...|...".
        val sizeId = pizzaSizeItem?.size_id.orEmpty()
        // Sorting options by id and entries by text makes the key ignore insertion order. For
        // example, "crust" with b×1 and a×2 becomes "crust:ax2,bx1".
        val modParts = (selectedPizzaModifiers ?: emptyMap()).entries
            .mapNotNull { (key, exts) ->
                val options = exts.filter { it.count.value > 0 }
                    .sortedBy { it.id }
                    .joinToString(",") { "${it.id}x${it.count.value}" }
                    .takeIf { it.isNotEmpty() }
                // A key whose options all have a count of 0 is dropped entirely.
                options?.let { "$key:$it" }
            }
            .sorted()
            .joinToString(";")
        // Toppings with a quantity of 0 or less are left out. For example, t1 with quantity 2 and
        // portions [2,1] becomes "t1x2:1,2".
        val toppingParts = selectedPizzaToppings
            .filter { it.quantity > 0 }
            .sortedBy { it.toppingId }
            .joinToString(";") { topping ->
                val portions = topping.portions
                    .sortedBy { it.value }
                    .joinToString(",") { it.value.toString() }
                "${topping.toppingId}x${topping.quantity}:$portions"
            }

        // For example, size s1 gives "s1|crust:ax2,bx1|t1x2:1,2".
        return "$sizeId|$modParts|$toppingParts"
    }
}
