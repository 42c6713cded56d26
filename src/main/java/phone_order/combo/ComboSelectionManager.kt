/*
 * Manages the choices made inside a combo dish: how many of each product are picked per group,
 * split into slots that each carry their own extras or pizza configuration, and the prices and
 * summary texts derived from them. All state lives on the PlaceOrderViewModel. Committed data sits
 * in slotCounts, savedExtras and pizzaStates, while an open editor works on slotQuantities,
 * slotExtras and the live pizza fields (the pizzas of its other slots wait in pizzaStates). addItem
 * copies committed data into the working fields, and setCurrentSlot and the slot methods change
 * them. finishEditing(true) writes them back through commitPizzaState and merges identical slots;
 * finishEditing(false) puts back the pizza states last committed. Every entry is keyed by strings
 * of the form groupId_groupKey_slotIndex, built by buildProductKey and buildSelectionKey.
 */
package phone_order.combo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.dish.combo.canSelectCombo
import app.dish.combo.formatComboPriceDelta
import app.dish.combo.getPizzaVariantSizeKeys
import app.dish.combo.getUniqueTileProducts
import app.dish.combo.groupKeyOf
import app.dish.combo.hasPizzaMultipleVariants
import app.dish.combo.isPizza
import app.dish.combo.needsCustomization
import app.dish.combo.pizzaSize
import app.dish.combo.resolvePizzaForSize
import app.dish.combo.syncExtraCounts
import app.dish.combo.toDishesModel
import dish.extensions.availableAddOns
import dish.extensions.extraValuePrice
import dish.extensions.formatPriceDiff
import dish.extensions.getSelectableCount
import dish.extensions.isSelectionCountValid
import dish.extensions.priceDiff
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.phone_common.order.model.ComboNestedPizzaState
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.common.StringResources
import com.blankj.utilcode.util.ToastUtils
import ext.orFalse

class ComboSelectionManager(val viewModel: PlaceOrderViewModel) {

    /**
     * The committed pizza states as the editor was opened or last committed. The open editor keeps
     * its slots' pizzas in pizzaStates, so an edit closed without saving puts these back.
     */
    private var committedPizzaStates: Map<String, ComboNestedPizzaState> = emptyMap()

    /**
     * Number of slots in the open editor, never below 1. A null or empty working list still yields
     * 1, so loops over the slots always visit at least slot 0.
     */
    val slotCount: Int
        get() = viewModel.slotQuantities?.size?.coerceAtLeast(1) ?: 1

    /**
     * Seeds the working counts with one slot holding the product's full quantity. This happens
     * only when an item is selected and no working list exists yet; an existing list is left
     * untouched.
     */
    fun ensureSlotList() {
        val product = viewModel.selectedProduct.value
        if (product != null && viewModel.slotQuantities == null) {
            viewModel.slotQuantities = mutableStateListOf(product.quantity)
        }
    }

    /**
     * Switches the editor to another slot. For pizzas, the live size, modifiers and toppings are
     * stored for the old slot and then reloaded from the target slot. Non-pizza extras need no
     * swap because slotExtras already holds one map per slot.
     */
    fun setCurrentSlot(index: Int) {
        val product = viewModel.selectedProduct.value
        val groupId = viewModel.selectedGroupId
        if (product != null && groupId != null && product.isPizza) {
            // The pending pizza must be saved before currentSlot changes, because
            // savePendingPizzaState stores the live editor under the current slot's key. Switching
            // first would file the old slot's pizza under the new index.
            savePendingPizzaState()
        }
        viewModel.currentSlot = index
        if (product != null && groupId != null && product.isPizza) {
            findGroup(groupId)?.let { group ->
                viewModel.isEditing = true
                loadPizzaState(group, product, index)
            }
        }
    }

    /**
     * Key for one slot of one product. For example, group "g1" with group key "p7" and slot 2
     * gives "g1_p7_2". It indexes savedExtras, slotExtras and pizzaStates.
     */
    fun buildSelectionKey(groupId: String, product: DishComboProductModel, slotIndex: Int): String {
        return "${buildProductKey(groupId, product)}_$slotIndex"
    }

    /**
     * Committed per-slot counts for the product, or null when it has never been selected. The
     * editor's working copy is not consulted.
     */
    fun getSelectionCounts(groupId: String, product: DishComboProductModel): List<Int>? {
        return viewModel.slotCounts[buildProductKey(groupId, product)]
    }

    /**
     * Rebuilds committed state from scratch for a dish. All three maps are cleared, then every
     * in-stock product is reset through replaceSelection: it gets its quantity when isSelectable
     * says so and no count otherwise, and its default extras are seeded in both cases.
     */
    fun initFromDish(dish: DishesModel) {
        viewModel.savedExtras.clear()
        viewModel.slotCounts.clear()
        viewModel.pizzaStates.clear()
        dish.combo_group_list.orEmpty().forEach { group ->
            group.products.orEmpty().filter { it.stock_status == "in_stock" }.forEach { product ->
                val count = if (product.canSelectCombo(group)) product.quantity else 0
                replaceSelection(group, product, count)
            }
        }
    }

    /**
     * Resets one product in a group, starting by dropping all saved extras and pizza states under
     * its key prefix. A positive count then replaces the committed counts with a single slot, and
     * pizzas get a default state for slot 0. Non-pizza products always get their default extras
     * stored for slot 0, even with a count of 0.
     */
    fun replaceSelection(group: DishComboModel, product: DishComboProductModel, count: Int = 0) {
        val prefixKey = buildGroupKeyPrefix(group.id, product)
        viewModel.savedExtras.keys.filter { it.startsWith(prefixKey) }.forEach {
            viewModel.savedExtras.remove(it)
        }
        viewModel.pizzaStates.keys.filter { it.startsWith(prefixKey) }.forEach {
            viewModel.pizzaStates.remove(it)
        }
        // A count of 0 leaves any earlier slotCounts entry in place; only the extras and pizza
        // states are cleared.
        if (count > 0) {
            viewModel.slotCounts[buildProductKey(group.id, product)] = mutableStateListOf(count)
            if (product.isPizza) {
                addPizzaSlot(group, product)
            }
        }
        if (!product.isPizza) {
            val extras = product.availableAddOns()
            if (extras.isNotEmpty()) {
                val extraMap = mutableMapOf<String, List<ExtraValue>>()
                extras.forEach { extra ->
                    extra.values?.filter { it.stock_status != "delisted" && it.stock_status != "out_of_stock_today" }
                        ?.filter { it.is_default == true }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { defaults ->
                            extraMap[extra.id] = defaults.map { it.copy().apply { this.count.value = 1 } }
                        }
                }
                // An entry is written only when at least one extra has defaults, so a product
                // without defaults has no savedExtras key for slot 0.
                if (extraMap.isNotEmpty()) {
                    viewModel.savedExtras[buildSelectionKey(group.id, product, 0)] = extraMap
                }
            }
        }
    }

    /**
     * Adds or removes one extra value in a slot's selection map. Values that are delisted or out
     * of stock today are ignored. Picking a value that is already in the list removes it, and the
     * extra's key is dropped once its list is empty.
     */
    fun toggleExtra(extra: ExtraModel, extraValue: ExtraValue, selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) {
        if (extraValue.stock_status == "delisted" || extraValue.stock_status == "out_of_stock_today") return
        val list = selectedExtras[extra.id]
        val existing = list?.find { it.id == extraValue.id }
        val singleMulti = extra.enable_single_item_multi_selection.orFalse()
        if (list != null) {
            if (existing == null) {
                // With max_choose 1 the previous choice is cleared first, so the count check below
                // sees 0 and the new value replaces the old one. When
                // enable_single_item_multi_selection is set, the cleared values get count 1
                // beforehand.
                if (extra.choose_limit.max_choose == 1) {
                    if (singleMulti) list.forEach { it.count.value = 1 }
                    list.clear()
                }
                val currentCount = list.sumOf { it.count.value }
                // Counts are summed rather than entries counted. With max_choose 3 and one value
                // already at count 3, a second value is refused and a toast explains the limit.
                if (currentCount >= extra.choose_limit.max_choose) {
                    ToastUtils.showShort(StringResources.getString(R.string.pizza_maximum_selections_tips))
                } else {
                    list.add(extraValue.copy().apply { count.value = 1 })
                }
            } else {
                // With enable_single_item_multi_selection, the stored value's count is set back to
                // 1 before it is removed.
                if (singleMulti) {
                    list.find { it.id == extraValue.id }?.count?.value = 1
                }
                list.removeAll { it.id == extraValue.id }
                if (list.isEmpty()) selectedExtras.remove(extra.id)
            }
        } else {
            // The first pick for an extra creates its list directly, without any max_choose check.
            val newList = mutableStateListOf<ExtraValue>()
            val newValue = extraValue.copy()
            newValue.count.value = 1
            newList.add(newValue)
            selectedExtras[extra.id] = newList
        }
    }

    /**
     * Reports whether the working slot at index holds more than one unit. It answers true when the
     * group is missing from the dish or no editor is open. An index past the list counts as 1, so
     * it yields false.
     */
    fun hasMultipleAt(groupId: String, product: DishComboProductModel, index: Int): Boolean {
        val group = viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: return true
        val counts = viewModel.slotQuantities ?: return true
        return (counts.getOrNull(index) ?: 1) > 1
    }

    /**
     * Prefix shared by every slot key of one product, for example "g1_p7_". The trailing
     * underscore lets startsWith match slots 0, 1 and so on of this product.
     */
    fun buildGroupKeyPrefix(groupId: String, product: DishComboProductModel): String {
        return "${buildProductKey(groupId, product)}_"
    }

    /**
     * Sums every committed slot count whose key starts with "groupId_", which covers all products
     * in the group. For example, counts [2] and [1, 1] give 4. The editor's working counts are not
     * included.
     */
    fun getGroupTotalCount(groupId: String): Int {
        val prefix = "${groupId}_"
        return viewModel.slotCounts.filter { it.key.startsWith(prefix) }.values.sumOf { it.sum() }
    }

    /**
     * Looks the group up in the current dish. It falls back to viewModel.selectedGroup when the
     * dish or the group is missing.
     */
    fun findGroup(groupId: String): DishComboModel? {
        return viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: viewModel.selectedGroup
    }

    /**
     * Product part of every key. getGroupKey is used when the group can be found, so products it
     * maps to the same key share one slot list; otherwise the raw product id is used.
     */
    fun buildProductKey(groupId: String, product: DishComboProductModel): String {
        val group = findGroup(groupId)
        return if (group != null) {
            "${groupId}_${product.groupKeyOf(group)}"
        } else {
            "${groupId}_${product.id}"
        }
    }

    /**
     * Opens the editor for a product at a given slot. Outside group type 1, products that are
     * neither pizzas nor carry extras skip the editor and are just counted through addSlot.
     * Otherwise, committed counts and saved extras are copied into the working fields and the
     * product and group become the selection. Pizzas then load the stored or default state for
     * that slot.
     */
    fun addItem(group: DishComboModel, product: DishComboProductModel, slotIndex: Int) {
        if (group.group_type != 1 && !product.isPizza && product.availableAddOns().isEmpty()) {
            return addSlot(group.id, product)
        }
        val freeRadio = group.group_type == 0
        val productKey = buildProductKey(group.id, product)
        val prefixKey = buildGroupKeyPrefix(group.id, product)
        val selectionKey = buildSelectionKey(group.id, product, slotIndex)
        // A product that was never selected first goes through replaceSelection with count 0. This
        // clears leftovers and stores its default extras so they show up in the editor.
        if (!viewModel.slotCounts.containsKey(productKey)) {
            replaceSelection(group, product)
        }
        committedPizzaStates = viewModel.pizzaStates.toMap()
        // The working counts are a copy, so edits do not touch slotCounts until commitPizzaState.
        // With no committed counts, a single slot starts at the product's quantity for group type
        // 0 and at 1 otherwise.
        val list = viewModel.slotCounts[productKey]?.let { mutableStateListOf<Int>().apply { addAll(it) } } ?: mutableStateListOf(if (freeRadio) product.quantity else 1)
        viewModel.slotQuantities = list
        // Pads with 1s until slotIndex exists. For example, committed [1] opened at slot 2 becomes
        // [1, 1, 1].
        while ((viewModel.slotQuantities?.size ?: 0) <= slotIndex) {
            viewModel.slotQuantities?.add(1)
        }
        // Only this product's saved extras are copied, converted into observable maps. The
        // selected slot always gets a map, empty if nothing was saved for it.
        viewModel.slotExtras.clear()
        viewModel.savedExtras.forEach { (key, value) ->
            if (key.startsWith(prefixKey)) {
                viewModel.slotExtras[key] = value.toSnapshotMap()
            }
        }
        if (!viewModel.slotExtras.containsKey(selectionKey)) {
            viewModel.slotExtras[selectionKey] = mutableStateMapOf()
        }
        viewModel.selectedProduct.value = product
        viewModel.selectedGroupId = group.id
        viewModel.selectedGroup = group
        viewModel.currentSlot = slotIndex
        if (product.isPizza) {
            viewModel.isEditing = true
            loadPizzaState(group, product, slotIndex)
        }
    }

    /**
     * Adds one unit of a product without opening the editor; pizzas go through addItem at slot 0
     * instead. For group types other than 0, it appends a slot with count 1 and empty extras,
     * subject to hasRemainingQuota. mergeDuplicateSlots then folds it into an identical slot, so
     * [1] with no extras becomes [2]. For group type 0, the product is reset to one slot holding
     * its full quantity.
     */
    fun addSlot(groupId: String, product: DishComboProductModel) {
        val group = viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: return
        if (product.isPizza) {
            return addItem(group, product, 0)
        }
        val productKey = buildProductKey(groupId, product)
        if (group.group_type != 0) {
            if (!hasRemainingQuota(groupId, product)) return
            val list = viewModel.slotCounts[productKey] ?: mutableStateListOf<Int>().also { viewModel.slotCounts[productKey] = it }
            val slotIndex = list.size
            list.add(1)
            viewModel.savedExtras[buildSelectionKey(groupId, product, slotIndex)] = emptyMap()
            mergeDuplicateSlots(groupId, product)
            return
        }
        viewModel.slotCounts[productKey] = mutableStateListOf(product.quantity)
        viewModel.savedExtras[buildSelectionKey(groupId, product, 0)] = emptyMap()
    }

    /**
     * Adds a new slot while the editor is open. In group type 0 the total is fixed, so one unit is
     * split off the first slot holding more than one: [3] becomes [2, 1]. Other group types need
     * canSelectMoreInGroup and simply grow by one. The new slot gets the default extras and
     * becomes current, and pizzas load their state for it.
     */
    fun addSlotOrIncrement(groupId: String, product: DishComboProductModel) {
        val group = viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: return
        val counts = viewModel.slotQuantities ?: return
        val isFreeRadio = group.group_type == 0
        val canAdd = if (isFreeRadio) hasSplittableSlot(groupId, product) else canSelectMoreInGroup(groupId, product)
        if (!canAdd) return
        // The current pizza is stored before currentSlot moves to the new slot, for the same
        // reason as in setCurrentSlot.
        savePendingPizzaState()
        if (isFreeRadio) {
            if (product.quantity <= 1) return
            val index = counts.indexOfFirst { it > 1 }
            if (index < 0) return
            counts[index] = counts[index] - 1
        }
        val slotIndex = counts.size
        counts.add(1)
        val defaults = buildDefaultExtras(product)
        viewModel.slotExtras[buildSelectionKey(groupId, product, slotIndex)] = defaults.toSnapshotMap()
        viewModel.currentSlot = slotIndex
        if (product.isPizza) {
            viewModel.isEditing = true
            loadPizzaState(group, product, slotIndex)
        }
    }

    /**
     * True when the quantity rule of isAtQuantityLimit holds and every pizza slot passes the
     * builder's order validation.
     */
    fun canAddPizza(product: DishComboProductModel): Boolean {
        return isAtQuantityLimit(product) && findFirstInvalidPizzaIndex(product) == null
    }

    /**
     * Counterpart of canAddPizza for non-pizza items: every slot must also meet each extra's
     * min_choose.
     */
    fun canAddItem(product: DishComboProductModel): Boolean {
        return isAtQuantityLimit(product) && findFirstUnderChosenIndex(product) == null
    }

    /**
     * Excluded sizes for the open slot. The open slot itself is left out, so its own size stays
     * selectable.
     */
    fun getCurrentExcludedSizeIds(group: DishComboModel, product: DishComboProductModel): Set<String> {
        return getExcludedSizeIds(group, product, buildSelectionKey(group.id, product, viewModel.currentSlot))
    }

    /**
     * Returns the sizes taken by other slots of this product. Only pizzas in groups of type 1
     * without allow_repeat_select get a non-empty set. While the product is open in the editor,
     * the working slots are scanned; otherwise the committed pizza states under the product's
     * prefix are used. excludeKey skips one slot so it does not block its own size.
     */
    fun getExcludedSizeIds(group: DishComboModel, product: DishComboProductModel, excludeKey: String? = null): Set<String> {
        if (group.group_type != 1) return emptySet()
        if (group.allow_repeat_select.orFalse()) return emptySet()
        if (!product.isPizza) return emptySet()
        val counts = viewModel.slotQuantities
        val activeProduct = viewModel.selectedProduct.value
        if (counts != null && viewModel.selectedGroupId == group.id && activeProduct != null &&
            activeProduct.groupKeyOf(group) == product.groupKeyOf(group)
        ) {
            val currentIndex = viewModel.currentSlot
            val ids = mutableSetOf<String>()
            counts.indices.forEach { slotIndex ->
                val key = buildSelectionKey(group.id, product, slotIndex)
                if (excludeKey != null && key == excludeKey) return@forEach
                // For the current slot the live size wins over the stored one, because its edits
                // are not in pizzaStates yet.
                val size = if (slotIndex == currentIndex) {
                    viewModel.pizzaSizeGroup.value?.size_id?.takeIf { it.isNotBlank() }
                        ?: viewModel.pizzaStates[key]?.pizzaSizeItem?.size_id?.takeIf { it.isNotBlank() }
                } else {
                    viewModel.pizzaStates[key]?.pizzaSizeItem?.size_id?.takeIf { it.isNotBlank() }
                }
                if (size != null) ids.add(size)
            }
            return ids
        }
        val prefix = buildGroupKeyPrefix(group.id, product)
        val ids = mutableSetOf<String>()
        viewModel.pizzaStates.forEach { (key, state) ->
            if (!key.startsWith(prefix)) return@forEach
            if (excludeKey != null && key == excludeKey) return@forEach
            // A stored state without a size falls back to the product's own size key, but only for
            // products where hasMultipleVariants is false.
            val size = state.pizzaSizeItem?.size_id?.takeIf { it.isNotBlank() }
                ?: product.pizzaSize?.takeIf { !product.hasPizzaMultipleVariants(group) }
            if (size != null) ids.add(size)
        }
        return ids
    }

    /**
     * Sizes still free for a new slot. For example, sizes S, M and L with S taken give 2. It
     * returns 0 when the product has no sizes, which canSelectMoreInGroup treats as no room for
     * another pizza.
     */
    fun countRemainingSizeChoices(group: DishComboModel, product: DishComboProductModel): Int {
        val allSizes = product.getPizzaVariantSizeKeys(group).filterNotNull()
        if (allSizes.isEmpty()) return 0
        val excluded = getExcludedSizeIds(group, product)
        return allSizes.count { it !in excluded }
    }

    // Skips the leading size steps when the product has exactly one size.
    fun getInitialStepIndex(group: DishComboModel, product: DishComboProductModel): Int {
        // Steps with step_type 1 are passed over up to the first other step. If every step has
        // that type, or the product has several sizes, the editor starts at step 0.
        val steps = product.pizza_builder_steps ?: return 0
        if (product.getPizzaVariantSizeKeys(group).filterNotNull().size != 1) return 0
        val index = steps.indexOfFirst { it.step_type != 1 }
        return if (index >= 0) index else 0
    }

    /**
     * Fills the live pizza editor for a slot. A stored state that is missing or effectively empty
     * leads to fresh defaults via prepareNestedPizza; otherwise the stored state is restored.
     * refreshSummary runs first on both paths.
     */
    fun loadPizzaState(group: DishComboModel, product: DishComboProductModel, currentSlot: Int) {
        val state = viewModel.pizzaStates[buildSelectionKey(group.id, product, currentSlot)]
        viewModel.refreshSummary()
        if (state == null || state.isEffectivelyEmpty()) {
            prepareNestedPizza(group, product)
        } else {
            restorePizzaState(state)
        }
    }

    /**
     * Copies a stored state into the live editor. Modifier values and toppings are copied rather
     * than shared, with their counts carried over.
     */
    fun restorePizzaState(state: ComboNestedPizzaState) {
        viewModel.pizzaSizeGroup.value = state.pizzaSizeItem
        viewModel.selectedPizzaModifiers.clear()
        state.selectedPizzaModifiers?.forEach { (key, list) ->
            viewModel.selectedPizzaModifiers[key] = mutableStateListOf<ExtraValue>().apply {
                addAll(list.map { it.copy().apply { count.value = it.count.value } })
            }
        }
        viewModel.selectedToppings.clear()
        state.selectedPizzaToppings.forEach { topping ->
            viewModel.selectedToppings.add(
                topping.copy(portions = topping.portions.toList(), extraValue = topping.extraValue?.copy()?.apply { count.value = topping.extraValue?.count?.value ?: 1 })
            )
        }
    }

    /**
     * Picks the live size from the product itself. It first tries the size item whose size_id
     * matches the product's size_id, then any size whose SKU id matches sku_id, stopping at the
     * first hit. If neither matches, the current live size is left as it was.
     */
    fun restoreSelectedSize(product: DishComboProductModel) {
        product.size_id?.takeIf { it.isNotBlank() }?.let { sizeId ->
            findSizeGroupItem(product, sizeId)?.let {
                viewModel.pizzaSizeGroup.value = it
                return
            }
        }
        product.sku_id?.takeIf { it.isNotBlank() }?.let { skuId ->
            product.pizza_builder_steps.orEmpty().forEach { step ->
                step.items.orEmpty().forEach { item ->
                    item.size_group?.sizes?.find { it.sku?.id == skuId }?.let {
                        viewModel.pizzaSizeGroup.value = it
                        return
                    }
                }
            }
        }
    }

    /**
     * Keeps the live size when it is set and not used by another slot. Otherwise it clears the
     * size and takes the first id in allSizeIds that is not excluded; ids [S, M, L] with S
     * excluded select M. When every size is excluded or no item matches, the size stays null.
     */
    fun refreshSelectedSize(product: DishComboProductModel, allSizeIds: List<String>, excludedSizeIds: Set<String>) {
        val currentSelectedSizeId = viewModel.pizzaSizeGroup.value?.size_id
        if (currentSelectedSizeId.isNullOrBlank() || currentSelectedSizeId in excludedSizeIds) {
            viewModel.pizzaSizeGroup.value = null
            val firstAvailableSizeId = allSizeIds.firstOrNull { it !in excludedSizeIds }
            if (firstAvailableSizeId != null) {
                findSizeGroupItem(product, firstAvailableSizeId)?.let {
                    viewModel.pizzaSizeGroup.value = it
                }
            }
        }
    }

    /**
     * Sets count 1 on every value of items with group_type 2 in the builder steps. These values
     * belong to the product model itself, not to a copy.
     */
    fun resetToppingCounts(product: DishComboProductModel) {
        product.pizza_builder_steps.orEmpty().forEach { step ->
            step.items.orEmpty().filter { it.group_type == 2 }.forEach { item ->
                item.extra_option?.values?.forEach { it.count.value = 1 }
            }
        }
    }

    /**
     * Returns the first size item across all builder steps with the given size_id, or null.
     */
    fun findSizeGroupItem(product: DishComboProductModel, sizeId: String): PizzaSizeGroupItem? {
        product.pizza_builder_steps.orEmpty().forEach { step ->
            step.items.orEmpty().forEach { item ->
                item.size_group?.sizes?.find { it.size_id == sizeId }?.let { return it }
            }
        }
        return null
    }

    /**
     * Removes one unit from a product's committed selection outside the editor. Group type 0 is
     * ignored because its total is fixed. The last slot is decremented, or removed with its extras
     * and pizza state when it held 1. The product entry disappears once no slot is left; otherwise
     * the remaining slots are merged. For example, [2, 1] becomes [2], and [2] becomes [1].
     */
    fun decrementSlot(groupId: String, product: DishComboProductModel) {
        val group = viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: return
        if (group.group_type == 0) return
        val key = buildProductKey(groupId, product)
        val list = viewModel.slotCounts[key] ?: return
        if (list.isEmpty()) return
        val lastIndex = list.size - 1
        val count = list[lastIndex]
        if (count > 1) {
            list[lastIndex] = count - 1
        } else {
            list.removeAt(lastIndex)
            viewModel.savedExtras.remove(buildSelectionKey(groupId, product, lastIndex))
            viewModel.pizzaStates.remove(buildSelectionKey(groupId, product, lastIndex))
            if (list.isEmpty()) {
                viewModel.slotCounts.remove(key)
            } else {
                mergeDuplicateSlots(groupId, product)
            }
        }
    }

    // Merges slots whose extras and pizza configuration are identical, summing their counts.
    fun mergeDuplicateSlots(groupId: String, product: DishComboProductModel) {
        val productKey = buildProductKey(groupId, product)
        val counts = viewModel.slotCounts[productKey]
        // With fewer than two slots there is nothing to merge.
        if (counts == null || counts.size <= 1) return
        findGroup(groupId)
        // Extras and states are read into lists indexed like counts. Removing the same index from
        // all three keeps entry i describing the same slot.
        val extrasList = counts.indices.map { viewModel.savedExtras[buildSelectionKey(groupId, product, it)] }.toMutableList()
        val statesList = counts.indices.map { viewModel.pizzaStates[buildSelectionKey(groupId, product, it)] }.toMutableList()
        val mergedCounts = counts.toMutableList()
        var merged = true
        // After every merge the scan restarts from the first pair, since removing index j shifts
        // later entries. For example, counts [1, 1, 2] where slots 0 and 2 match end as [3, 1].
        while (merged) {
            merged = false
            var i = 0
            while (i < extrasList.size && !merged) {
                var j = i + 1
                while (j < extrasList.size && !merged) {
                    val sameExtras = extrasEqual(extrasList[i], extrasList[j])
                    val sameState = pizzaStatesEqual(statesList[i], statesList[j])
                    if (sameExtras && sameState) {
                        mergedCounts[i] = mergedCounts[i] + mergedCounts[j]
                        extrasList.removeAt(j)
                        statesList.removeAt(j)
                        mergedCounts.removeAt(j)
                        merged = true
                    } else {
                        j++
                    }
                }
                if (!merged) i++
            }
        }
        // No merge happened, so the stored keys are left as they were.
        if (extrasList.size == counts.size) return
        // All old slot keys are dropped before rewriting. Merged slots move to lower indexes, and
        // stale higher keys would otherwise remain.
        for (index in 0 until counts.size) {
            viewModel.savedExtras.remove(buildSelectionKey(groupId, product, index))
            viewModel.pizzaStates.remove(buildSelectionKey(groupId, product, index))
        }
        extrasList.forEachIndexed { index, extras ->
            if (extras != null) {
                viewModel.savedExtras[buildSelectionKey(groupId, product, index)] = extras
            }
            statesList.getOrNull(index)?.let {
                viewModel.pizzaStates[buildSelectionKey(groupId, product, index)] = it
            }
        }
        viewModel.slotCounts[productKey] = mutableStateListOf(*mergedCounts.toTypedArray())
    }

    /**
     * Compares two slots' extras regardless of order. Null and empty maps count as equal, the keys
     * must match, and each extra's values must match by id and count. For example, [cheese x1,
     * bacon x1] equals [bacon x1, cheese x1] but not [cheese x2, bacon x1].
     */
    fun extrasEqual(first: Map<String, List<ExtraValue>>?, second: Map<String, List<ExtraValue>>?): Boolean {
        val left = first?.takeIf { it.isNotEmpty() }
        val right = second?.takeIf { it.isNotEmpty() }
        if (left == null && right == null) return true
        if (left == null || right == null) return false
        if (left.keys != right.keys) return false
        if (left.isEmpty()) return true
        for ((key, values) in left) {
            val others = right[key]
            if (others == null || values.size != others.size) return false
            val othersById = others.associateBy { it.id }
            val mismatch = values.any { value ->
                val other = othersById[value.id]
                other == null || value.count.value != other.count.value
            }
            if (mismatch) return false
        }
        return true
    }

    /**
     * Two states are equal when their fingerprints match. A null state counts as an empty
     * fingerprint, so two nulls are equal.
     */
    fun pizzaStatesEqual(first: ComboNestedPizzaState?, second: ComboNestedPizzaState?): Boolean {
        return (first?.pizzaFingerprint() ?: "") == (second?.pizzaFingerprint() ?: "")
    }

    /**
     * Deletes a working slot and gives its quantity to slot 0, so [2, 1] minus slot 1 becomes [3]
     * and the total stays the same. At least one slot always remains, and later slots' data moves
     * down via shiftSlotsAfter. The editor returns to slot 0, reloading its pizza state for
     * pizzas.
     */
    fun removeSlot(groupId: String, product: DishComboProductModel, slotIndex: Int) {
        val counts = viewModel.slotQuantities ?: return
        if (counts.size <= 1) return
        val removedQty = counts[slotIndex]
        counts.removeAt(slotIndex)
        savePendingPizzaState()
        viewModel.slotExtras.remove(buildSelectionKey(groupId, product, slotIndex))
        viewModel.pizzaStates.remove(buildSelectionKey(groupId, product, slotIndex))
        if (counts.isNotEmpty()) {
            counts[0] = counts[0] + removedQty
        }
        shiftSlotsAfter(groupId, product, slotIndex)
        viewModel.currentSlot = 0
        if (product.isPizza) {
            findGroup(groupId)?.let {
                viewModel.isEditing = true
                loadPizzaState(it, product, 0)
            }
        }
    }

    /**
     * Removes a working slot, or clears the product's whole selection when it is the only slot. It
     * returns true only in that second case, after the product's committed counts, extras and
     * pizza states are removed and the editor is closed. Unlike removeSlot, the removed slot's
     * quantity is not moved to another slot.
     */
    fun removeSlotOrReset(groupId: String, product: DishComboProductModel, slotIndex: Int): Boolean {
        val counts = viewModel.slotQuantities ?: return false
        return when {
            counts.isEmpty() -> false
            counts.size == 1 -> {
                val key = buildProductKey(groupId, product)
                val prefix = buildGroupKeyPrefix(groupId, product)
                viewModel.slotCounts.remove(key)
                viewModel.savedExtras.keys.filter { it.startsWith(prefix) }.forEach { viewModel.savedExtras.remove(it) }
                viewModel.pizzaStates.keys.filter { it.startsWith(prefix) }.forEach { viewModel.pizzaStates.remove(it) }
                viewModel.selectedProduct.value = null
                viewModel.selectedGroupId = null
                viewModel.selectedGroup = null
                viewModel.currentSlot = 0
                viewModel.isEditing = false
                viewModel.slotQuantities = null
                viewModel.slotExtras.clear()
                viewModel.refreshSummary()
                true
            }
            else -> {
                savePendingPizzaState()
                counts.removeAt(slotIndex)
                viewModel.slotExtras.remove(buildSelectionKey(groupId, product, slotIndex))
                viewModel.pizzaStates.remove(buildSelectionKey(groupId, product, slotIndex))
                shiftSlotsAfter(groupId, product, slotIndex)
                viewModel.currentSlot = 0
                if (product.isPizza) {
                    findGroup(groupId)?.let {
                        viewModel.isEditing = true
                        loadPizzaState(it, product, 0)
                    }
                }
                false
            }
        }
    }

    /**
     * Closes the editor. With save true and a product open, the live pizza is stored and all
     * working data is committed. In every case the selection, working counts and working extras
     * are then cleared and the summary is refreshed, so calling it with false discards unsaved
     * edits.
     */
    fun finishEditing(save: Boolean) {
        val product = viewModel.selectedProduct.value
        val groupId = viewModel.selectedGroupId
        if (save && product != null && groupId != null) {
            savePendingPizzaState()
            commitPizzaState(groupId, product, findGroup(groupId))
        } else if (!save && product != null) {
            viewModel.pizzaStates.clear()
            viewModel.pizzaStates.putAll(committedPizzaStates)
        }
        viewModel.selectedProduct.value = null
        viewModel.selectedGroupId = null
        viewModel.selectedGroup = null
        viewModel.currentSlot = 0
        viewModel.isEditing = false
        viewModel.slotQuantities = null
        viewModel.slotExtras.clear()
        viewModel.refreshSummary()
    }

    // The product editor's names for the slot extras, the open slot and the confirm check
    fun getProductIdMap(groupId: String, product: DishComboProductModel, index: Int) = getExtrasMapAt(groupId, product, index)
    fun selectAttr(extra: ExtraModel, value: ExtraValue, selectedExtras: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>) =
        toggleExtra(extra, value, selectedExtras)
    fun notifyAttrChanged() = ensureSlotList()
    fun selectGroupInstance(index: Int) = setCurrentSlot(index)
    // Confirm is offered once every slot of the product meets its quantity and choices
    fun edit(product: DishComboProductModel) = canAddItem(product)

    // The combo selector's names: a group is complete, the combo's price, the first group still
    // to fill, a group's count, a product's slot counts and a slot's description, a slot opened
    // for editing
    fun isGroupComplete(group: DishComboModel) = isGroupSatisfied(group)
    fun comboUnitPrice() = calculateTotalPrice()
    fun firstIncompleteGroupIndex(comboGroups: List<DishComboModel>) = findFirstUnfinishedGroup(comboGroups)
    fun selectedCount(groupId: String) = getGroupTotalCount(groupId)
    fun selectedQuantities(groupId: String, product: DishComboProductModel) = getSelectionCounts(groupId, product)
    fun selectionDescription(product: DishComboProductModel, groupId: String, index: Int) = getSelectedExtrasText(product, groupId, index)
    fun editSelection(group: DishComboModel, product: DishComboProductModel, index: Int) = addItem(group, product, index)

    // The pizza builder's name: another pizza of this product may be added
    fun canConfirm(product: DishComboProductModel) = canAddPizza(product)

    // The view model's names: the combo's price and a chosen product's description
    fun totalPrice(): Long = calculateTotalPrice()
    fun formatSelection(selectedProduct: SelectedComboProduct): String = describeSelection(selectedProduct)

    // The combo editor's action bar names the checks and actions above by what they allow
    fun endEdit(save: Boolean) = finishEditing(save)
    fun canAddMoreProducts(product: DishComboProductModel) = isAtQuantityLimit(product)
    fun addLastUndeletablePizza(product: DishComboProductModel) = selectBestSlot(product)
    fun canDeleteSingleProduct(groupId: String, product: DishComboProductModel) = hasMultipleSlots(groupId, product)
    fun canDeleteMultiProduct(groupId: String, product: DishComboProductModel) = hasAnySlots(groupId, product)
    fun canModifySingleProduct(groupId: String, product: DishComboProductModel) = hasSplittableSlot(groupId, product)
    fun canModifyMultiProduct(groupId: String, product: DishComboProductModel) = canSelectMoreInGroup(groupId, product)
    fun isCanNewGroupState(group: DishComboModel, product: DishComboProductModel) = shouldShowSlotPicker(group, product)
    fun deleteSingleProduct(groupId: String, product: DishComboProductModel, index: Int) = removeSlot(groupId, product, index)
    fun deleteMultiProduct(groupId: String, product: DishComboProductModel, index: Int) = removeSlotOrReset(groupId, product, index)
    fun canAddMultiProduct(groupId: String, product: DishComboProductModel, index: Int) = hasMultipleAt(groupId, product, index)
    fun canAddSingleProduct(product: DishComboProductModel) = canAddMoreSlots(product)
    fun changeInstanceCount(groupId: String, product: DishComboProductModel, index: Int, delta: Int) =
        canChangeCount(groupId, product, index, delta)
    fun newGroup(groupId: String, product: DishComboProductModel) = addSlotOrIncrement(groupId, product)

    /** The nested pizza builder's names: the step it opens on, the sizes other slots hold, the end of the edit. */
    fun selectedSizes(group: DishComboModel, product: DishComboProductModel): Int = getInitialStepIndex(group, product)

    fun selectedOptions(group: DishComboModel, product: DishComboProductModel): Set<String> =
        getCurrentExcludedSizeIds(group, product)

    fun setComboSelected(selected: Boolean) = finishEditing(selected)

    /**
     * Writes the editor's working data to the committed maps. Each working extras map is copied
     * into savedExtras, while saved extras of slots absent from slotExtras are kept. Working
     * counts replace slotCounts, and an empty list becomes [1]. Without working counts, an entry
     * is created only if none exists, starting at the product's quantity for group type 0 and at 1
     * otherwise. Identical slots are merged afterwards.
     */
    fun commitPizzaState(groupId: String, product: DishComboProductModel, group: DishComboModel?) {
        viewModel.slotExtras.forEach { (key, value) ->
            viewModel.savedExtras[key] = value.copyExtraMap()
        }
        val productKey = buildProductKey(groupId, product)
        val counts = viewModel.slotQuantities
        if (counts != null) {
            viewModel.slotCounts[productKey] = if (counts.isEmpty()) mutableStateListOf(1) else mutableStateListOf<Int>().apply { addAll(counts) }
        } else if (!viewModel.slotCounts.containsKey(productKey)) {
            val initial = if (group?.group_type == 0) product.quantity else 1
            viewModel.slotCounts[productKey] = mutableStateListOf(initial)
        }
        mergeDuplicateSlots(groupId, product)
        committedPizzaStates = viewModel.pizzaStates.toMap()
    }

    /**
     * Puts the product open in the editor into its group: the working counts and extras become
     * the group's committed selection, as on a confirmed edit, and the editor stays open.
     */
    fun addComboProductToGroup(product: DishComboProductModel) {
        val groupId = viewModel.selectedGroupId ?: return
        savePendingPizzaState()
        commitPizzaState(groupId, product, findGroup(groupId))
    }

    /**
     * Marks the pizza as edited and moves the editor to the first incomplete slot. For pizzas that
     * is a slot failing builder validation; for other products, a slot below some extra's
     * min_choose. Nothing moves if every slot is complete or the target is already current.
     */
    fun jumpToFirstIncomplete(product: DishComboProductModel) {
        viewModel.isPizzaEdited = true
        val targetIndex = if (product.isPizza) findFirstInvalidPizzaIndex(product) else findFirstUnderChosenIndex(product)
        if (targetIndex != null && targetIndex != viewModel.currentSlot) {
            setCurrentSlot(targetIndex)
        }
    }

    /**
     * Returns the first slot whose pizza state fails PizzaBuilderHelper.isOrderValid against the
     * product's builder steps. The current slot is checked with its live state and the others with
     * their stored state. Returns null for non-pizzas or when every slot passes.
     */
    fun findFirstInvalidPizzaIndex(product: DishComboProductModel): Int? {
        if (!product.isPizza) return null
        val dish = product.toDishesModel()
        val steps = dish.pizza_builder_steps
        val helper = PizzaBuilderHelper()
        return (0 until slotCount).firstOrNull { index ->
            !helper.isOrderValid(stateAt(product, index), steps)
        }
    }

    /**
     * Price text for a product in the group list, based on committed slots: each slot's price
     * times its count, formatted as a delta. A pizza with no slots shows nothing, while a
     * non-pizza with no slots shows its default price. For example, slots priced 200 and 250 with
     * counts 1 and 2 give 700.
     */
    fun formatGroupPrice(group: DishComboModel, product: DishComboProductModel): String {
        val counts = getSelectionCounts(group.id, product)
        if (product.isPizza) {
            if (counts.isNullOrEmpty()) return ""
            val total = counts.withIndex().sumOf { (index, count) ->
                calculateSlotPrice(group, product, index) * count
            }
            return total.formatComboPriceDelta()
        }
        if (counts.isNullOrEmpty()) return product.formatPriceDiff()
        val total = counts.withIndex().sumOf { (index, count) ->
            calculateNonPizzaSlotPrice(group, product, index) * count
        }
        return total.formatComboPriceDelta()
    }

    /**
     * Tells whether an open group-type-0 product has reached its quantity; counts [2, 1] with
     * quantity 3 are at the limit. With no selected group, another group type or no working
     * counts, it answers true.
     */
    fun isAtQuantityLimit(product: DishComboProductModel): Boolean {
        val group = viewModel.selectedGroup ?: return true
        if (group.group_type != 0) return true
        val counts = viewModel.slotQuantities ?: return true
        return counts.sum() >= product.quantity
    }

    /**
     * Sets the live editor to defaults for a new pizza slot. Products where hasMultipleVariants is
     * false take their own size, and the size is moved off any size used by other slots. Topping
     * values then get count 1 and the live modifiers are synced with the product's extra counts.
     * Non-pizzas are ignored.
     */
    fun prepareNestedPizza(group: DishComboModel, product: DishComboProductModel) {
        if (!product.isPizza) return
        viewModel.refreshSummary()
        if (!product.hasPizzaMultipleVariants(group)) {
            restoreSelectedSize(product)
        }
        val sizeIds = product.getPizzaVariantSizeKeys(group).filterNotNull()
        val excluded = getExcludedSizeIds(group, product)
        refreshSelectedSize(product, sizeIds, excluded)
        resetToppingCounts(product)
        syncExtraCounts(product.toDishesModel(), viewModel.selectedPizzaModifiers)
    }

    /**
     * Price of one committed pizza slot. The variant matching the stored size is priced with the
     * state's size, modifiers and toppings. A missing or effectively empty state costs only the
     * variant's base price.
     */
    fun calculateSlotPrice(group: DishComboModel, product: DishComboProductModel, slotIndex: Int): Long {
        val storedState = viewModel.pizzaStates[buildSelectionKey(group.id, product, slotIndex)]
        val sizeId = storedState?.pizzaSizeItem?.size_id
        val activeProduct = product.resolvePizzaForSize(group, sizeId)
        if (storedState == null || storedState.isEffectivelyEmpty()) {
            return activeProduct.priceDiff()
        }
        return PizzaPriceCalculator().comboTotalPrice(
            activeProduct,
            storedState.pizzaSizeItem,
            storedState.selectedPizzaModifiers,
            storedState.selectedPizzaToppings
        )
    }

    /**
     * Base price plus every selected value of extras whose type is "needing"; other extra types
     * add nothing. A slot without saved extras costs the base price.
     */
    fun calculateNonPizzaSlotPrice(group: DishComboModel, product: DishComboProductModel, slotIndex: Int): Long {
        var price = product.priceDiff()
        val extras = viewModel.savedExtras[buildSelectionKey(group.id, product, slotIndex)] ?: return price
        val extraModels = product.availableAddOns()
        extras.forEach { (extraId, values) ->
            val extraModel = extraModels.find { it.id == extraId && it.type == "needing" } ?: return@forEach
            values.forEach { value ->
                price += value.extraValuePrice(0, extraModel)
            }
        }
        return price
    }

    /**
     * Total for the whole combo from committed data: the combo's sale price plus, for every
     * selected slot, its price times its count. Pizza slots use calculateSlotPrice, and other
     * slots add their base price and needing extras per unit. For example, sale price 1000 and one
     * slot with count 2, base 150 and a needing extra of 50 give 1000 + 300 + 100 = 1400. Group
     * type 1 iterates getUniqueProducts instead of the raw product list.
     */
    fun calculateTotalPrice(): Long {
        val dish = viewModel.selectedDish.value ?: return 0
        var total = dish.combo_price?.sale_price ?: 0L
        dish.combo_group_list.orEmpty().forEach { group ->
            val products = if (group.group_type == 1) {
                group.getUniqueTileProducts()
            } else {
                group.products.orEmpty()
            }
            products.forEach { product ->
                val counts = getSelectionCounts(group.id, product) ?: return@forEach
                if (counts.isEmpty()) return@forEach
                counts.indices.forEach { slotIndex ->
                    val quantity = counts[slotIndex]
                    val selectionKey = buildSelectionKey(group.id, product, slotIndex)
                    val extras = viewModel.savedExtras[selectionKey]
                    val storedState = viewModel.pizzaStates[selectionKey]
                    val sizeId = storedState?.pizzaSizeItem?.size_id
                    // The stored size picks the variant that is priced; without a stored size, the
                    // listed product is used.
                    val actualProduct = sizeId?.let { product.resolvePizzaForSize(group, it) } ?: product
                    if (actualProduct.isPizza) {
                        total += calculateSlotPrice(group, product, slotIndex) * quantity
                    } else {
                        total += actualProduct.priceDiff() * quantity
                        val extraModels = actualProduct.availableAddOns()
                        extras?.forEach { (extraId, values) ->
                            extraModels.find { it.id == extraId && it.type == "needing" }?.let { extraModel ->
                                values.forEach { value ->
                                    total += value.extraValuePrice(0, extraModel) * quantity
                                }
                            }
                        }
                    }
                }
            }
        }
        return total
    }

    /**
     * Working extras map for a slot. The fallback empty map is not put into slotExtras, so changes
     * made to it are not kept.
     */
    fun getExtrasMapAt(groupId: String, product: DishComboProductModel, slotIndex: Int): SnapshotStateMap<String, SnapshotStateList<ExtraValue>> {
        return viewModel.slotExtras[buildSelectionKey(groupId, product, slotIndex)] ?: mutableStateMapOf()
    }

    /**
     * True only while a group-type-0 product is open and its working counts sum to less than its
     * quantity, for example [1, 1] with quantity 3.
     */
    fun canAddMoreSlots(product: DishComboProductModel): Boolean {
        val group = viewModel.selectedGroup ?: return false
        if (group.group_type != 0) return false
        val counts = viewModel.slotQuantities ?: return false
        return counts.sum() < product.quantity
    }

    /**
     * Short text of a slot's chosen extras, joined with " / " and with " xN" for counts above 1,
     * for example "Cheese / Bacon x2". Working extras are preferred to saved ones. With an empty
     * groupId, the first key containing "_productId_" is used and the slot index is ignored.
     * Pizzas are described from their stored state instead.
     */
    fun getSelectedExtrasText(product: DishComboProductModel, groupId: String, slotIndex: Int): String {
        val extraKey = if (groupId.isEmpty()) {
            val suffix = "_${product.id}_"
            val key = (viewModel.slotExtras.keys + viewModel.savedExtras.keys).find { it.contains(suffix) } ?: return ""
            key
        } else {
            buildSelectionKey(groupId, product, slotIndex)
        }
        val selectedExtras = viewModel.slotExtras[extraKey]?.mapValues { it.value.toList() } ?: viewModel.savedExtras[extraKey].orEmpty()
        val storedState = viewModel.pizzaStates[extraKey]
        if (product.isPizza) {
            return describePizza(storedState)
        }
        val parts = mutableListOf<String>()
        product.availableAddOns().forEach { extra ->
            selectedExtras[extra.id]?.forEach { value ->
                parts.add(value.name + if (value.count.value > 1) " x${value.count.value}" else "")
            }
        }
        return parts.joinToString(" / ")
    }

    /**
     * First working slot where the summed counts of some extra fall below its min_choose, such as
     * an extra with min_choose 2 and one value at count 1. Returns null when no editor is open,
     * the product has no extras, or all slots meet their minimums.
     */
    fun findFirstUnderChosenIndex(product: DishComboProductModel): Int? {
        val groupId = viewModel.selectedGroupId ?: return null
        val extraModels = product.availableAddOns()
        if (extraModels.isEmpty()) return null
        return (0 until slotCount).find { slotIndex ->
            val selected = viewModel.slotExtras[buildSelectionKey(groupId, product, slotIndex)]
            for (extraModel in extraModels) {
                val currentCount = selected?.get(extraModel.id)?.sumOf { it.count.value } ?: 0
                val minChoose = extraModel.choose_limit.min_choose
                if (currentCount < minChoose) {
                    return@find true
                }
            }
            false
        }
    }

    /**
     * First slot for which the helper's isOverToppingCapacity reports true, using the live state
     * for the current slot. Returns null for non-pizzas.
     */
    fun findFirstEmptyPizzaIndex(product: DishComboProductModel): Int? {
        if (!product.isPizza) return null
        val helper = PizzaBuilderHelper()
        return (0 until slotCount).find { slotIndex ->
            val state = stateAt(product, slotIndex)
            helper.isOverToppingCapacity(state)
        }
    }

    /**
     * For pizzas, moves the editor to the slot found by findFirstEmptyPizzaIndex and shows the
     * helper's topping tips. Nothing happens when no slot is found.
     */
    fun selectBestSlot(product: DishComboProductModel) {
        if (!product.isPizza) return
        findFirstEmptyPizzaIndex(product)?.let { index ->
            if (index != viewModel.currentSlot) {
                setCurrentSlot(index)
            }
            PizzaBuilderHelper().showToppingTips(viewModel)
        }
    }

    /**
     * Snapshot of the live pizza editor. Modifier lists and topping portions are copied into new
     * lists, and each topping's extra value is copied with its count.
     */
    fun buildCurrentPizzaState(): ComboNestedPizzaState {
        return ComboNestedPizzaState(
            pizzaSizeItem = viewModel.pizzaSizeGroup.value,
            selectedPizzaModifiers = viewModel.selectedPizzaModifiers.mapValues { it.value.toList() },
            selectedPizzaToppings = viewModel.selectedToppings.map {
                it.copy(
                    portions = it.portions.toList(),
                    extraValue = it.extraValue?.copy()?.apply { count.value = it.extraValue?.count?.value ?: 1 }
                )
            }
        )
    }

    /**
     * Pizza state of a slot. The current slot comes from the live editor because its edits are not
     * stored yet; other slots come from pizzaStates. Without a selected group or a stored state,
     * an empty state is returned.
     */
    fun stateAt(product: DishComboProductModel, slotIndex: Int): ComboNestedPizzaState {
        val groupId = viewModel.selectedGroupId ?: return ComboNestedPizzaState()
        return if (slotIndex == viewModel.currentSlot) {
            buildCurrentPizzaState()
        } else {
            viewModel.pizzaStates[buildSelectionKey(groupId, product, slotIndex)] ?: ComboNestedPizzaState()
        }
    }

    /**
     * Default extras for a new slot, filtered the same way as in replaceSelection. Pizzas and
     * products without extras get an empty map.
     */
    fun buildDefaultExtras(product: DishComboProductModel): Map<String, List<ExtraValue>> {
        if (product.isPizza) return emptyMap()
        val extraModels = product.availableAddOns()
        if (extraModels.isEmpty()) return emptyMap()
        val result = mutableMapOf<String, List<ExtraValue>>()
        extraModels.forEach { extra ->
            extra.values?.filter { it.stock_status != "delisted" && it.stock_status != "out_of_stock_today" }
                ?.filter { it.is_default == true }
                ?.takeIf { it.isNotEmpty() }
                ?.let { result[extra.id] = it.map { value -> value.copy().apply { count.value = 1 } } }
        }
        return result
    }

    /**
     * Turns an observable slot map into a plain map with copied values, so committed extras do not
     * share the editor's lists.
     */
    fun SnapshotStateMap<String, SnapshotStateList<ExtraValue>>.copyExtraMap(): Map<String, List<ExtraValue>> {
        val result = mutableMapOf<String, List<ExtraValue>>()
        forEach { (key, values) ->
            result[key] = values.map { it.copy() }
        }
        return result
    }

    /**
     * Opposite of copyExtraMap: builds observable lists from copied values, so the editor can
     * change them without touching the source map.
     */
    fun Map<String, List<ExtraValue>>.toSnapshotMap(): SnapshotStateMap<String, SnapshotStateList<ExtraValue>> {
        return mutableStateMapOf<String, SnapshotStateList<ExtraValue>>().also { target ->
            forEach { (key, values) ->
                target[key] = mutableStateListOf<ExtraValue>().apply {
                    addAll(values.map { it.copy() })
                }
            }
        }
    }

    /**
     * Index of the first group not yet satisfied, or null when all are.
     */
    fun findFirstUnfinishedGroup(comboGroups: List<DishComboModel>): Int? {
        return comboGroups.indexOfFirst { group ->
            !isGroupSatisfied(group)
        }.takeIf { it >= 0 }
    }

    /**
     * How many more picks a group needs. For types other than 0, it is min_select_count minus the
     * group total, never below 0. For type 0, it sums each in-stock product's shortfall:
     * quantities 2 and 1 with counts 1 and 0 give 2.
     */
    fun countMissingSelections(group: DishComboModel): Int {
        if (group.group_type != 0) {
            val current = getGroupTotalCount(group.id)
            return ((group.min_select_count ?: 0) - current).coerceAtLeast(0)
        }
        val products = group.products.orEmpty().filter { it.stock_status == "in_stock" }
        return products.sumOf { product ->
            val current = getSelectionCounts(group.id, product)?.sum() ?: 0
            (product.quantity - current).coerceAtLeast(0)
        }
    }

    /**
     * The slot picker is shown only for pizzas in group type 1 with room left. Without repeat
     * selection, the product must also offer more than one size.
     */
    fun shouldShowSlotPicker(group: DishComboModel, product: DishComboProductModel): Boolean {
        if (group.group_type != 1 || !product.isPizza) return false
        if (group.allow_repeat_select.orFalse()) return canSelectMoreInGroup(group.id, product)
        return product.getPizzaVariantSizeKeys(group).filterNotNull().size > 1 && canSelectMoreInGroup(group.id, product)
    }

    /**
     * Whether a committed product may get one more unit. Without allow_repeat_select, only the
     * first unit is allowed. Otherwise the product's count must stay below max_select_count minus
     * the other products' counts: with max 5 and a group total of 4 of which this product has 1, 1
     * < 5 - 3, so the answer is true. A missing group answers false.
     */
    fun hasRemainingQuota(groupId: String, product: DishComboProductModel): Boolean {
        val group = viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: return false
        val selectedCount = getSelectionCounts(groupId, product)?.sum() ?: 0
        if (group.allow_repeat_select != true) return selectedCount < 1
        val groupTotal = getGroupTotalCount(groupId)
        return selectedCount < (group.max_select_count ?: 0) - (groupTotal - selectedCount)
    }

    /**
     * Working counts are preferred to committed ones; the answer is true with two or more slots.
     */
    fun hasMultipleSlots(groupId: String, product: DishComboProductModel): Boolean {
        val counts = viewModel.slotQuantities ?: getSelectionCounts(groupId, product)
        return (counts?.size ?: 0) > 1
    }

    /**
     * True when the editor has at least one working slot.
     */
    fun hasAnySlots(groupId: String, product: DishComboProductModel): Boolean {
        val counts = viewModel.slotQuantities ?: return false
        return counts.isNotEmpty()
    }

    /**
     * A slot with more than one unit can give one to a new slot, which addSlotOrIncrement relies
     * on in group type 0. Working counts are preferred to committed ones.
     */
    fun hasSplittableSlot(groupId: String, product: DishComboProductModel): Boolean {
        val counts = viewModel.slotQuantities ?: getSelectionCounts(groupId, product)
        return counts?.any { it > 1 } ?: false
    }

    /**
     * Adjusts a working slot by newCount units added to the current count, so current 2 and
     * newCount -1 give 1. Changes that would go below 1 are ignored but still return true. For
     * group types other than 0, an increase must fit the quota: with repeat selection,
     * max_select_count minus other products' committed counts, else 1; exceeding it returns false.
     * In group type 0, an increase past the product's quantity is ignored and still returns true.
     */
    fun canChangeCount(groupId: String, product: DishComboProductModel, slotIndex: Int, newCount: Int): Boolean {
        val group = viewModel.selectedDish.value?.combo_group_list?.find { it.id == groupId } ?: return true
        val counts = viewModel.slotQuantities ?: return true
        val currentCount = counts.getOrNull(slotIndex) ?: return true
        val updatedCount = newCount + currentCount
        if (updatedCount < 0) return true
        val delta = updatedCount - currentCount
        if (delta == 0) return true
        if (group.group_type != 0) {
            if (updatedCount < 1) return true
            if (delta > 0) {
                // For example, max_select_count 4 with 1 unit in other products leaves 3, so
                // working counts [2] may grow to 3 but not to 4.
                val remainingQuota = if (group.allow_repeat_select == true) {
                    val maxSelect = group.max_select_count ?: return true
                    val prefix = "${groupId}_"
                    val activeKey = buildProductKey(groupId, product)
                    val otherTotal = viewModel.slotCounts
                        .filter { it.key.startsWith(prefix) && it.key != activeKey }
                        .values
                        .sumOf { it.sum() }
                    maxSelect - otherTotal
                } else {
                    1
                }
                val selected = counts.sum() - currentCount + updatedCount
                if (selected > remainingQuota) return false
            }
            counts[slotIndex] = updatedCount
            return true
        }
        if (updatedCount < 1) return true
        if (delta > 0) {
            val selected = counts.sum() - currentCount + updatedCount
            if (selected > product.quantity) return true
        }
        counts[slotIndex] = updatedCount
        return true
    }

    /**
     * Joins the size name and every modifier value with a positive count, for example "Large /
     * Olives x2". Toppings are not described, and a null state gives an empty string.
     */
    fun describePizza(state: ComboNestedPizzaState?): String {
        if (state == null) return ""
        val parts = mutableListOf<String>()
        state.pizzaSizeItem?.name?.let(parts::add)
        state.selectedPizzaModifiers?.values?.flatten()?.forEach { value ->
            if (value.count.value > 0) {
                parts.add(value.name + if (value.count.value > 1) " x${value.count.value}" else "")
            }
        }
        return parts.joinToString(" / ")
    }

    /**
     * Builds the summary of a finished selection. Pizzas reuse describePizza; other products list
     * their values in the order of the product's extra models. Options are merged first and needs
     * afterwards, so needs win on a shared key.
     */
    fun describeSelection(selectedProduct: SelectedComboProduct): String {
        val isPizza = selectedProduct.product.isPizza
        if (isPizza) {
            return describePizza(
                ComboNestedPizzaState(
                    pizzaSizeItem = selectedProduct.pizzaSizeItem,
                    selectedPizzaModifiers = selectedProduct.selectedPizzaModifiers,
                    selectedPizzaToppings = selectedProduct.selectedPizzaToppings
                )
            )
        }
        val selectedMap = mutableMapOf<String, List<ExtraValue>>()
        selectedProduct.selectedOptions?.let { selectedMap.putAll(it) }
        selectedProduct.selectedNeeds?.let { selectedMap.putAll(it) }
        val parts = mutableListOf<String>()
        selectedProduct.product.availableAddOns().forEach { extraModel ->
            val values = selectedMap[extraModel.id] ?: return@forEach
            values.forEach { value ->
                parts.add(value.name + if (value.count.value > 1) " x${value.count.value}" else "")
            }
        }
        return parts.joinToString(" / ")
    }

    /**
     * Stores the live pizza for the current slot. Non-pizzas, a missing selection or an
     * effectively empty state store nothing, so an untouched slot keeps its previous stored state.
     * Otherwise the selection switches to the variant matching the chosen size, and a deep copy is
     * stored under that variant's key.
     */
    fun savePendingPizzaState() {
        val product = viewModel.selectedProduct.value ?: return
        val groupId = viewModel.selectedGroupId ?: return
        if (!product.isPizza) return
        val group = findGroup(groupId)
        val currentSlot = viewModel.currentSlot
        val state = buildCurrentPizzaState()
        if (state.isEffectivelyEmpty()) return
        val actualProduct = group?.let { product.resolvePizzaForSize(it, state.pizzaSizeItem?.size_id) } ?: product
        viewModel.selectedProduct.value = actualProduct
        viewModel.pizzaStates[buildSelectionKey(groupId, actualProduct, currentSlot)] = state.copyDeep()
    }

    /**
     * Seeds slot 0 of a committed pizza with defaults by preparing the live editor and storing a
     * snapshot of it. This overwrites the live editor fields.
     */
    fun addPizzaSlot(group: DishComboModel, product: DishComboProductModel) {
        prepareNestedPizza(group, product)
        viewModel.pizzaStates[buildSelectionKey(group.id, product, 0)] = buildCurrentPizzaState()
        viewModel.refreshSummary()
    }

    /**
     * Group types other than 0 defer to isGroupComplete with the committed group total. Type 0
     * needs every in-stock product to reach its own quantity.
     */
    fun isGroupSatisfied(group: DishComboModel): Boolean {
        return if (group.group_type != 0) {
            group.isSelectionCountValid(getGroupTotalCount(group.id))
        } else {
            group.products.orEmpty().filter { it.stock_status == "in_stock" }.all { (getSelectionCounts(group.id, it)?.sum() ?: 0) >= it.quantity }
        }
    }

    /**
     * Converts committed selections into SelectedComboProduct entries. Products that need a
     * selection yield one entry per slot, with that slot's count, extras (none for pizzas) and
     * stored pizza state. Other products yield a single entry with all units summed at slot 0.
     */
    fun toSelectedProducts(dish: DishesModel): List<SelectedComboProduct> {
        val result = mutableListOf<SelectedComboProduct>()
        dish.combo_group_list.orEmpty().forEach { group ->
            val products = if (group.group_type == 1) {
                group.getUniqueTileProducts()
            } else {
                group.products.orEmpty()
            }
            products.forEach { product ->
                val counts = getSelectionCounts(group.id, product).orEmpty()
                if (counts.isEmpty()) return@forEach
                if (product.needsCustomization()) {
                    counts.indices.forEach { slotIndex ->
                        val selectionKey = buildSelectionKey(group.id, product, slotIndex)
                        val extras = if (product.isPizza) null else viewModel.savedExtras[selectionKey]
                        val storedState = viewModel.pizzaStates[selectionKey]
                        result.add(
                            buildSelectedProduct(group.id, product, slotIndex, extras, counts[slotIndex])
                                .withPizzaState(group, storedState)
                        )
                    }
                } else {
                    result.add(buildSelectedProduct(group.id, product, 0, null, counts.sum()))
                }
            }
        }
        return result
    }

    // Moves the slot data stored after the removed index one position down.
    fun shiftSlotsAfter(groupId: String, product: DishComboProductModel, removedIndex: Int) {
        // Slot indexes are parsed from the text after the last underscore; a key that does not end
        // in a number maps to -1 and is left alone. Entries are copied out before the maps change.
        // Only working extras and pizza states move; savedExtras is not shifted.
        val prefix = buildGroupKeyPrefix(groupId, product)
        val extras = viewModel.slotExtras
            .filter { it.key.startsWith(prefix) }
            .mapKeys { it.key.substringAfterLast("_").toIntOrNull() ?: -1 }
            .filter { it.key > removedIndex }
        extras.toSortedMap().forEach { (index, value) ->
            viewModel.slotExtras.remove(buildSelectionKey(groupId, product, index))
            viewModel.slotExtras[buildSelectionKey(groupId, product, index - 1)] = value
        }
        val states = viewModel.pizzaStates
            .filter { it.key.startsWith(prefix) }
            .mapKeys { it.key.substringAfterLast("_").toIntOrNull() ?: -1 }
            .filter { it.key > removedIndex }
        states.toSortedMap().forEach { (index, value) ->
            viewModel.pizzaStates.remove(buildSelectionKey(groupId, product, index))
            viewModel.pizzaStates[buildSelectionKey(groupId, product, index - 1)] = value
        }
    }

    /**
     * Whether the product may take one more unit in its group. Its own total comes from the
     * working counts while its group is open, else from committed counts, and other products'
     * committed counts are added in. A maxSelectable of 0 or less means no limit. Without repeat
     * selection, pizzas also need a free size and other products must have no unit yet. For
     * example, max 3 with others 1 and current 1 gives 1 < 2, so true.
     */
    fun canSelectMoreInGroup(groupId: String, product: DishComboProductModel): Boolean {
        val group = findGroup(groupId) ?: return false
        val counts = viewModel.slotQuantities
        val currentTotal = if (counts != null && viewModel.selectedGroupId == groupId) {
            counts.sum()
        } else {
            getSelectionCounts(groupId, product)?.sum() ?: 0
        }
        val prefix = "${groupId}_"
        val activeKey = buildProductKey(groupId, product)
        val otherTotal = viewModel.slotCounts
            .filter { it.key.startsWith(prefix) && it.key != activeKey }
            .values
            .sumOf { it.sum() }
        val maxSelectable = group.getSelectableCount()
        val hasQuantityLimit = maxSelectable <= 0 || currentTotal < (maxSelectable - otherTotal)
        if (group.allow_repeat_select != true) {
            return if (product.isPizza) {
                hasQuantityLimit && countRemainingSizeChoices(group, product) > 0
            } else {
                currentTotal < 1
            }
        }
        return hasQuantityLimit
    }

    /**
     * Wraps one slot as a SelectedComboProduct, splitting its extras into needs (type "needing")
     * and options (any other type). Extras whose id matches no extra model are dropped, and an
     * empty side becomes null.
     */
    fun buildSelectedProduct(
        groupId: String,
        product: DishComboProductModel,
        slotIndex: Int,
        extras: Map<String, List<ExtraValue>>?,
        quantity: Int
    ): SelectedComboProduct {
        if (extras.isNullOrEmpty()) {
            return SelectedComboProduct(groupId, product, quantity)
        }
        val extraModels = product.availableAddOns()
        val needing = extras.filterKeys { key ->
            extraModels.any { it.id == key && it.type == "needing" }
        }
        val options = extras.filterKeys { key ->
            extraModels.any { it.id == key && it.type != "needing" }
        }
        return SelectedComboProduct(
            groupId,
            product,
            quantity,
            slotIndex,
            selectedOptions = options.toOptionalMap(),
            selectedNeeds = needing.toOptionalMap()
        )
    }

    /**
     * Adds a stored pizza configuration to a selected product, swapping in the variant for the
     * stored size and copying the toppings. Non-pizzas and missing states are returned unchanged.
     */
    fun SelectedComboProduct.withPizzaState(
        group: DishComboModel,
        storedState: ComboNestedPizzaState?
    ): SelectedComboProduct {
        if (storedState == null || !product.isPizza) return this
        val actualProduct = product.resolvePizzaForSize(group, storedState.pizzaSizeItem?.size_id)
        return copy(
            product = actualProduct,
            pizzaSizeItem = storedState.pizzaSizeItem,
            selectedPizzaModifiers = storedState.selectedPizzaModifiers,
            selectedPizzaToppings = storedState.selectedPizzaToppings.map {
                it.copy(
                    portions = it.portions.toList(),
                    extraValue = it.extraValue?.copy()
                )
            }
        )
    }

    /**
     * Empty maps become null, so SelectedComboProduct receives null rather than an empty map.
     */
    private fun <T> Map<String, T>.toOptionalMap(): Map<String, T>? = if (isEmpty()) null else this
}
