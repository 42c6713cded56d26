/*
 * Models one cart line: a dish plus its SKU, options, needs, weight, combo items and pizza
 * choices, with quantity and price held in Compose state so the UI can watch them. The
 * constructor's init turns the selections into shoppingCarId through createShoppingCarId, so two
 * lines with the same choices get the same ID. copyWithQuantityProtected builds a new line through
 * that same constructor. equals and hashCode are written by hand over the constructor properties.
 */
package com.fensaren.phone_common.order.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.EncryptUtils
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.model.SkuModel

/**
 * 购物车中的菜品
 */
data class ShoppingCarDishes(
    val dish: DishesModel,
    val selectedSku: SkuModel?,
    val selectedOptions: Map<String, List<ExtraValue>>?,
    val selectedNeeds: Map<String, List<ExtraValue>>?,
    var openPrice: Long? = null, // 开放价格
    val weight: Double? = null, // 称重重量
    val price: MutableState<Long> = mutableStateOf(0L), // 价格
    val quantity: MutableState<Int> = mutableStateOf(0),
    var remark: String? = null, // 备注
    val selectedComboProducts: List<SelectedComboProduct>? = null, // 已选套餐商品
    var selectPizzaSizeGroupItem: MutableState<PizzaSizeGroupItem?> = mutableStateOf(null),
    var selectedPizzaToppings: SnapshotStateList<SelectedTopping> = mutableStateListOf(), // 已选披萨配料
    // 已选披萨饼修饰
    var selectedPizzaModifiers: Map<String, List<ExtraValue>>? = null,
) {
    /**
     * Set once in init from the selections as they are at construction; later changes to
     * selectPizzaSizeGroupItem or selectedPizzaToppings do not update it. equals and hashCode
     * ignore it.
     */
    var shoppingCarId: String
    
    init {
        // 从多个属性生成唯一标识
        val dishId = dish.id
        // Drops the group keys and merges every group's values into one list. A null map stays
        // null.
        val selectedOptionsJson = selectedOptions?.values?.flatten()
        val selectedNeedsJson = selectedNeeds?.values?.flatten()
        shoppingCarId = createShoppingCarId(
            dishId,
            selectedSku,
            selectedOptionsJson,
            selectedNeedsJson,
            weight,
            selectedComboProducts,
            selectPizzaSizeGroupItem.value,
            selectedPizzaModifiers,
            selectedPizzaToppings.toList()
        )
    }

    /**
     * 创建一个新的 ShoppingCarDishes 对象，其中 quantity、selectPizzaSizeGroupItem、
     * selectedPizzaToppings 和 selectedPizzaModifiers 均为新的副本，
     * price 仍引用原始对象的状态
     */
    fun copyWithQuantityProtected(): ShoppingCarDishes {        
        // Gives the copy its own state holders and list, so changing its quantity, size or
        // toppings leaves the original as it was.
        val newQuantity = mutableStateOf(quantity.value)
        val newSelectPizzaSizeGroupItem = mutableStateOf(selectPizzaSizeGroupItem.value)
        val newSelectedPizzaToppings = mutableStateListOf<SelectedTopping>()
        newSelectedPizzaToppings.addAll(selectedPizzaToppings)
        // A shallow copy: the new map still refers to the same value lists.
        val newSelectedPizzaModifiers = selectedPizzaModifiers?.toMutableMap()
        // Goes through the constructor, so init runs again and computes the copy's shoppingCarId
        // from the current selections.
        return ShoppingCarDishes(
            dish = dish,
            selectedSku = selectedSku,
            selectedOptions = selectedOptions,
            selectedNeeds = selectedNeeds,
            openPrice = openPrice,
            weight = weight,
            price = price,
            quantity = newQuantity,
            remark = remark,
            selectedComboProducts = selectedComboProducts,
            selectPizzaSizeGroupItem = newSelectPizzaSizeGroupItem,
            selectedPizzaToppings = newSelectedPizzaToppings,
            selectedPizzaModifiers = newSelectedPizzaModifiers
        )
    }


    /**
     * 生成购物车ID
     */
    fun createShoppingCarId(
        dishId: String,
        selectedSku: SkuModel?,
        selectedOptionValues: List<ExtraValue>?,
        selectedNeedValues: List<ExtraValue>?,
        weight: Double?,
        selectedComboProducts: List<SelectedComboProduct>? = null,
        pizzaSizeItem: PizzaSizeGroupItem? = null,
        pizzaModifiers: Map<String, List<ExtraValue>>? = null,
        pizzaToppings: List<SelectedTopping>? = null
    ): String {
        // 如果没有任何选择，直接返回 dishId 加上重量
        if (selectedSku == null &&
            selectedOptionValues.isNullOrEmpty() &&
            selectedNeedValues.isNullOrEmpty() &&
            selectedComboProducts.isNullOrEmpty() &&
            pizzaSizeItem == null &&
            pizzaModifiers.isNullOrEmpty() &&
            pizzaToppings.isNullOrEmpty()
        ) {
            // With no selections the ID is just the dish ID plus the weight text. For example,
            // "D1" with weight 1.5 gives "D11.5", and "D1" with no weight gives "D1".
            return "${dishId}${weight ?: ""}"
        }

        // 收集所有选择信息
        val allSelections = mutableListOf<String>()

        // 添加 SKU 信息
        selectedSku?.let {
            // The SKU id goes in with no prefix. Plain option and need entries are written as
            // "id_count" with no prefix either, so an option and a need with the same id and count
            // produce the same string.
            allSelections.add(it.id)
        }

        // 添加选项信息
        selectedOptionValues?.let { options ->
            allSelections.addAll(options.map { "${it.id}_${it.count.value}" })
        }

        // 添加需求信息
        selectedNeedValues?.let { needs ->
            allSelections.addAll(needs.map { "${it.id}_${it.count.value}" })
        }

        // 添加称重信息
        weight?.let {
            // Double.toString text, for example "0.5".
            allSelections.add(weight.toString())
        }

        // 添加套餐商品信息
        selectedComboProducts?.let { comboProducts ->
            comboProducts.forEach { comboProduct ->
                // 添加分组ID、商品ID和所属商品索引
                allSelections.add("${comboProduct.groupId}_${comboProduct.product.id}_${comboProduct.instanceIndex}")
                
                // 添加需求信息
                comboProduct.selectedNeeds?.forEach { (_, needs) ->
                    allSelections.addAll(needs.map { "need_${it.id}_${it.count.value}" })
                }
                
                // 添加选项信息
                comboProduct.selectedOptions?.forEach { (_, options) ->
                    allSelections.addAll(options.map { "option_${it.id}_${it.count.value}" })
                }
            }
        }

        // Only size_id counts toward the ID; other fields of the size item do not.
        pizzaSizeItem?.let {
            val sizeId = it.size_id
            allSelections.add("pizza_size_${sizeId}")
        }

        // Group keys are ignored here; only each value's id and count are used.
        pizzaModifiers?.let { modifiers ->
            modifiers.forEach { (_, values) ->
                allSelections.addAll(values.map { "pizza_mod_${it.id}_${it.count.value}" })
            }
        }

        pizzaToppings?.let { toppings ->
            toppings.forEach {
                // Sorting the portions makes their order irrelevant. Portions "b","a" become
                // "a,b".
                val portionsString = it.portions.sortedBy { it.value}.joinToString(",") { it.value }
                // A null levelId leaves a trailing underscore, for example "pizza_top_T1_a,b_".
                allSelections.add("pizza_top_${it.toppingId}_${portionsString}_${it.levelId ?: ""}")
            }
        }

        // 排序以确保相同的选择组合生成相同的 ID
        allSelections.sort()

        // 生成最终ID：dishId + 处理后的选择信息
        val selectionsHash = EncryptUtils.encryptMD5ToString(allSelections.joinToString("_"))
        // The sorted entries are joined with "_" and MD5-hashed. For example, SKU "S1" plus option
        // "o1" with count 2 sort to ["S1","o1_2"] and hash "S1_o1_2", giving "dishId_" followed by
        // the hex hash.
        return "${dishId}_${selectionsHash}"
    }

    /**
     * Compares every constructor property but not shoppingCarId. price, quantity and
     * selectPizzaSizeGroupItem are compared as holder objects, not by their .value, so the result
     * depends on how those holders define equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShoppingCarDishes) return false
        
        if (dish != other.dish) return false
        if (selectedSku != other.selectedSku) return false
        if (selectedOptions != other.selectedOptions) return false
        if (selectedNeeds != other.selectedNeeds) return false
        if (openPrice != other.openPrice) return false
        if (weight != other.weight) return false
        if (price != other.price) return false
        if (quantity != other.quantity) return false
        if (remark != other.remark) return false
        if (selectedComboProducts != other.selectedComboProducts) return false
        if (selectPizzaSizeGroupItem != other.selectPizzaSizeGroupItem) return false
        if (selectedPizzaToppings != other.selectedPizzaToppings) return false
        if (selectedPizzaModifiers != other.selectedPizzaModifiers) return false
        
        return true
    }

    /**
     * Uses the same properties as equals, combined with the usual multiply-by-31 pattern. A
     * property added to equals must also be added here to keep equal objects hashing the same.
     */
    override fun hashCode(): Int {
        var result = dish.hashCode()
        result = 31 * result + (selectedSku?.hashCode() ?: 0)
        result = 31 * result + (selectedOptions?.hashCode() ?: 0)
        result = 31 * result + (selectedNeeds?.hashCode() ?: 0)
        result = 31 * result + (openPrice?.hashCode() ?: 0)
        result = 31 * result + (weight?.hashCode() ?: 0)
        result = 31 * result + price.hashCode()
        result = 31 * result + quantity.hashCode()
        result = 31 * result + (remark?.hashCode() ?: 0)
        result = 31 * result + (selectedComboProducts?.hashCode() ?: 0)
        result = 31 * result + selectPizzaSizeGroupItem.hashCode()
        result = 31 * result + selectedPizzaToppings.hashCode()
        result = 31 * result + (selectedPizzaModifiers?.hashCode() ?: 0)
        return result
    }
}
