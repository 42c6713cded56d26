/*
 * Keeps the state of a special-discount picker as Compose state: dish entries, a selection keyed
 * by uid, a discounted total and a loading flag. setupDishes comes first; it copies the input
 * dishes with fresh uids and splits any entry with quantity above one into single-unit sub items.
 * Toggles fill selectedByUid, then applyDiscount or removeDiscount change those units in place and
 * call regroupDishes. regroupDishes merges equal undiscounted units, clears the selection and
 * recomputes the total. finishWithResult returns the list as JSON to the calling activity.
 */
package com.fensaren.phone_checkout.special_discount.view_model

import android.app.Activity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.payment.SplitDishUtils.sumSpecialDiscounts
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.checkout.model.getBeforeTax
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.project_common.utils.PriceFormatter
import dagger.hilt.android.lifecycle.HiltViewModel
import fee.calc.FeeCalculator
import javax.inject.Inject
import ext.isTrue

@HiltViewModel
class SpecialDiscountViewModel @Inject constructor(

) : ViewModel() {

    val selectedDishes = mutableStateListOf<CheckoutSplitDishesModel>()
    val totalPrice = mutableStateOf(0L)
    /**
     * Values are the objects passed to the toggle methods; applyDiscount writes into them
     * directly.
     */
    val selectedByUid = mutableStateMapOf<String, CheckoutSplitDishesModel>()
    val loadingState = mutableStateOf(false)
    var inclusiveTax = false
        private set
    var discountSettings: List<SpecialDiscountSettingModel>? = null
        private set
    /**
     * Read once when the view model is built and used for every discount calculation.
     */
    private val currencySetting = PriceFormatter.run {
        CurrencySetting(decimalPlaces, decimalSeparator)
    }

    fun refreshTotal() {
        totalPrice.value = sumSpecialDiscounts(selectedDishes, inclusiveTax)
    }


    fun removeDiscount(dish: CheckoutSplitDishesModel) {
        loadingState.value = true
        // Only this object changes; regrouping then lets it merge back with equal undiscounted
        // units.
        dish.special_discount = null
        regroupDishes()
    }

    // Merges an undiscounted dish into an equal entry of the list, keeping one sub item per unit.
    fun collectDish(newDishList: MutableList<CheckoutSplitDishesModel>, dish: CheckoutSplitDishesModel) {
        // Both sides must be undiscounted, so discounted units always stay as separate entries. A
        // group of units matches nothing here: it is broken into its units below.
        val existing = newDishList.find {
            it.sub_order_id == dish.sub_order_id && it.spu_name == dish.spu_name && it.spec_name == dish.spec_name &&
                    it.extra_needing_list == dish.extra_needing_list &&
                    it.extra_option_list == dish.extra_option_list && it.special_discount == null && dish.special_discount == null &&
                    dish.sub_items == null
        }
        if (existing != null) {
            // First merge turns the single entry into a group of two fresh copies of itself. For
            // example, two plain coffees become one entry with quantity 2 and two sub items, and
            // the incoming unit's uid is dropped.
            if (existing.sub_items == null) {
                existing.sub_items = mutableListOf(
                    existing.copy(quantity = 1, uid = java.util.UUID.randomUUID().toString(), sub_items = null),
                    existing.copy(quantity = 1, uid = java.util.UUID.randomUUID().toString(), sub_items = null),
                )
                existing.quantity = 2
            } else {
                existing.sub_items!!.add(
                    existing.copy(quantity = 1, uid = java.util.UUID.randomUUID().toString(), sub_items = null)
                )
                // Later merges add one more copy, so quantity 2 becomes 3 with three sub items.
                existing.quantity = (existing.quantity ?: 1) + 1
            }
        } else if (dish.sub_items == null) {
            newDishList.add(dish)
        } else {
            // Groups are flattened by feeding each unit back through here, so discounted units
            // stay apart and the rest regroup.
            dish.sub_items!!.forEach { sub ->
                collectDish(newDishList, sub)
            }
        }
    }

    fun regroupDishes() {
        val newDishList = mutableListOf<CheckoutSplitDishesModel>()
        // Example: a group [a, b, c] with only b discounted yields a regrouped pair for a and c,
        // followed by b on its own.
        selectedDishes.forEach { dish ->
            collectDish(newDishList, dish)
        }
        selectedDishes.clear()
        selectedDishes.addAll(newDishList)
        // The selection is dropped because merged units get new uids that no longer match its
        // keys.
        selectedByUid.clear()
        refreshTotal()
    }

    fun finishWithResult(activity: Activity) {
        val gson = GsonUtils.toJson(selectedDishes)
        val intent = android.content.Intent().putExtra("dish_list", gson)
        activity.setResult(android.app.Activity.RESULT_OK, intent)
        activity.finish()
    }

    fun applyDiscount(settingModel: SpecialDiscountSettingModel) {
        loadingState.value = true
        // Each selected unit gets its own amounts from its pre-tax price and item tax; item tax is
        // 0 when dishesItem or fare is missing.
        selectedByUid.values.forEach { item ->
            item.special_discount = FeeCalculator.calcSpecialAmount(
                settingModel.type,
                settingModel.value,
                item.getBeforeTax(),
                item.dishesItem?.fare?.item_price_tax ?: 0L,
                item.dishesItem?.fare?.tax?.is_discounted.isTrue(),
                currencySetting
            ).run {
                SpecialDiscountModel(
                    settingModel.name,
                    settingModel.type,
                    settingModel.value,
                    discount,
                    taxDicount,
                    total
                )
            }
        }
        // Flattening the affected groups leaves each discounted unit as its own entry.
        regroupDishes()
    }

    fun setupDishes(
        isDishesInclusiveTax: Boolean,
        paramsDiscountSettingList: List<SpecialDiscountSettingModel>,
        paramsDishList: List<CheckoutSplitDishesModel>
    ) {
        inclusiveTax = isDishesInclusiveTax
        discountSettings = paramsDiscountSettingList
        selectedDishes.clear()
        // Quantity 3 gives one entry with three single-unit sub items, each with its own uid;
        // quantity 0, 1 or null gives none.
        paramsDishList.forEach { dish ->
            val qty = dish.quantity ?: 0
            selectedDishes.add(
                dish.copy(
                    uid = java.util.UUID.randomUUID().toString(),
                    sub_items =
                        if (qty > 1) {
                            (0 until dish.quantity!!).map {
                                dish.copy(quantity = 1, uid = java.util.UUID.randomUUID().toString(), sub_items = null)
                            }.toMutableList()
                        } else {
                            null
                        }
                )
            )
        }
        refreshTotal()
    }

    // Deselects the items when all of them are selected, otherwise selects all of them.
    fun toggleSelectedDishes(items: List<CheckoutSplitDishesModel>) {
        val selectedUids = selectedByUid.keys.toList()
        val itemUid = items.map { it.uid }
        // An empty items list counts as all selected, so nothing is removed or added.
        val exists = itemUid.all { selectedUids.contains(it) }
        if (exists) {
            items.forEach { item -> selectedByUid.remove(item.uid) }
        } else {
            items.forEach { item -> selectedByUid[item.uid] = item }
        }
    }

    fun toggleSelectedDish(subItem: CheckoutSplitDishesModel) {
        // Keyed by uid, so equal units with different uids are selected separately.
        if (selectedByUid.contains(subItem.uid)) {
            selectedByUid.remove(subItem.uid)
        } else {
            selectedByUid[subItem.uid] = subItem
        }
    }
}
