/*
 * Holds the state of a kiosk order-confirmation screen and talks to the order, user and shop
 * repositories to price the cart and place the order. loadCarDishes stores the cart and table,
 * then loadShopInfo fills the user, shop, shop setting and fare flag before calculateOrder asks
 * the server for totals. changeDishQuantity prices an edited selection first and changes the
 * caller's map only when pricing succeeds. When pricing or creating fails because of specific
 * dishes, the matching cart entries go into selectedDishes for the UI. Results land in Compose
 * state such as calculateResult, additionalCosts and totalAmount.
 */
package com.fensaren.phone_order.confirm_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.exception.OrderCreateFailedException
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.OrderCalculateAdditionalCostModel
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.project_common.net.CommonApiException

import dagger.hilt.android.lifecycle.HiltViewModel

import app.common.StringResources

import javax.inject.Inject

import kotlinx.coroutines.launch

import order.convert.toOrderDishes

@HiltViewModel
class NewConfirmOrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Set by loadShopInfo; each later request reads the shop id from shopItem, falling back to an
     * empty string while it is still null.
     */
    var currentUser: User? = null
    var shopItem: ShopsItemModel? = null
    var shopSetting: ShopSettingModel? = null
    /**
     * Read from the operate setting in loadShopInfo; when true, requests send fare_version "v2",
     * otherwise an empty string.
     */
    var fareV2 = false

    val carLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val orderLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val flagState: MutableState<Boolean> = mutableStateOf(false)
    val tableId: MutableState<String> = mutableStateOf("")
    val tableName: MutableState<String> = mutableStateOf("")
    val orderType: MutableState<String> = mutableStateOf("in-store")
    /**
     * The cart being priced: replaced by loadCarDishes and trimmed by removeInvalidDishes, and its
     * size decides whether calculateOrder calls the server at all.
     */
    var carDishes = mutableStateListOf<ShoppingCarDishes>()
    val dishesUpdated = mutableStateOf(false)
    var note = mutableStateOf("")
    val showDialog = mutableStateOf(false)
    val showError = mutableStateOf(false)
    val inputText = mutableStateOf("")
    val additionalCosts = mutableStateListOf<OrderCalculateAdditionalCostModel>()
    val calculateResult = mutableStateOf<OrderCalculateModel?>(null)
    /**
     * Holds the cart entries named by the last invalid or out-of-stock failure.
     */
    val selectedDishes = mutableStateListOf<ShoppingCarDishes>()
    /**
     * Set from sub_total when there is no table and from dishes_total otherwise; 0 when that field
     * is null or the cart is empty.
     */
    val totalAmount = mutableStateOf<Long>(0L)
    var loading = mutableStateOf(false)
    // The place-order page's names: the checkout page is shown; its loading view is shown
    val dialogVisible get() = showDialog
    val loadingVisible get() = loading



    /**
     * Matches dishes by shoppingCarId against each failed item's item_id, and null failed items
     * never match. For example, cart ids A, B and C with failures [B, null] leave selectedDishes
     * as [B]. With no selectCarDishes, the whole cart is searched.
     */
    private fun updateSelectedDishes(
        failedDishesItems: List<FailedDishesItems?>,
        selectCarDishes: List<ShoppingCarDishes>? = null
    ) {
        // 清空当前选中列表
        selectedDishes.clear()

        // 从购物车中找出匹配的商品并添加到选中列表
        val carDishesSource = selectCarDishes ?: carDishes
        val matchingDishes = carDishesSource.filter { carDish ->
            failedDishesItems.firstOrNull { failedItem ->
                failedItem?.item_id == carDish.shoppingCarId
            } != null
        }

        selectedDishes.addAll(matchingDishes)
        // Raised on every call, including when nothing matched; no code here sets it back to
        // false.
        dishesUpdated.value = true
    }


    fun changeDishQuantity(
        selectedDishes: MutableMap<String, ShoppingCarDishes>,
        selectedDish: ShoppingCarDishes,
        operateType: DishesOperate,
        orderType: String
    ) {
        // Edits are made on these values, so the request carries the new quantity while the
        // caller's map stays as it was until onSuccess.
        val safeSelectedDishes = selectedDishes.mapValues { it.value.copyWithQuantityProtected() }
            .toMutableMap()
        val shoppingCarId = selectedDish.shoppingCarId

        when (operateType) {
            DishesOperate.Add -> {
                safeSelectedDishes[shoppingCarId]?.let {
                    it.quantity.value++
                }
            }

            DishesOperate.Sub -> {
                safeSelectedDishes[shoppingCarId]?.let {
                    // When the quantity reaches zero, the dish is dropped and the method returns
                    // at once, so no pricing request is sent and loading is left unchanged.
                    it.quantity.value--
                    if (it.quantity.value == 0) safeSelectedDishes.remove(shoppingCarId).run {
                        return
                    }
                }
            }

            else -> {}
        }

        // Any operate type other than Add or Sub skips the edit but still prices the selection as
        // given.
        loading.value = true
        viewModelScope.launch {
            orderRepository.calculateOrder(
                shopItem?.shop_id ?: "",
                orderType,
                safeSelectedDishes.values.toList().toOrderDishes(),
                fare_version = if (isFareV2()) "v2" else ""
            ).onSuccess {
                calculateResult.value = it
                // 清空并重新填充附加费用列表
                additionalCosts.clear()
                it.additional_cost_list?.let { costs ->
                    additionalCosts.addAll(costs)
                }
                // A blank tableId uses sub_total, otherwise dishes_total. For example, tableId ""
                // with sub_total 1250 gives 1250, while tableId "T3" takes dishes_total instead.
                totalAmount.value =
                    if (tableId.value.isBlank()) it.sub_total ?: 0L else it.dishes_total ?: 0L

                // Apply the change to the caller's map only after the server accepted it
                selectedDishes[shoppingCarId]?.let { dish ->
                    when (operateType) {
                        DishesOperate.Add -> {
                            dish.quantity.value++
                        }

                        // At quantity 1 the dish leaves the caller's map rather than falling to 0;
                        // a quantity already below 1 is left alone.
                        DishesOperate.Sub -> {
                            if (dish.quantity.value == 1) {
                                selectedDishes.remove(shoppingCarId)
                            } else if (dish.quantity.value > 1) {
                                dish.quantity.value--
                            }
                        }

                        else -> {}
                    }
                }

            }.onFailure {
                // Dish failures search only the dish being edited, not the whole cart. Failures of
                // any other type change no state.
                when (it) {
                    is OrderDishesInvalidException -> {
                        updateSelectedDishes(
                            failedDishesItems = it.failedDishesItems,
                            selectCarDishes = listOf(selectedDish)
                        )
                    }

                    is OrderDishesOutOfStockException -> {
                        updateSelectedDishes(
                            failedDishesItems = it.failedDishesItems,
                            selectCarDishes = listOf(selectedDish)
                        )
                    }

                    is CommonApiException -> {
                        // Falls back to the localized network-error text when the exception has no
                        // message. Clearing the result and the costs keeps old figures off the
                        // screen.
                        val errorMessage = it.message ?: StringResources.getString(R.string.kiosk_network_error)
                        ToastUtils.showLong(errorMessage)
                        calculateResult.value = null
                        additionalCosts.clear()
                    }
                }
            }
            // Runs after both the success and the failure branch, so the loading flag set before
            // launch is always cleared.
            loading.value = false
        }
    }

    /**
     * Null table id and table name are stored as empty strings, and a blank tableId later makes
     * totals use sub_total.
     */
    fun loadCarDishes(
        carDishes: List<ShoppingCarDishes>,
        tableId: String?,
        tableName: String?,
        orderType: String
    ) {

        this.tableId.value = tableId ?: ""
        this.tableName.value = tableName ?: ""
        // Kept for removeInvalidDishes, which prices the cart again in the same order type
        this.orderType.value = orderType

        this.carDishes.clear()
        this.carDishes.addAll(carDishes)
        // Pricing waits for the shop info, so the request carries the loaded shop id and the fare
        // flag rather than empty defaults.
        loadShopInfo {
            viewModelScope.launch {
                calculateOrder(orderType)
            }
        }
    }

    /**
     * The steps run in sequence inside one coroutine.
     */
    fun loadShopInfo(onLoaded: (() -> Unit)? = null) {
        viewModelScope.launch {
            currentUser = userRepository.getUser()?.user

            // If there is no user, every shop lookup is skipped and the earlier values remain.
            currentUser?.let { user ->
                shopRepository.fetchShopById(
                    user.shopId,
                    user.supplierId
                ).onSuccess {
                    shopItem = it
                }
                // 读取 v2 开关
                shopRepository.getOperateSetting()
                    ?.let { setting -> fareV2 = setting.feature_setting?.fare_v2 == true }

                // Must follow fetchShopById because it reads shopItem. If that fetch failed, the
                // old shopItem or an empty id is used.
                shopRepository.fetchShopSetting(shopItem?.shop_id ?: "").onSuccess {
                    shopSetting = it
                }
            }
            // Invoked even when no user was found or a fetch failed.
            onLoaded?.invoke()
        }
    }
    fun isFareV2(): Boolean = fareV2

    /**
     * Never sets loading to true itself; it only clears the flag when it finishes.
     */
    suspend fun calculateOrder(orderType: String) {
        // An empty cart resets every pricing result locally without calling the server.
        if (carDishes.size == 0) {
            calculateResult.value = null
            additionalCosts.clear()
            totalAmount.value = 0L
            loading.value = false
            return
        } else {

            orderRepository.calculateOrder(
                shopItem?.shop_id ?: "",
                orderType,
                carDishes.toOrderDishes(),
                fare_version = if (fareV2) "v2" else ""
            ).onSuccess {
                calculateResult.value = it
                // 清空并重新填充附加费用列表
                additionalCosts.clear()
                it.additional_cost_list?.let { costs ->
                    additionalCosts.addAll(costs)
                }
                totalAmount.value =
                    if (tableId.value.isBlank()) it.sub_total ?: 0L else it.dishes_total ?: 0L
            }.onFailure {
                // Dish failures search the full cart. Other failure types leave the earlier
                // results in place.
                when (it) {
                    is OrderDishesInvalidException -> {
                        updateSelectedDishes(failedDishesItems = it.failedDishesItems)
                    }

                    is OrderDishesOutOfStockException -> {
                        updateSelectedDishes(failedDishesItems = it.failedDishesItems)
                    }

                    is CommonApiException -> {
                        val errorMessage = it.message ?: StringResources.getString(R.string.kiosk_network_error)
                        ToastUtils.showLong(errorMessage)
                        calculateResult.value = null
                        additionalCosts.clear()

                    }
                }
            }
            loading.value = false
        }
    }

    /**
     * The dishes to order come from the parameter rather than from carDishes.
     */
    fun createOrder(
        carDishes: List<ShoppingCarDishes>,
        orderType: String,
        onSuccess: (String, String) -> Unit,
        onFailure: () -> Unit
    ) {
        viewModelScope.launch {
            val userInfo = userRepository.getUser()
            // Takes the shop id from the stored user instead of shopItem, falling back to an empty
            // string when there is no user.
            val shopId = userInfo?.user?.shopId ?: ""
            // The table id is always sent empty and the channel fixed to "kiosk", and the remark
            // comes from inputText.
            orderRepository.createOrder(
                shop_id = shopId,
                dishes_items = carDishes.toOrderDishes(),
                type = orderType,
                table_id = "",
                remark = inputText.value,
                channel = "kiosk",
                fare_version = if (isFareV2()) "v2" else "",
            ).onSuccess {
                onSuccess(it.order_id!!, it.split_checkout_bill_id ?: "")
            }.onFailure {
                // The caller is told first, before the dishes in the failure are matched or a
                // toast is shown.
                onFailure()
                when (it) {
                    is OrderDishesInvalidException -> {
                        updateSelectedDishes(failedDishesItems = it.failedDishesItems)
                    }

                    is OrderDishesOutOfStockException -> {
                        updateSelectedDishes(failedDishesItems = it.failedDishesItems)
                    }

                    is OrderCreateFailedException -> {
                        val errorMessage = it.message ?: StringResources.getString(R.string.kiosk_network_error)
                        ToastUtils.showLong(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Prices what remains in the cart again with the stored orderType; a cart left empty only
     * hides the dialog.
     */
    fun removeInvalidDishes(invalidDishes: List<ShoppingCarDishes>) {
        // Removes entries equal to the given ones, so entries that compare unequal stay in the
        // cart.
        carDishes.removeAll(invalidDishes)

        if (carDishes.isNotEmpty()) {
            viewModelScope.launch {
                calculateOrder(orderType.value)
            }
        } else {
            showDialog.value = false
        }
    }

    /**
     * Clears dialog, input and pricing state, but leaves carDishes, selectedDishes, the table
     * fields and loading as they are.
     */
    fun resetState() {
        showDialog.value = false
        showError.value = false
        inputText.value = ""
        calculateResult.value = null
        additionalCosts.clear()
        totalAmount.value = 0L
    }


}
