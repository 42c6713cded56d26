/*
 * Manages what a customer picks in a combo dish: which products in each group, how many of each,
 * and which add-on extras go with each entry. All state lives in the view model in two layers. The
 * committed layer is selectedQuantities and selectedExtras; the editor layer is editingQuantities,
 * editingExtras, editingProduct, editingGroupId and editingIndex. openProductEditor copies
 * committed state into the editor, the quantity and extra methods change the editor copy, and
 * confirmSelection writes it back and merges duplicate entries. totalPrice, findFirstInvalidGroup
 * and buildSelectedProducts read only the committed layer.
 */
package app.pricing

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.common.StringResources
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import dish.extensions.availableAddOns
import dish.extensions.canSatisfyChooseLimits
import dish.extensions.extraValuePrice
import dish.extensions.getPriceDiff
import dish.extensions.isSelectionCountValid
import com.blankj.utilcode.util.ToastUtils
import ext.orFalse

/**
 * Keeps no state of its own; every method reads or writes the shared view model. Keys are strings:
 * "group_product" for a product's quantity list, and "group_product_index" for the extras of one
 * entry in that list.
 */
class ComboSelector(
    private val viewModel: PlaceOrderViewModel
) {
    /**
     * Resets the committed selection for a newly shown dish. Only products whose stock_status is
     * "in_stock" get default quantities and extras; every other product starts unselected.
     */
    fun initFromDish(dish: DishesModel) {
        viewModel.selectedExtras.clear()
        viewModel.selectedQuantities.clear()
        dish.combo_group_list?.forEach { group ->
            val products = group.products.orEmpty().filter { it.stock_status == "in_stock" }
            products.forEach { product ->
                initProductDefaults(group, product)
            }
        }
    }

    /**
     * Creates the editor quantity list only if none exists yet. It starts as one entry holding the
     * product's own quantity, so an existing editor list is never overwritten.
     */
    fun initSelectedList() {
        val product = viewModel.editingProduct.value ?: return
        if (viewModel.editingQuantities == null) {
            val defaultQty = product.quantity
            viewModel.editingQuantities = mutableStateListOf(defaultQty)
        }
    }

    /**
     * Quick add with no editor, also used by openProductEditor when the product has no add-ons. In
     * a group_type 0 group, the product gets one entry of its full quantity with empty extras,
     * replacing any earlier list. In other groups, an entry of 1 is appended only when
     * canSelectRepeat allows it.
     */
    fun addProductToGroup(groupId: String, product: DishComboProductModel) {
        val dish = viewModel.dishState.value ?: return
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return
        val productKey = groupProductKey(groupId, product)
        if (group.group_type == 0) {
            viewModel.selectedQuantities[productKey] = mutableStateListOf(product.quantity)
            viewModel.selectedExtras[buildSelectionKey(groupId, product, 0)] = emptyMap()
        } else if (canSelectRepeat(groupId, product)) {
            val list = viewModel.selectedQuantities.getOrPut(productKey) { mutableStateListOf() }
            val index = list.size
            list.add(1)
            viewModel.selectedExtras[buildSelectionKey(groupId, product, index)] = emptyMap()
            // The new entry has empty extras, so rebalancing merges it into any earlier entry
            // whose extras are empty or null. For example, [1] becomes [1, 1] and then [2].
            rebalanceQuantities(groupId, product)
        }
    }

    /**
     * Selects or deselects one extra value in the given per-entry map. Selecting adds a copy of
     * the value with count 1. Deselecting removes it and drops the add-on's key once its list is
     * empty, so empty lists never stay in the map.
     */
    fun toggleExtra(
        extra: ExtraModel,
        extraValue: ExtraValue,
        selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>
    ) {
        // Values that are delisted or out of stock today cannot be toggled in either direction.
        if (extraValue.stock_status == "delisted" || extraValue.stock_status == "out_of_stock_today") return
        val selected = selectedExtras[extra.id]
        val isSelected = selected?.firstOrNull { it.id == extraValue.id } != null
        val multiSelection = extra.enable_single_item_multi_selection.orFalse()
        if (selected == null) {
            val list = mutableStateListOf<ExtraValue>()
            list.add(extraValue.copy().apply { count.value = 1 })
            selectedExtras[extra.id] = list
            return
        }
        if (!isSelected) {
            // A single-choice extra replaces whatever was selected before
            if (extra.choose_limit.max_choose == 1) {
                if (multiSelection) {
                    selected.forEach { it.count.value = 1 }
                }
                selected.clear()
            }
            // The limit applies to the summed counts, not to the number of distinct values. With
            // max_choose 3, counts [2] total 2, so a value is added; counts [2, 1] total 3, so the
            // toast is shown instead.
            val total = selected.sumOf { it.count.value }
            if (extra.choose_limit.max_choose > total) {
                selected.add(extraValue.copy().apply { count.value = 1 })
                return
            }
            ToastUtils.showShort(StringResources.getString(R.string.pizza_maximum_selections_tips))
            return
        }
        // When multi-selection is on, the value's count is reset to 1 before it leaves the list.
        if (multiSelection) {
            selected.firstOrNull { it.id == extraValue.id }?.count?.value = 1
        }
        selected.removeAll { it.id == extraValue.id }
        if (selected.isEmpty()) {
            selectedExtras.remove(extra.id)
        }
    }

    /**
     * Adds a new editor entry of 1 for this product, gives it the product's default extras, and
     * makes it the current index. The editor list must already exist.
     */
    fun increaseQuantity(groupId: String, product: DishComboProductModel) {
        val dish = viewModel.dishState.value ?: return
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return
        val list = viewModel.editingQuantities ?: return
        val canAdd = if (group.group_type == 0) hasExtraQuantity(groupId, product) else canAddMore(groupId, product)
        if (!canAdd) return
        // In a group_type 0 group the total stays at product.quantity, so one unit is taken from
        // the first entry above 1. For example, quantity 3 with [3] becomes [2] and then [2, 1]. A
        // quantity of 1 or less, or no entry above 1, adds nothing.
        if (group.group_type == 0) {
            if (product.quantity <= 1) return
            val sourceIndex = list.indexOfFirst { it > 1 }
            if (sourceIndex < 0) return
            list[sourceIndex] = list[sourceIndex] - 1
        }
        val newIndex = list.size
        list.add(1)
        val defaults = defaultExtras(product)
        viewModel.editingExtras[buildSelectionKey(groupId, product, newIndex)] = toSnapshotExtras(defaults)
        viewModel.editingIndex = newIndex
    }

    /**
     * Works on the committed list, not the editor, and does nothing for group_type 0 groups. It
     * shrinks the last entry by one. An entry at 1 is removed together with its extras, and the
     * product key is dropped once the list is empty.
     */
    fun decreaseQuantity(groupId: String, product: DishComboProductModel) {
        val dish = viewModel.dishState.value ?: return
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return
        if (group.group_type == 0) return
        val productKey = groupProductKey(groupId, product)
        val list = viewModel.selectedQuantities[productKey] ?: return
        if (list.isEmpty()) return
        val lastIndex = list.size - 1
        val lastValue = list[lastIndex]
        if (lastValue > 1) {
            list[lastIndex] = lastValue - 1
        } else {
            list.removeAt(lastIndex)
            viewModel.selectedExtras.remove(buildSelectionKey(groupId, product, lastIndex))
            if (list.isEmpty()) {
                viewModel.selectedQuantities.remove(productKey)
            } else {
                rebalanceQuantities(groupId, product)
            }
        }
    }

    /**
     * Changes the editor entry at index by delta. It returns false only when a non-zero group
     * would go over its repeat limit; every other rejected or ignored case returns true, so the
     * result means "no limit hit" rather than "changed".
     */
    fun changeQuantity(groupId: String, product: DishComboProductModel, index: Int, delta: Int): Boolean {
        val dish = viewModel.dishState.value ?: return true
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return true
        val list = viewModel.editingQuantities ?: return true
        val current = list.getOrNull(index) ?: return true
        val next = current + delta
        if (next < 0) return true
        val diff = next - current
        if (diff == 0) return true
        // In groups other than type 0, an entry may not go below 1. The limit is 1 without repeat
        // selection. With repeat selection, the limit is max_select_count minus what other
        // products in the group have committed. Example: max 5, others use 2, limit 3; for [1, 1],
        // +1 at index 0 gives 2 - 1 + 2 = 3, which is allowed.
        if (group.group_type != 0) {
            if (next < 1) return true
            if (diff > 0) {
                val maxRepeat = if (group.allow_repeat_select == true) {
                    val maxSelect = group.max_select_count ?: return true
                    val prefix = "${groupId}_"
                    val currentKey = groupProductKey(groupId, product)
                    val used = viewModel.selectedQuantities.entries.filter { it.key.startsWith(prefix) && it.key != currentKey }.sumOf { it.value.sum() }
                    maxSelect - used
                } else {
                    1
                }
                val currentTotal = list.sum()
                if (currentTotal - current + next > maxRepeat) return false
            }
            list[index] = next
            return true
        }
        // In a group_type 0 group the entries always add up to product.quantity, so any change is
        // balanced by the other entries.
        if (next > product.quantity) return true
        if (diff > 0) {
            // Take the added amount from the other entries
            var remaining = diff
            for (i in list.indices) {
                if (i == index || remaining <= 0) continue
                val take = minOf(remaining, list[i])
                list[i] = list[i] - take
                remaining -= take
            }
            if (remaining > 0) return true
            list[index] = next
        } else {
            // Give the removed amount to the first other non-empty entry
            val needed = -diff
            val sourceIndex = list.indices.firstOrNull { it != index && list[it] > 0 } ?: -1
            if (sourceIndex < 0) return true
            list[index] = next
            list[sourceIndex] = list[sourceIndex] + needed
        }
        return true
    }

    /**
     * Removes the editor entry at index. When it is the only entry, the product's committed
     * quantities and extras are also deleted and the editor is closed; only that case returns
     * true.
     */
    fun removeComboItem(groupId: String, product: DishComboProductModel, index: Int): Boolean {
        val list = viewModel.editingQuantities ?: return false
        if (list.isEmpty()) return false
        if (list.size == 1) {
            val productKey = groupProductKey(groupId, product)
            val prefix = "${groupId}_${product.id}_"
            viewModel.selectedQuantities.remove(productKey)
            viewModel.selectedExtras.keys.filter { it.startsWith(prefix) }.forEach { key ->
                viewModel.selectedExtras.remove(key)
            }
            viewModel.editingProduct.value = null
            viewModel.editingGroupId = null
            viewModel.editingIndex = 0
            viewModel.editingQuantities = null
            viewModel.editingExtras.clear()
            return true
        }
        // Extras are re-keyed after the removal so that key indices keep matching the positions in
        // the shortened quantity list.
        list.removeAt(index)
        viewModel.editingExtras.remove(buildSelectionKey(groupId, product, index))
        val prefix = "${groupId}_${product.id}_"
        val updates = viewModel.editingExtras.filterKeys { it.startsWith(prefix) }
        // Any key whose last segment is not a number maps to -1, so the "> index" filter leaves it
        // alone. Sorting the keys in ascending order moves each one into the slot its lower
        // neighbour has just freed.
        val indexMap = updates.mapKeys { (key, _) -> key.substringAfterLast("_").toIntOrNull() ?: -1 }
        // Shift the following entries down by one
        indexMap.filterKeys { it > index }.toSortedMap().forEach { (oldIndex, value) ->
            viewModel.editingExtras.remove(buildSelectionKey(groupId, product, oldIndex))
            viewModel.editingExtras[buildSelectionKey(groupId, product, oldIndex - 1)] = value
        }
        viewModel.editingIndex = 0
        return false
    }

    /**
     * Opens the editor for one entry of a product. A product with no available add-ons is added
     * straight away instead. The editor gets copies of the committed quantities and extras made by
     * toSnapshotExtras, so edits stay apart from the committed selection until confirmSelection.
     */
    fun openProductEditor(group: DishComboModel, product: DishComboProductModel, index: Int) {
        if (availableAddOns(product).isEmpty()) {
            addProductToGroup(group.id, product)
            return
        }
        val isOneType = group.group_type == 0
        val productKey = groupProductKey(group.id, product)
        val prefix = "${group.id}_${product.id}_"
        val targetKey = buildSelectionKey(group.id, product, index)
        val existing = viewModel.selectedQuantities[productKey]
        // A product with no committed list starts with one entry: product.quantity for group_type
        // 0, otherwise 1.
        viewModel.editingQuantities = if (existing != null) mutableStateListOf<Int>().apply { addAll(existing) } else mutableStateListOf(if (isOneType) product.quantity else 1)
        viewModel.editingExtras.clear()
        if (existing == null) {
            // An unselected product starts from its add-on defaults at index 0.
            val defaults = defaultExtras(product)
            if (defaults.isNotEmpty()) {
                viewModel.editingExtras[buildSelectionKey(group.id, product, 0)] = toSnapshotExtras(defaults)
            }
        } else {
            viewModel.selectedExtras.forEach { (key, value) ->
                if (key.startsWith(prefix)) {
                    viewModel.editingExtras[key] = toSnapshotExtras(value)
                }
            }
        }
        // Makes sure the entry being edited always has a map, even if empty, so the UI has
        // something to bind to.
        if (!viewModel.editingExtras.containsKey(targetKey)) {
            viewModel.editingExtras[targetKey] = mutableStateMapOf()
        }
        viewModel.editingProduct.value = product
        viewModel.editingGroupId = group.id
        viewModel.editingIndex = index
    }

    /**
     * With ok true and an open editor, the editor extras replace the committed ones under the same
     * keys, and the quantity list is copied back and then merged by rebalanceQuantities. Committed
     * keys that are missing from the editor are left as they are. The editor state is cleared in
     * every case, so ok false simply discards the edit.
     */
    fun confirmSelection(ok: Boolean) {
        val product = viewModel.editingProduct.value
        val editingGroupId = viewModel.editingGroupId
        if (ok && product != null && editingGroupId != null) {
            viewModel.editingExtras.forEach { (key, value) ->
                viewModel.selectedExtras[key] = copySelectedExtras(value)
            }
            val productKey = groupProductKey(editingGroupId, product)
            viewModel.editingQuantities?.let { editingList ->
                viewModel.selectedQuantities[productKey] = mutableStateListOf<Int>().apply { addAll(editingList) }
            }
            rebalanceQuantities(editingGroupId, product)
        }
        viewModel.editingProduct.value = null
        viewModel.editingGroupId = null
        viewModel.editingIndex = 0
        viewModel.editingQuantities = null
        viewModel.editingExtras.clear()
    }

    fun setCurrentIndex(index: Int) {
        viewModel.editingIndex = index
    }

    /**
     * Returns a fresh empty map when the entry has no editor extras. That map is not stored, so
     * writes to it are lost.
     */
    fun getSelectedExtrasAt(groupId: String, product: DishComboProductModel, index: Int): SnapshotStateMap<String, SnapshotStateList<ExtraValue>> {
        val key = buildSelectionKey(groupId, product, index)
        return viewModel.editingExtras[key] ?: mutableStateMapOf()
    }

    fun groupProductKey(groupId: String, product: DishComboProductModel): String {
        return "${groupId}_${product.id}"
    }

    /**
     * Builds a text such as "A x2 / B" for one entry, ordered by the product's add-on list, with "
     * xN" shown only for counts above 1. An empty groupId falls back to the first key, editor keys
     * before committed keys, whose text contains "_productId_". Editor extras take precedence over
     * committed extras for the same key. Anything not found gives "".
     */
    fun getSelectionSummary(product: DishComboProductModel, groupId: String, index: Int): String {
        val key = if (groupId.isNotEmpty()) {
            buildSelectionKey(groupId, product, index)
        } else {
            viewModel.editingExtras.keys.plus(viewModel.selectedExtras.keys)
                .firstOrNull { it.contains("_${product.id}_") }
                ?: return ""
        }
        val selected = viewModel.editingExtras[key]
            ?.mapValues { (_, values) -> values.toList() }
            ?: viewModel.selectedExtras[key]
            ?: return ""
        val addOns = availableAddOns(product) ?: return ""
        return addOns.mapNotNull { addOn ->
            selected[addOn.id]?.map {
                val qtyText = if (it.count.value > 1) " x${it.count.value}" else ""
                "${it.name}$qtyText"
            }
        }.flatten().joinToString(" / ")
    }

    /**
     * Starts from the combo's sale_price, or 0 without one. Each committed unit adds
     * product.extraValuePrice(). For products with add-ons, each entry also adds the getPriceDiff
     * of its "needing" extras times the entry quantity. Example: base 1000, unit price 200,
     * quantities [2, 1], entry 0 with one needing value at 50: 1000 + 400 + 100 + 200 = 1700.
     */
    fun totalPrice(): Long {
        val dish = viewModel.dishState.value ?: return 0L
        var total = dish.combo_price?.sale_price ?: 0L
        dish.combo_group_list.orEmpty().forEach { group ->
            group.products.orEmpty().forEach { product ->
                val quantities = getSelectedQuantities(group.id, product)
                val addOns = availableAddOns(product).orEmpty()
                if (!quantities.isNullOrEmpty()) {
                    if (addOns.isNotEmpty()) {
                        quantities.forEachIndexed { index, qty ->
                            total += product.extraValuePrice() * qty
                            val selected = viewModel.selectedExtras[buildSelectionKey(group.id, product, index)].orEmpty()
                            selected.forEach { (addOnId, values) ->
                                // Only "needing" extras add to the price
                                val addOn = addOns.find { it.id == addOnId && it.type == "needing" } ?: return@forEach
                                values.forEach { value ->
                                    total += value.getPriceDiff(0, addOn) * qty
                                }
                            }
                        }
                    } else {
                        total += product.extraValuePrice() * quantities.sum()
                    }
                }
            }
        }
        return total
    }

    /**
     * Treats null and empty maps as equal. Otherwise it compares add-on keys, list sizes, value
     * ids and counts, ignoring the order of values within a list.
     */
    fun isSameExtras(
        first: Map<String, List<ExtraValue>>?,
        second: Map<String, List<ExtraValue>>?
    ): Boolean {
        fun normalize(source: Map<String, List<ExtraValue>>?): Map<String, List<ExtraValue>>? {
            return if (source.isNullOrEmpty()) null else source
        }

        val left = normalize(first)
        val right = normalize(second)
        if (left == null && right == null) return true
        if (left == null || right == null) return false
        if (left.keys != right.keys) return false
        left.forEach { (addOnId, firstValues) ->
            val secondValues = right[addOnId] ?: return false
            if (firstValues.size != secondValues.size) return false
            val secondMap = secondValues.associateBy { it.id }
            firstValues.forEach { firstValue ->
                val secondValue = secondMap[firstValue.id] ?: return false
                if (firstValue.count.value != secondValue.count.value) return false
            }
        }
        return true
    }

    /**
     * Merges committed entries of one product whose extras match by isSameExtras, adding up their
     * quantities into the earlier entry, then rewrites keys 0..n-1 in order. Example: [1, 2, 1]
     * with extras A, B, A becomes [2, 2] with A, B. Nothing is rewritten if no pair merged.
     */
    fun rebalanceQuantities(groupId: String, product: DishComboProductModel) {
        val productKey = groupProductKey(groupId, product)
        val quantities = viewModel.selectedQuantities[productKey] ?: return
        if (quantities.size <= 1) return
        val extras = quantities.indices.map { index ->
            viewModel.selectedExtras[buildSelectionKey(groupId, product, index)]
        }.toMutableList()
        val qtyList = quantities.toMutableList()
        // Merge entries with identical extras, adding up their quantities
        var merged = true
        while (merged) {
            merged = false
            var i = 0
            while (i < extras.size && !merged) {
                var j = i + 1
                while (j < extras.size && !merged) {
                    if (isSameExtras(extras[i], extras[j])) {
                        qtyList[i] = qtyList[i] + qtyList[j]
                        extras.removeAt(j)
                        qtyList.removeAt(j)
                        merged = true
                    } else {
                        j++
                    }
                }
                if (!merged) i++
            }
        }
        if (extras.size == quantities.size) return
        // All old indexed keys are cleared first, so stale keys above the new size do not survive.
        // Null extras are simply not written back.
        for (index in quantities.indices) {
            viewModel.selectedExtras.remove(buildSelectionKey(groupId, product, index))
        }
        extras.forEachIndexed { index, map ->
            if (map != null) {
                viewModel.selectedExtras[buildSelectionKey(groupId, product, index)] = map
            }
        }
        viewModel.selectedQuantities[productKey] = mutableStateListOf<Int>().apply { addAll(qtyList) }
    }

    /**
     * Returns the index in comboGroups of the first group whose committed count fails
     * isSelectionCountValid, or null when every group passes.
     */
    fun findFirstInvalidGroup(comboGroups: List<DishComboModel>): Int? {
        comboGroups.forEachIndexed { index, group ->
            val selected = countSelected(group.id)
            if (!group.isSelectionCountValid(selected)) return index
        }
        return null
    }

    /**
     * Turns the committed selection into order lines. A product with add-ons gives one line per
     * entry with that entry's extras and quantity. A product without add-ons gives a single line
     * at index 0 carrying the summed quantity.
     */
    fun buildSelectedProducts(dish: DishesModel): List<SelectedComboProduct> {
        val selectedProducts = mutableListOf<SelectedComboProduct>()
        val comboGroups = dish.combo_group_list.orEmpty()
        comboGroups.forEach { group ->
            group.products.orEmpty().forEach { product ->
                val quantities = getSelectedQuantities(group.id, product)
                val addOns = availableAddOns(product).orEmpty()
                if (!quantities.isNullOrEmpty()) {
                    if (addOns.isNotEmpty()) {
                        quantities.forEachIndexed { index, quantity ->
                            val key = buildSelectionKey(group.id, product, index)
                            val extras = viewModel.selectedExtras[key]
                            selectedProducts.add(buildSelectedProduct(group.id, product, index, extras, quantity))
                        }
                    } else {
                        selectedProducts.add(
                            buildSelectedProduct(group.id, product, 0, null, quantities.sum())
                        )
                    }
                }
            }
        }
        return selectedProducts
    }

    /**
     * Per add-on, keeps the is_default values that are not delisted or out of stock today, each
     * copied with count 1; add-ons with no such value are left out of the map.
     */
    fun defaultExtras(product: DishComboProductModel): Map<String, List<ExtraValue>> {
        val addOns = availableAddOns(product).orEmpty()
        if (addOns.isEmpty()) return emptyMap()
        val result = mutableMapOf<String, List<ExtraValue>>()
        addOns.forEach { addOn ->
            val values = addOn.values?.filter {
                it.stock_status != "delisted" && it.stock_status != "out_of_stock_today"
            }.orEmpty()
            val defaults = values.filter { value ->
                value.is_default == true
            }
            if (defaults.isNotEmpty()) {
                result[addOn.id] = defaults.map { value -> value.copy().apply { count.value = 1 } }
            }
        }
        return result
    }

    /**
     * Turns the editor's snapshot map into plain lists of copied values for the committed layer.
     */
    fun copySelectedExtras(source: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>): Map<String, List<ExtraValue>> {
        val result = mutableMapOf<String, List<ExtraValue>>()
        source.forEach { (key, values) ->
            result[key] = values.map { value -> value.copy() }
        }
        return result
    }

    /**
     * Does the reverse of copySelectedExtras, building snapshot lists of copied values for the
     * editor.
     */
    fun toSnapshotExtras(source: Map<String, List<ExtraValue>>): SnapshotStateMap<String, SnapshotStateList<ExtraValue>> {
        val result = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>()
        source.forEach { (key, values) ->
            result[key] = mutableStateListOf<ExtraValue>().apply {
                addAll(values.map { value -> value.copy() })
            }
        }
        return result
    }

    /**
     * Options are added first and needs second, so for a shared add-on id the needs list wins. The
     * output has the same format and ordering as getSelectionSummary.
     */
    fun formatSelection(selectedProduct: SelectedComboProduct): String {
        val allExtras = mutableMapOf<String, List<ExtraValue>>()
        selectedProduct.selectedOptions?.let { allExtras.putAll(it) }
        selectedProduct.selectedNeeds?.let { allExtras.putAll(it) }
        if (allExtras.isNullOrEmpty()) return ""
        val addOns = availableAddOns(selectedProduct.product) ?: return ""
        return addOns.mapNotNull { addOn ->
            allExtras[addOn.id]?.map {
                val qtyText = if (it.count.value > 1) " x${it.count.value}" else ""
                "${it.name}$qtyText"
            }
        }.flatten().joinToString(" / ")
    }

    /**
     * Sets up one product's committed defaults. Only a group_type 0 product that passes
     * canSatisfyChooseLimits gets a quantity list of its full quantity. All of the product's
     * indexed extras keys are cleared, then entry 0 receives the same defaults that defaultExtras
     * computes, if there are any.
     */
    fun initProductDefaults(group: DishComboModel, product: DishComboProductModel) {
        val canSelect = product.canSatisfyChooseLimits()
        if (group.group_type == 0 && canSelect) {
            viewModel.selectedQuantities[groupProductKey(group.id, product)] = mutableStateListOf(product.quantity)
        }
        val prefix = "${group.id}_${product.id}_"
        val removeKeys = viewModel.selectedExtras.keys.filter { it.startsWith(prefix) }
        removeKeys.forEach { key -> viewModel.selectedExtras.remove(key) }
        val addOns = availableAddOns(product)
        if (addOns.isNotEmpty()) {
            val defaults = mutableMapOf<String, List<ExtraValue>>()
            addOns.forEach { addOn ->
                val values = addOn.values?.filter {
                    it.stock_status != "delisted" && it.stock_status != "out_of_stock_today"
                }.orEmpty()
                val selected = values.filter { value ->
                    value.is_default == true
                }
                if (selected.isNotEmpty()) {
                    defaults[addOn.id] = selected.map { value -> value.copy().apply { count.value = 1 } }
                }
            }
            if (defaults.isNotEmpty()) {
                viewModel.selectedExtras[buildSelectionKey(group.id, product, 0)] = defaults
            }
        }
    }

    fun getSelectedQuantities(groupId: String, product: DishComboProductModel): List<Int>? {
        return viewModel.selectedQuantities[groupProductKey(groupId, product)]
    }

    /**
     * Sums the committed quantities of every product key that starts with "groupId_".
     */
    fun countSelected(groupId: String): Int {
        val prefix = "${groupId}_"
        return viewModel.selectedQuantities.filterKeys { it.startsWith(prefix) }.values.sumOf { it.sum() }
    }

    /**
     * Checks the editor list first and falls back to the committed one. Without repeat selection,
     * only a total of 0 may grow. With it, the room is max_select_count, or 0 if unset, minus what
     * other products in the group use. Example: max 4, others use 1, current 2, so 2 < 3 and it
     * returns true.
     */
    fun canAddMore(groupId: String, product: DishComboProductModel): Boolean {
        val dish = viewModel.dishState.value ?: return false
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return false
        val currentTotal = viewModel.editingQuantities?.sum() ?: getSelectedQuantities(groupId, product)?.sum() ?: 0
        if (group.allow_repeat_select != true) return currentTotal < 1
        val maxSelect = group.max_select_count ?: 0
        val prefix = "${groupId}_"
        val currentKey = groupProductKey(groupId, product)
        val used = viewModel.selectedQuantities.entries.filter { it.key.startsWith(prefix) && it.key != currentKey }.sumOf { it.value.sum() }
        val available = maxSelect - used
        return currentTotal < available
    }

    /**
     * Same rule as canAddMore, but reads only committed quantities and derives the other products'
     * use as countSelected minus this product's total.
     */
    fun canSelectRepeat(groupId: String, product: DishComboProductModel): Boolean {
        val dish = viewModel.dishState.value ?: return false
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return false
        val currentTotal = getSelectedQuantities(groupId, product)?.sum() ?: 0
        if (group.allow_repeat_select != true) return currentTotal < 1
        val used = countSelected(groupId) - currentTotal
        val maxSelect = group.max_select_count ?: 0
        val available = maxSelect - used
        return currentTotal < available
    }

    /**
     * Counts entries rather than units, preferring the editor list over the committed one.
     */
    fun hasMultipleSelections(groupId: String, product: DishComboProductModel): Boolean {
        val total = viewModel.editingQuantities?.size ?: getSelectedQuantities(groupId, product)?.size ?: 0
        return total > 1
    }

    /**
     * Reads only the editor list; the group and product arguments are not used.
     */
    fun hasSelections(groupId: String, product: DishComboProductModel): Boolean {
        return viewModel.editingQuantities?.isNotEmpty() ?: false
    }

    fun hasExtraQuantity(groupId: String, product: DishComboProductModel): Boolean {
        val quantities = viewModel.editingQuantities ?: getSelectedQuantities(groupId, product).orEmpty()
        return quantities.any { it > 1 }
    }

    /**
     * Returns true when the dish, group or editor list is missing. For groups other than type 0 it
     * returns true only if the entry's quantity is above 1, and a missing index counts as 1.
     * group_type 0 groups always give false.
     */
    fun hasMultipleAt(groupId: String, product: DishComboProductModel, index: Int): Boolean {
        val dish = viewModel.dishState.value ?: return true
        val group = dish.combo_group_list.orEmpty().firstOrNull { it.id == groupId } ?: return true
        if (group.group_type != 0) {
            val quantities = viewModel.editingQuantities ?: return true
            return (quantities.getOrNull(index) ?: 1) > 1
        }
        return false
    }

    /**
     * Removes an editor entry and folds its quantity into entry 0, so the total stays the same.
     * Example: [1, 2, 1], removing index 1, gives [1, 1] and then [3, 1], and the extras at key _2
     * move to _1. A single remaining entry cannot be removed.
     */
    fun removeSelectionAt(groupId: String, product: DishComboProductModel, index: Int) {
        val quantities = viewModel.editingQuantities ?: return
        if (quantities.size <= 1) return
        val removed = quantities[index]
        quantities.removeAt(index)
        viewModel.editingExtras.remove(buildSelectionKey(groupId, product, index))
        if (quantities.isNotEmpty()) {
            quantities[0] = quantities[0] + removed
        }
        val prefix = "${groupId}_${product.id}_"
        val updates = viewModel.editingExtras.filterKeys { it.startsWith(prefix) }
        val indexMap = updates.mapKeys { (key, _) -> key.substringAfterLast("_").toIntOrNull() ?: -1 }
        // Shift the following entries down by one
        indexMap.filterKeys { it > index }.toSortedMap().forEach { (oldIndex, value) ->
            viewModel.editingExtras.remove(buildSelectionKey(groupId, product, oldIndex))
            viewModel.editingExtras[buildSelectionKey(groupId, product, oldIndex - 1)] = value
        }
        viewModel.editingIndex = 0
    }

    /**
     * Splits extras by the add-on type: "needing" add-ons go to selectedNeeds and all others to
     * selectedOptions. Extras whose id matches no available add-on end up in neither. Empty
     * results are passed as null.
     */
    fun buildSelectedProduct(
        groupId: String,
        product: DishComboProductModel,
        index: Int,
        extras: Map<String, List<ExtraValue>>?,
        quantity: Int
    ): SelectedComboProduct {
        if (extras.isNullOrEmpty()) return SelectedComboProduct(groupId = groupId, product = product, quantity = quantity)
        val addOns = availableAddOns(product).orEmpty()
        val selectedNeeds = extras.filter { (addOnId, _) -> addOns.any { it.id == addOnId && it.type == "needing" } }
        val selectedOptions = extras.filter { (addOnId, _) -> addOns.any { it.id == addOnId && it.type != "needing" } }
        return SelectedComboProduct(
            groupId = groupId,
            product = product,
            quantity = quantity,
            selectedOptionIndex = index,
            selectedOptions = selectedOptions.takeIf { it.isNotEmpty() },
            selectedNeeds = selectedNeeds.takeIf { it.isNotEmpty() }
        )
    }

    /**
     * Index is the entry's position in the product's quantity list, so every method that removes
     * or merges entries must re-key the entries after it.
     */
    fun buildSelectionKey(groupId: String, product: DishComboProductModel, index: Int): String {
        return "${groupId}_${product.id}_${index}"
    }
}
