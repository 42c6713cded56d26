package com.fensaren.phone_order.place_order.view_model

import app.checkout.viewmodel.loginAndRefresh
import app.checkout.viewmodel.refreshUserAndShop
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishComboModel
import com.fensaren.data.dish.model.DishComboProductModel
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaBuilderStep
import com.fensaren.data.dish.model.PizzaBuilderStepItem
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.model.SkuModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.ComboNestedPizzaState
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_common.order.model.SelectedTopping
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.model.PizzaPriceResult
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.utils.PriceFormatter
import dagger.hilt.android.lifecycle.HiltViewModel
import ui.dialog.ConfirmDialogController
import dish.extensions.availableValues
import dish.extensions.calculatePrice
import dish.extensions.calculateSkuPrice
import dish.extensions.extraValuePrice
import dish.extensions.getAllExtras
import dish.extensions.getNeedingExtras
import dish.extensions.getOptionExtras
import dish.extensions.getSkuIndex
import dish.extensions.initDefaultExtrasForList
import dish.extensions.initPizzaDefaultExtras
import dish.extensions.isBundleProduct
import dish.extensions.isCombo
import javax.inject.Inject
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.launch
import app.pricing.PizzaPriceCalculator
import phone_order.combo.ComboSelectionManager

/**
 * PlaceOrderViewModel - Triple-list state management
 *
 * Maintains three independent data lists: all data, out of stock, in stock,
 * and display switches between the corresponding list based on currentFilter
 */
@HiltViewModel
class PlaceOrderViewModel @Inject constructor(
    private val dishesRepository: DishesRepository,
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    // ========== UI State ==========
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    private var tableId: String = ""
    private var tableName: String = ""
    var user: User? = null
    val showAdBanner = mutableStateOf(true)
    val orderTypeEmpty = mutableStateOf(true)
    val orderTypeSelected = mutableStateOf(false)
    val orderType = mutableStateOf("in-store")  // Available: in-store | take-away
    val orderTypeOptions = mutableStateOf(listOf("in-store", "take-away"))

    // Current store info
    val currentStore = mutableStateOf<ShopsItemModel?>(null)
    var isEditing by mutableStateOf(false)
    val dishSearch = mutableStateOf("")
    val searchResults = mutableStateListOf<DishesModel>()

    val currentCategories = mutableStateOf<List<DishesCategory>?>(null)
    val currentDishMap = mutableStateOf<Map<String, List<DishesModel>>?>(null)

    // ========== Internal Data State ==========
    // Three sets of final data, use SnapshotStateList to support automatic update on add/delete
    private val allCategories = mutableStateListOf<DishesCategory>()
    private val outOfStockCategories = mutableStateListOf<DishesCategory>()
    private val inStockCategories = mutableStateListOf<DishesCategory>()

    private val allDishes = mutableStateMapOf<String, List<DishesModel>>()
    private val outOfStockDishes = mutableStateMapOf<String, List<DishesModel>>()
    private val inStockDishes = mutableStateMapOf<String, List<DishesModel>>()

    val selectedCategoryId = mutableStateOf<String?>(null)

    // Shopping cart
    val cartDishes = mutableStateMapOf<String, ShoppingCarDishes>()
    val selectedDish = mutableStateOf<DishesModel?>(null)
    val selectedSkuId = mutableStateOf<SkuModel?>(null)
    // Cart interaction state centralized in ViewModel
    val selectedOptions = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>()
    val selectedNeeds = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>()

    // Pizza interaction state centralized in ViewModel
    val selectedSizeItem = mutableStateOf<PizzaSizeGroupItem?>(null)
    var selectedSizeKey by mutableStateOf<String?>(null)
    var pizzaQuantity by mutableStateOf(0)
    val optionsAdded = mutableStateMapOf<String, List<ExtraValue>>()
    val needsAdded = mutableStateMapOf<String, List<ExtraValue>>()
    var pizzaToppings by mutableStateOf<SnapshotStateList<SelectedTopping>?>(null)
    val pizzaModifiers = mutableStateMapOf<String, List<ExtraValue>>()

    val pizzaSizeGroup = mutableStateOf<PizzaSizeGroupItem?>(null)  // Current selected size
    // Pizza modifiers selected in the builder: extraId -> values
    val selectedPizzaModifiers = mutableStateMapOf<String, SnapshotStateList<ExtraValue>>()
    val selectedToppings = mutableStateListOf<SelectedTopping>()

    // Pizza price calculation
    val pizzaPriceCalculator = PizzaPriceCalculator()

    val currentFilter = mutableStateOf("")
    var isReady by mutableStateOf(false)
    val isComboVisible = mutableStateOf(false)

    val emptyCategoryHint = mutableStateOf("")
    val defaultQuantity = mutableStateOf(1)

    val dishSearchHint = mutableStateOf("")

    // Combo selector for handling combo-specific logic
    val comboSelection = ComboSelectionManager(this)

    // Combo choices kept by comboSelection: committed counts, extras and nested pizza states per
    // product slot, and the working copy of the product open in the editor.
    val selectedProduct = mutableStateOf<DishComboProductModel?>(null)
    var selectedGroupId by mutableStateOf<String?>(null)
    var selectedGroup by mutableStateOf<DishComboModel?>(null)
    var currentSlot by mutableStateOf(0)
    var slotQuantities by mutableStateOf<SnapshotStateList<Int>?>(null)
    val slotExtras = mutableStateMapOf<String, SnapshotStateMap<String, SnapshotStateList<ExtraValue>>>()
    val savedExtras = mutableStateMapOf<String, Map<String, List<ExtraValue>>>()
    val slotCounts = mutableStateMapOf<String, SnapshotStateList<Int>>()
    val pizzaStates = mutableStateMapOf<String, ComboNestedPizzaState>()
    var isPizzaEdited by mutableStateOf(false)
    val comboQuantity = mutableStateOf(1)
    // Changing it makes the page compose the combo pizza builder afresh.
    var selectorKey by mutableStateOf(0)

    val isProcessing = mutableStateOf(false)

    // Shopping cart UI state
    val showCart = mutableStateOf(false)
    var isCartOpen by showCart
    val selectedIndex = mutableStateOf(0)

    // Page state: the dish selector is open; the sign-out (admin) dialog; the abnormal-shop alert;
    // the label shown while the order is being created; a pay-button flag the idle timer raises
    val showSelector = mutableStateOf(false)
    val showSignOut = mutableStateOf(false)
    val showAlert = mutableStateOf(false)
    val buttonText = mutableStateOf("")
    val payButtonState = mutableStateOf(false)
    // Taps on the logo that open the admin entry (sign out)
    var pinClickCount = 0
    // Set when adding is refused because a required choice is short of its minimum
    val showRequiredTips = mutableStateOf(false)

    private val dishesClassifier = DishesClassifier()

    private fun observeConnectionValidity() {
        viewModelScope.launch {
            ConnectionValidity.validityState.collect { status ->
                if (status == "invalid") {
                    this@PlaceOrderViewModel.refreshUserAndShop(
                        userRepository,
                        shopRepository,
                        StringUtils.getString(R.string.account_logout)
                    )
                }
            }
        }
    }

    // ========== Event Handlers (writes) ==========

    fun skuIndexOf(selectedSku: SkuModel?): Int {
        return selectedDish.value?.let { dish -> dish.getSkuIndex(selectedSku) } ?: 0
    }

    /**
     * Looks up the selected toppings for the given (toppingId, extraValueId) keys, skipping missing ones.
     */
    fun freeUnitToppings(freeUnitKeys: List<Pair<String, String>>): List<SelectedTopping> {
        if (freeUnitKeys.isEmpty()) {
            return emptyList()
        }
        // A topping without an extraValue is keyed with an empty value id. If two toppings share a
        // key, the later one wins.
        val toppingByKey = selectedToppings.associateBy { it.toppingId to (it.extraValue?.id ?: "") }
        // Keys with no selected topping are skipped, so the result can be shorter than
        // freeUnitKeys.
        return freeUnitKeys.mapNotNull { toppingByKey[it] }
    }

    fun updateOrderType() {
        val options = orderTypeOptions.value
        // Auto-select the order type only when exactly one is offered
        val single = options.singleOrNull()
        if (single != null) {
            orderType.value = single
            orderTypeEmpty.value = false
            orderTypeSelected.value = true
        } else {
            orderTypeEmpty.value = true
            orderTypeSelected.value = false
        }
    }

    fun refresh() {
        loginAndRefresh(loginRepository, userRepository, shopRepository)
    }

    /**
     * Select SKU - centralize SKU selection logic
     */
    fun selectSku(sku: SkuModel) {
        // Out-of-stock SKUs are ignored and the previous selection is kept.
        if (sku.stock_status == "in_stock") {
            selectedSkuId.value = sku
        }
    }

    fun selectDish(dish: DishesModel) {
        this.selectedDish.value = dish
        showRequiredTips.value = false

        // Initialize quantities
        dish.extra_option_list?.forEach { model -> model.values?.forEach { ev -> ev.count.value = 1 } }
        dish.extra_needing_list?.forEach { model -> model.values?.forEach { ev -> ev.count.value = 1 } }
        dish.availableValues().forEach { model -> model.values?.forEach { ev -> ev.count.value = 1 } }

        // Initialize bundle_reverse_group quantities
        dish.pizza_builder_steps?.forEach { step: PizzaBuilderStep ->
            step.items?.forEach { item: PizzaBuilderStepItem ->
                if (item.group_type == 2 && item.extra_option != null) {
                    item.extra_option?.values?.forEach { ev -> ev.count.value = 1 }
                }
            }
        }

        // Reset pizza state
        optionsAdded.clear()
        needsAdded.clear()
        selectedSizeItem.value = null
        selectedSizeKey = null
        pizzaQuantity = 0
        pizzaSizeGroup.value = null
        selectedPizzaModifiers.clear()
        selectedToppings.clear()

        // Initialize based on dish type using shared helpers
        when {
            dish.isCombo() -> {
                comboSelector.initFromDish(dish)
            }
            dish.isBundleProduct() -> {
                initPizzaDefaultExtras(dish, selectedPizzaModifiers)
            }
            else -> {
                // Normal product: prefer the default in-stock sku, else the first in-stock sku
                selectedSkuId.value = dish.sku_list
                    ?.firstOrNull { it.spec.is_default && it.stock_status == "in_stock" }
                    ?: dish.sku_list?.firstOrNull { it.stock_status == "in_stock" }
                selectedOptions.clear()
                selectedNeeds.clear()
                initDefaultExtrasForList(dish.getOptionExtras(), selectedOptions)
                initDefaultExtrasForList(dish.getNeedingExtras(), selectedNeeds)
            }
        }
    }

    /**
     * Update cart - centralize cart update logic
     */
    fun updateCart(
        operateType: DishesOperate,
        dish: DishesModel,
        selectedSku: SkuModel? = null,
        selectedOptions: Map<String, List<ExtraValue>>? = null,
        selectedNeeds: Map<String, List<ExtraValue>>? = null,
        quantity: Int = 1,
        selectedComboProducts: List<SelectedComboProduct>? = null,
        pizzaSizeItem: PizzaSizeGroupItem? = null,
        pizzaModifiers: Map<String, List<ExtraValue>>? = null,
        pizzaToppings: List<SelectedTopping>? = null
    ) {
        val flatOptions = selectedOptions?.values?.flatten()

        // Create temporary object to calculate shoppingCarId
        val sizeState = mutableStateOf(pizzaSizeItem)
        val toppings = mutableStateListOf<SelectedTopping>()
        if (pizzaToppings != null) {
            toppings.addAll(pizzaToppings)
        }
        // This throwaway item exists only to compute the cart key from the passed selections. The
        // toppings go into a fresh state list so the key is built from the arguments, not from the
        // builder's live list.
        val shoppingCarDishesId = ShoppingCarDishes(
            dish = dish,
            selectedSku = selectedSku,
            selectedOptions = selectedOptions,
            selectedNeeds = selectedNeeds,
            selectedComboProducts = selectedComboProducts,
            selectPizzaSizeGroupItem = sizeState,
            selectedPizzaToppings = toppings,
            selectedPizzaModifiers = pizzaModifiers
        ).shoppingCarId

        // Each distinct configuration is its own cart line, keyed by shoppingCarId. Add on an
        // existing line only raises its quantity and leaves its stored price alone. Sub at
        // quantity 1 removes the line, above 1 it takes off exactly one whatever quantity was
        // passed, and below 1 it does nothing.
        cartDishes[shoppingCarDishesId]?.let { existingDish ->
            when (operateType) {
                DishesOperate.Add -> existingDish.quantity.value += quantity
                DishesOperate.Sub -> {
                    if (existingDish.quantity.value == 1) {
                        cartDishes.remove(shoppingCarDishesId)
                    } else if (existingDish.quantity.value > 1) {
                        existingDish.quantity.value -= 1
                    }
                }
                else -> Unit
            }
        } ?: run {
            // Only Add creates a line; Sub or any other operation on a missing key is a no-op.
            if (operateType == DishesOperate.Add) {
                // Create cart item with deep copied nested objects to prevent aliasing:
                // cart items should be snapshots, not live references
                val copiedSkuId = selectedSku?.copy()
                val copiedOptions = selectedOptions?.mapValues { (_, values) ->
                    values.map { it.copy() }
                }
                val copiedNeeds = selectedNeeds?.mapValues { (_, values) ->
                    values.map { it.copy() }
                }

                // The price is fixed when the line is created. A combo's price comes from
                // comboSelector's current state, not from the selectedComboProducts argument.
                val cartPrice = if (dish.isBundleProduct()) {
                    val pizzaToppingList = mutableStateListOf<SelectedTopping>()
                    if (pizzaToppings != null) {
                        pizzaToppingList.addAll(pizzaToppings)
                    }
                    val tempCartItem = ShoppingCarDishes(
                        dish, null, null, null, null, null,
                        mutableStateOf(0L), mutableStateOf(quantity),
                        selectPizzaSizeGroupItem = mutableStateOf(pizzaSizeItem),
                        selectedPizzaToppings = pizzaToppingList,
                        selectedPizzaModifiers = pizzaModifiers
                    )
                    pizzaPriceCalculator.calculatePizzaPrice(tempCartItem).totalPrice
                } else if (dish.isCombo()) {
                    comboSelector.totalPrice()
                } else {
                    dish.calculatePrice(selectedSku, flatOptions, selectedNeeds)
                }

                val priceState = mutableStateOf(cartPrice)
                val quantityState = mutableStateOf(quantity)
                val sizeQtyState = mutableStateOf(pizzaSizeItem)
                val cartToppings = mutableStateListOf<SelectedTopping>()
                if (pizzaToppings != null) {
                    cartToppings.addAll(pizzaToppings)
                }

                cartDishes[shoppingCarDishesId] = ShoppingCarDishes(
                    dish = dish,
                    selectedSku = copiedSkuId,
                    selectedOptions = copiedOptions,
                    selectedNeeds = copiedNeeds,
                    price = priceState,
                    quantity = quantityState,
                    selectedComboProducts = selectedComboProducts,
                    selectPizzaSizeGroupItem = sizeQtyState,
                    selectedPizzaToppings = cartToppings,
                    selectedPizzaModifiers = pizzaModifiers
                )
            }
        }
    }

    /**
     * Calculate pizza price from the current builder state
     */
    fun calculatePizzaPrice(dish: DishesModel): PizzaPriceResult {
        // Size and toppings are the builder's own state objects, so the result tracks live edits.
        // Modifiers are copied into plain lists for this one calculation.
        val tempCartItem = ShoppingCarDishes(
            dish, null, null, null, null, null,
            mutableStateOf(0L), mutableStateOf(1),
            selectPizzaSizeGroupItem = pizzaSizeGroup,
            selectedPizzaToppings = selectedToppings,
            selectedPizzaModifiers = selectedPizzaModifiers.mapValues { it.value.toList() }
        )
        return pizzaPriceCalculator.calculatePizzaPrice(tempCartItem)
    }

    /**
     * Calculate dish price and sync it to the matching cart item
     */
    fun dishPrice(dish: DishesModel, selectedSku: SkuModel?): Long {
        // The key is built with no options or needs, so only the cart line whose key matches that
        // combination gets its price overwritten. If none matches, the price is just returned.
        val tempCartItem = ShoppingCarDishes(
            dish = dish,
            selectedSku = selectedSku,
            selectedOptions = null,
            selectedNeeds = null
        )
        val cartItem = cartDishes[tempCartItem.shoppingCarId]
        val price = dish.calculateSkuPrice(selectedSku)
        cartItem?.price?.value = price
        return price
    }

    fun setOrderType(type: String) {
        viewModelScope.launch {
            orderType.value = type
            orderTypeEmpty.value = false
            orderTypeSelected.value = true
            // The cart closes before the reload so it is not shown against stale dish data.
            isCartOpen = false
            refreshDishes()
        }
    }

    /**
     * Search dishes - centralize search logic
     */
    fun searchDishes(dishSearch: String) {
        this.dishSearch.value = dishSearch
        searchResults.clear()

        val currentDishes = allDishes.values
        // The search runs over allDishes, so out-of-stock dishes are found too. Names match
        // case-insensitively and dishes_code case-sensitively. A dish listed under several
        // categories shows once, by id. An empty query matches every dish, because contains("") is
        // true.
        val results = currentDishes.map { it.filter { dish ->
            dish.name.contains(dishSearch, ignoreCase = true) || dish.dishes_code.contains(dishSearch)
        } }.flatten().distinctBy { dish -> dish.id }

        searchResults.addAll(results)
    }

    /**
     * Select category without clearing the search box
     */
    fun selectCategory(categoryId: String?) {
        // The dish list comes from the map that matches currentFilter. An unknown
        // id gives an empty list, and a null id leaves currentDishMap unchanged.
        selectedCategoryId.value = categoryId
        categoryId?.let {
            val dishes = when (currentFilter.value) {
                "in_stock" -> inStockDishes
                "out_of_stock_today" -> outOfStockDishes
                else -> allDishes
            }.get(it)
            currentDishMap.value = mapOf(it to (dishes ?: emptyList()))
        }
    }

    /**
     * Remove cart items by id
     */
    fun removeCartDishes(dishesIds: Array<String>) {
        // The reload runs in the background, so the removal below finishes before new dish data
        // arrives.
        viewModelScope.launch {
            loadDishes()
        }
        // The iterator is needed to remove entries while walking the map; matching is on each
        // item's shoppingCarId.
        val iterator = cartDishes.entries.iterator()
        while (iterator.hasNext()) {
            if (dishesIds.contains(iterator.next().value.shoppingCarId)) {
                iterator.remove()
            }
        }
    }

    /**
     * Classify dishes and populate state
     */
    fun applyClassification(allDishesData: List<CategorizedDishesModel>?) {
        val result = dishesClassifier.classifyDishes(allDishesData.orEmpty())

        // All three category and dish sets are replaced wholesale, so nothing from the previous
        // load survives.
        allCategories.clear()
        allCategories.addAll(result.allCategories)
        allDishes.clear()
        allDishes.putAll(result.allDishes)

        inStockCategories.clear()
        inStockCategories.addAll(result.inStockCategories)
        inStockDishes.clear()
        inStockDishes.putAll(result.inStockDishes)

        outOfStockCategories.clear()
        outOfStockCategories.addAll(result.outOfStockCategories)
        outOfStockDishes.clear()
        outOfStockDishes.putAll(result.outOfStockDishes)

        // Default display: in-stock tab
        filterDishes("in_stock")

        // Show warning only if in-stock list is empty
        emptyCategoryHint.value = if (inStockCategories.isEmpty()) "Dish category is empty!" else ""
    }

    /**
     * Remove a single cart item
     */
    fun removeCartDish(selectedDish: ShoppingCarDishes) {
        cartDishes.remove(selectedDish.shoppingCarId)
    }

    /**
     * Reset pizza builder state and close the cart
     */
    fun reset() {
        isCartOpen = false
        pizzaSizeGroup.value = null
        selectedToppings.clear()
        selectedPizzaModifiers.clear()
    }

    // The page's names for the state above: the menu is drawn once the dishes are loaded; the
    // combo editor's mode is isEditing and its combo the group open in it; the size picked in the
    // pizza builder; the ad page; the cart lines; the search text; the label shown while the
    // order is created.
    val showCompleted = derivedStateOf { loadState.value == LoadState.Completed }
    val comboMode get() = isEditing
    fun setComboMode(enabled: Boolean) {
        isEditing = enabled
    }
    fun selectedCombo(): DishComboModel? = selectedGroup
    val selectedSize get() = pizzaSizeGroup
    val showAdPage get() = showAdBanner
    val cartItems get() = cartDishes
    val searchText get() = dishSearch
    fun setSearchText(text: String) = searchDishes(text)
    val loadingText get() = buttonText

    // The activity's names: the order type was chosen; the order-type dialog shows; the table
    // (and order-type skip) handed in at start; the single order type taken without the dialog; a
    // menu update; the ad banner (and dish state) after a payment.
    val orderTypeSelectState get() = orderTypeSelected
    val orderTypeDialogState get() = orderTypeEmpty
    fun initTableInfo(tableId: String?, tableName: String?, isEnableOrderType: Boolean) =
        loadTable(tableId, tableName, isEnableOrderType)
    fun skipOrderTypeSelect() = updateOrderType()
    fun reloadMenu() = refreshDishes()
    fun setAdBanner(isNeedAdBanner: Boolean) = resetDishState(isNeedAdBanner)

    // The combo editor's names: the manager, the product open in it and its slot counts; a confirmed
    // combo ends the edit and keeps it.
    val comboSelectionManager get() = comboSelection
    val comboSelector get() = comboSelection
    val currentCombinationDish get() = selectedProduct
    val groupInstanceCounts get() = slotQuantities
    fun setComboConfirmed(confirmed: Boolean) = comboSelection.finishEditing(confirmed)
    // The product editor's names for the same state: the group and slot open in it, and whether
    // its unmet choices are pointed out (set once the guest has pressed on with them open).
    val currentGroupId get() = selectedGroupId
    val currentGroupIndex get() = currentSlot
    fun isEditingLocked() = isPizzaEdited
    // The pizza builder's names: the combo product and group it builds for, the combo dish, the
    // slot counts, the manager, the picked size, the quantity, the modifiers, Next pressed.
    fun comboProductState() = selectedProduct
    fun currentCombo() = selectedGroup
    fun comboDishState() = selectedDish
    fun comboSelections() = slotQuantities
    fun comboManager() = comboSelection
    fun selectedSizeState() = pizzaSizeGroup
    fun quantityState() = defaultQuantity
    fun extraCache() = selectedPizzaModifiers
    fun setNextPressed(pressed: Boolean) {
        isPizzaEdited = pressed
    }

    /**
     * Closes the pizza builder: its size, toppings and modifiers are cleared (see reset).
     */
    fun close() = reset()

    /**
     * Signs the kiosk out from the admin entry: the account is logged out and the stored user and
     * shop are cleared (loginAndRefresh).
     */
    fun signOut() = refresh()

    /**
     * Called by comboSelection whenever the editor's summary changes.
     */
    fun refreshSummary() {
        selectorKey++
    }

    /**
     * Reset dish list state
     */
    fun resetDishState(isNeedAdBanner: Boolean) {
        val value = currentCategories.value
        val first = value?.firstOrNull()
        // When currentCategories is null or empty, the category selection and dish map are left
        // unchanged.
        selectCategory(first?.id)
        // Clear search box and cart list
        dishSearch.value = ""
        cartDishes.clear()
        // Update order type related state
        orderTypeEmpty.value = true
        // Reset edit status and popup state
        isEditing = false
        selectedDish.value = null
        payButtonState.value = false
        isComboVisible.value = false
        // Clear pizza-related state when resetting dish state
        selectedSizeItem.value = null
        selectedSizeKey = null
        pizzaQuantity = 0
        optionsAdded.clear()
        // Configure ad banner display based on parameter
        if (isNeedAdBanner) {
            // The banner shows only when the setting exists and has at least one ad image.
            val ads = KioskThemeManager.setting?.ad_page_images
            showAdBanner.value = ads.isNullOrEmpty().not()
        } else {
            showAdBanner.value = false
        }
        isCartOpen = false
    }

    fun loadTable(tableId: String?, tableName: String?, isEnableOrderType: Boolean) {
        // Every call starts another collector on viewModelScope.
        observeConnectionValidity()
        this.tableId = tableId ?: ""
        this.tableName = tableName ?: ""
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val userInfo = userRepository.getUser()
            // Only the two known order types are kept. If none remain, both come back; for example
            // ["delivery"] becomes ["in-store", "take-away"].
            val keepOrderTypes = KioskThemeManager.setting?.order_type_list
                ?: listOf("in-store", "take-away")
            orderTypeOptions.value = keepOrderTypes.filter { it == "in-store" || it == "take-away" }
                .ifEmpty { listOf("in-store", "take-away") }
            if (isEnableOrderType) {
                updateOrderType()
            }
            val currentUser = userInfo?.user
            user = currentUser
            // With no stored user, loading stops here and loadState stays Loading.
            if (currentUser == null) return@launch
            val result = shopRepository.fetchShopById(
                currentUser.shopId,
                currentUser.supplierId
            )

            // A failed shop fetch is ignored and dishes still load.
            result.onSuccess { model ->
                currentStore.value = model
                shopRepository.saveCurrentStoreCode(model)
            }
            loadDishes()
            // A failed or empty dish load leaves these sets as they were, so a first load that
            // fails ends in Error.
            if (allCategories.isEmpty() || allDishes.isEmpty()) {
                loadState.value = LoadState.Error
            } else {
                loadState.value = LoadState.Completed
            }
        }
    }

    fun refreshDishes() {
        viewModelScope.launch {
            loadDishes()
        }
    }

    /**
     * Core method: Unified dish loading
     */
    suspend fun loadDishes() {
        // Without a user the fetch is made with an empty shop id.
        val shopId = user?.shopId ?: ""
        val result = dishesRepository.fetchKioskDishes(shopId)

        // On failure or null items the previous classification is kept.
        result.onSuccess { model ->
            model?.items?.let { allDishesData ->
                applyClassification(allDishesData)
            }
        }
    }

    fun filterDishes(filter: String) {
        currentFilter.value = filter
        currentCategories.value = when (filter) {
            "in_stock" -> inStockCategories
            "out_of_stock_today" -> outOfStockCategories
            else -> allCategories
        }
        // With no category chosen, the full map for the filter is shown first. It is then narrowed
        // to the first category's dishes for that filter, if that filter has any categories.
        if (selectedCategoryId.value == null) {
            currentDishMap.value = when (filter) {
                "in_stock" -> inStockDishes
                "out_of_stock_today" -> outOfStockDishes
                else -> allDishes
            }
            return currentCategories.value?.firstOrNull()?.let { selectCategory(it.id) } ?: Unit
        }
        // A chosen category is kept across filter changes even if the new filter does not list it.
        selectCategory(selectedCategoryId.value)
    }

    fun removeTopping(toppingId: String, extraValue: ExtraValue) {
        selectedToppings.removeAll { it.toppingId == toppingId && it.extraValue?.id == extraValue.id }
    }

    fun addTopping(extraValue: ExtraValue, topping: ExtraModel, portions: List<PizzaPortion>, levelId: String?) {
        // A topping is identified by the pair of toppingId and extraValue id, matching the keys
        // used by freeUnitToppings.
        val existingIndex = selectedToppings.indexOfFirst { it.toppingId == topping.id && it.extraValue?.id == extraValue.id }

        if (existingIndex >= 0) {
            // Re-adding a selected topping replaces its portions with duplicates dropped.
            // Re-adding it with no portions removes it.
            if (portions.isNotEmpty()) {
                val existing = selectedToppings[existingIndex]
                selectedToppings[existingIndex] = existing.copy(portions = portions.distinct())
            } else {
                removeTopping(topping.id, extraValue)
            }
        } else {
            val totalToppings = selectedToppings.size
            val maxCapacity = pizzaSizeGroup.value?.max_topping_capacity
            // Capacity counts every selected topping entry across all options. A null or zero
            // max_topping_capacity means no limit. For example, capacity 3 with 3 entries already
            // selected blocks a fourth.
            if (maxCapacity != null && maxCapacity > 0 && totalToppings >= maxCapacity) {
                ConfirmDialogController.showText(StringUtils.getString(R.string.pizza_maximum_topping_tips))
                return
            }
            // 检查当前 option 的 toppings 是否超过 max_choose
            val sameOptionToppings = selectedToppings.count { it.toppingId == topping.id }
            // This caps how many values of the same topping option can be picked, separately from
            // the pizza-wide capacity.
            if (sameOptionToppings >= topping.choose_limit.max_choose) {
                ConfirmDialogController.showText(StringUtils.getString(R.string.pizza_maximum_selections_tips))
                return
            }
            // A new topping starts with quantity 1. Its portions are stored as passed; duplicates
            // are only dropped on the update path above.
            selectedToppings += SelectedTopping(topping.id, portions, levelId, 1, extraValue)
        }
    }

    fun setToppingLevel(extraValue: ExtraValue, toppingId: String, levelId: String?) {
        val existingIndex = selectedToppings.indexOfFirst { it.toppingId == toppingId && it.extraValue?.id == extraValue.id }

        if (existingIndex >= 0) {
            selectedToppings[existingIndex] = selectedToppings[existingIndex].copy(levelId = levelId)
        }
    }

    fun togglePortion(extraValue: ExtraValue, toppingId: String, portion: PizzaPortion) {
        val existingIndex = selectedToppings.indexOfFirst { it.toppingId == toppingId && it.extraValue?.id == extraValue.id }

        if (existingIndex >= 0) {
            val existing = selectedToppings[existingIndex]
            val newPortions = existing.portions.toMutableList()

            if (newPortions.contains(portion)) {
                newPortions.remove(portion)
            } else {
                newPortions.add(portion)
            }

            if (newPortions.isNotEmpty()) {
                selectedToppings[existingIndex] = existing.copy(portions = newPortions)
            } else {
                // 份量取消空了，整个topping取消
                removeTopping(toppingId, extraValue)
            }
        }
    }

    // ========== Helper Utilities ==========

    fun buildSelectedDescriptions(
        dish: DishesModel,
        selectedSku: SkuModel?,
        selectedOptions: Map<String, List<ExtraValue>>?,
        selectedNeeds: Map<String, List<ExtraValue>>?,
        selectedPizzaModifiers: Map<String, List<ExtraValue>>?,
        selectPizzaSizeGroupItem: PizzaSizeGroupItem?,
        selectedComboProducts: List<SelectedComboProduct>?
    ): List<String> {
        val descriptions = mutableListOf<String>()

        // Combo products replace every other part of the description.
        if (selectedComboProducts?.isNotEmpty() == true) {
            selectedComboProducts.forEach { comboProduct ->
                val product = comboProduct.product
                val productName = product.name
                val condiment = comboSelector.formatSelection(comboProduct)
                // The suffix appears only above 1; quantity 2 gives "Name x2".
                val quantitySuffix = if (comboProduct.quantity > 1) " x${comboProduct.quantity}" else ""
                if (condiment.isNotEmpty()) {
                    descriptions += "$productName$quantitySuffix ($condiment)"
                } else {
                    descriptions += "$productName$quantitySuffix"
                }
            }
        } else {
            // Add SKU name if valid
            if (selectedSku != null && selectedSku.spec.name.isNotBlank()) {
                descriptions += selectedSku.spec.name
            }

            if (selectPizzaSizeGroupItem != null) {
                if (selectPizzaSizeGroupItem.name.isNotEmpty()) {
                    descriptions += selectPizzaSizeGroupItem.name
                }
            }

            // Extract options
            selectedOptions?.values?.flatten()?.forEach { ev ->
                val name = if (ev.count.value > 1) {
                    "${ev.name} x${ev.count.value}"
                } else {
                    ev.name
                }
                descriptions += name
            }

            // Extract needs
            selectedNeeds?.forEach { (extraId, values) ->
                descriptions += values.map { ev ->
                    var name = ev.name
                    // The index comes from the dish argument.
                    val skuIdx = dish.getSkuIndex(selectedSku)
                    val extraModel = dish.extra_needing_list?.firstOrNull { it.id == extraId }
                    val price = extraValuePrice(ev, skuIdx, extraModel, true)
                    // For needs the count follows the price with no space, e.g. "Name(price)x2",
                    // while options use "Name x2".
                    if (price > 0) name += "(${PriceFormatter.formatWithSymbol(price)})"
                    if (ev.count.value > 1) name += "x${ev.count.value}"
                    name
                }
            }

            // Extract pizza modifiers
            selectedPizzaModifiers?.forEach { (_, values) ->
                descriptions += values.map { ev ->
                    var name = ev.name
                    // Modifiers show their raw sale_price rather than a SKU-dependent price.
                    val price = ev.sale_price
                    if (price > 0) name += "(${PriceFormatter.formatWithSymbol(price)})"
                    if (ev.count.value > 1) name += "x${ev.count.value}"
                    name
                }
            }
        }

        return descriptions
    }
}
