/*
 * Loads an order for the signed-in user's shop and lets the user choose which dishes, quantities
 * and additional costs go into a split payment, recomputing the amount due after every change.
 * loadOrder must run first: it stores the temporary charge and fills the dishes and
 * additionalCosts maps from the order detail. Every toggle or quantity change then goes through
 * updateTotals. updateTotals refills one shared SplitCheckoutCalculator from the current state,
 * first to rewrite each cost's amount and then to get the tax and payable, which Compose state
 * passes to the UI.
 */
package com.fensaren.phone_checkout.split_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.checkout.split2.SplitCheckoutCalculator
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.split_order.model.SplitAdditionalCost
import com.fensaren.phone_checkout.split_order.model.SplitDish
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.checkout.split3.toCheckoutAdditionalCosts
import app.checkout.split3.toCheckoutDishes
import app.checkout.split3.toSplitAdditionalCosts
import app.checkout.split3.toSplitDishes
import ext.isTrue

@HiltViewModel
class SplitOrderViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {

    private var shopItem: ShopsItemModel? = null
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    var enabled by mutableStateOf(true)
    var orderDetail by mutableStateOf<PhoneParentOrderDetailModel?>(null)
    val additionalCosts = mutableStateMapOf<String, SplitAdditionalCost>()
    val dishes = mutableStateMapOf<String, SplitDish>()
    var payable by mutableStateOf(0L)
        private set
    /**
     * Set only by loadOrder, and passed to the calculator as splitFee on every rebuild.
     */
    private var temporaryCharge = 0L
    /**
     * This one instance is reused; buildFeeRequest overwrites its fields on each call, so each
     * result reflects the latest selections.
     */
    private val feeRequest = SplitCheckoutCalculator()
    val includePackageFee = mutableStateOf(true)
    val packageFee = mutableStateOf(0L)
    val taxAmount = mutableStateOf(0L)
    var salePriceInclusiveTax = false

    fun loadOrder(orderId: String, temporaryCharge: Long) {
        this.temporaryCharge = temporaryCharge
        viewModelScope.launch {
            loadState = LoadState.Loading
            val user = userRepository.getUser()?.user ?: run {
                // With no user, this reports Error only when no order was loaded before; an
                // earlier order stays shown as Completed.
                loadState = if (orderDetail == null) LoadState.Error else LoadState.Completed
                return@launch
            }
            shopRepository.fetchShopById(user.shopId, user.supplierId).onSuccess {
                shopItem = it
            }
            // If the shop fetch fails, shopItem keeps any earlier value, or an empty shop id is
            // sent.
            orderRepository.fetchOrderDetail(shop_id = shopItem?.shop_id.orEmpty(), id = orderId).onSuccess { detail ->
                orderDetail = detail
                salePriceInclusiveTax = detail.fare?.is_sale_price_inclusive_tax.isTrue()
                packageFee.value = computePackageFee()
                additionalCosts.clear()
                additionalCosts.putAll(detail.toSplitAdditionalCosts())
                dishes.clear()
                dishes.putAll(detail.toSplitDishes())
                // Must run after orderDetail is assigned, because buildFeeRequest dereferences
                // orderDetail with !!.
                updateTotals()
            }
            // A failed fetch leaves any earlier orderDetail in place, so this reports Completed
            // whenever some earlier load succeeded.
            loadState = if (orderDetail == null) LoadState.Error else LoadState.Completed
        }
    }

    fun toggleAdditionalCost(costName: String) {
        // Unknown names and costs that cannot be selected return without recomputing totals.
        if (!additionalCosts.contains(costName)) return
        val item = additionalCosts[costName]!!
        if (!item.canSelect) return
        item.isSelected.value = !item.isSelected.value
        updateTotals()
    }

    fun toggleDishSelection(dishId: String) {
        if (!dishes.contains(dishId)) return
        val item = dishes[dishId]!!
        // Both selecting and deselecting reset the quantity to total_quantity. For example,
        // dish_price 1200 with total_quantity 3 gives dishes_price 3600.
        item.quantity.value = item.total_quantity
        item.dishes_price.value = item.dish_price * item.quantity.value.toLong()
        item.isSelected.value = !item.isSelected.value
        updateTotals()
    }

    fun increaseDishQuantity(dishId: String) {
        if (!dishes.contains(dishId)) return
        val item = dishes[dishId]!!
        // Quantity is capped at total_quantity, but totals are still recomputed when the cap is
        // reached.
        if (item.quantity.value < item.total_quantity) {
            item.quantity.value++
            item.dishes_price.value = item.dish_price * item.quantity.value.toLong()
        }
        updateTotals()
    }

    fun decreaseDishQuantity(dishId: String) {
        if (!dishes.contains(dishId)) return
        val item = dishes[dishId]!!
        // Quantity never drops below 1 here; only toggleDishSelection removes a dish from the
        // split.
        if (item.quantity.value > 1) {
            item.quantity.value--
            item.dishes_price.value = item.dish_price * item.quantity.value.toLong()
        }
        updateTotals()
    }

    fun togglePackageFee() {
        includePackageFee.value = !includePackageFee.value
        updateTotals()
    }

    /**
     * Cost amounts are refreshed first, so the second buildFeeRequest copies the updated amounts
     * into extraCosts before calculatePayable runs.
     */
    private fun updateTotals() {
        updateCostAmounts()
        packageFee.value = computePackageFee()
        val result = buildFeeRequest().calculatePayable()
        taxAmount.value = result.tax_amount
        payable = result.payable
    }

    private fun updateCostAmounts() {
        // Only names already in the map get a new amount; calculated entries with other names are
        // ignored.
        val calculated = buildFeeRequest().buildAdditionalCosts(additionalCosts.toCheckoutAdditionalCosts().toMutableList())
        calculated.forEach { item ->
            additionalCosts[item.name]?.amount?.value = item.amount
        }
    }

    fun computePackageFee(): Long {
        // Yields 0 when the fee is switched off, when there is no payment data, or when
        // unpaid_package_fee is null.
        return if (includePackageFee.value) orderDetail.getPayment()?.unpaid_package_fee ?: 0L else 0L
    }

    fun buildFeeRequest(): SplitCheckoutCalculator {
        feeRequest.orderDetail = orderDetail!!
        feeRequest.unpaidList = dishes.toCheckoutDishes()
        feeRequest.quantityCheckEnabled = true
        // The discount flag comes only from the first unpaid dish tax entry; an empty list counts
        // as not discounted.
        feeRequest.discountApplied = orderDetail.getPayment()?.unpaid_dishes_taxes?.firstOrNull()?.is_discounted.isTrue()
        feeRequest.serviceRate = 0.0
        feeRequest.extraCosts = additionalCosts.toCheckoutAdditionalCosts().toMutableList()
        feeRequest.splitTotal = computePackageFee()
        feeRequest.splitFee = temporaryCharge
        return feeRequest
    }
}
