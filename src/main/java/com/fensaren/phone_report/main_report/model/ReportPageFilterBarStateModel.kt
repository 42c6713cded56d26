/*
 * Adds shop selection for the report filter bar on top of the time filter state. setShopList fills
 * originalShopList and shopDataList in parallel, so the same index refers to the same shop in
 * both. selectShop then sets selectedShopIndex, where -1 means all shops, and rebuilds
 * selectedShopIdList from the FilterBarItemModel values. setViewMultiShopPermission must run
 * before setShopList, because the permission is read there. The description override decides
 * whether the cycle time text is shown.
 */
package com.fensaren.phone_report.main_report.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.data.shop.model.getShopAddress

class ReportPageFilterBarStateModel : ReportFilterTimeStateModel() {
    @Transient
    var hasViewMultiShopPermission: Boolean = false

    @Transient
    val isShowShopFilterButton: MutableState<Boolean> = mutableStateOf(false)

    @Transient
    var shopDataList: SnapshotStateList<FilterBarItemModel> = mutableStateListOf<FilterBarItemModel>()
    @Transient
    var originalShopList: MutableList<SupplierShopsItemModel> = mutableListOf<SupplierShopsItemModel>()
    @Transient
    var selectedShopIdList: MutableList<String> = mutableListOf<String>()
    /**
     * -1 selects all shops; any other value indexes both shopDataList and originalShopList.
     */
    @Transient
    var selectedShopIndex: MutableState<Int> = mutableStateOf(-1)

    @Transient
    val isShowReportCycleTimeDescription: MutableState<Boolean> = mutableStateOf(false)

    fun getSelectedOriginalShop(): SupplierShopsItemModel? {
        return originalShopList.getOrNull(selectedShopIndex.value)
    }

    fun getSelectedShop(): FilterBarItemModel? {
        return shopDataList.getOrNull(selectedShopIndex.value)
    }

    fun isContainsPosShop(): Boolean {
        return originalShopList.firstOrNull {
            it.setting?.service_type == "pos"
        } != null
    }

    fun isSelectedAll(): Boolean {
        return selectedShopIndex.value == -1
    }

    fun isSelectedShop(): Boolean {
        return selectedShopIndex.value != -1
    }

    fun selectShop(selectedIndex: Int) {
        selectedShopIndex.value = selectedIndex
        selectedShopIdList.clear()

        // A single selection keeps only that shop's id, while -1 collects the id of every listed
        // shop.
        if (selectedIndex > -1) {
            selectedShopIdList.add(shopDataList[selectedIndex].value as String)
        } else {
            selectedShopIdList.addAll(shopDataList.map { it.value as String })
        }
    }

    fun setViewMultiShopPermission(hasPermission: Boolean) {
        hasViewMultiShopPermission = hasPermission
    }

    fun setShopList(shopList: List<SupplierShopsItemModel>?, defaultShop: SupplierShopsItemModel) {
        originalShopList.clear()
        shopDataList.clear()

        // Falls back to the default shop alone when there is no list, only one shop or no
        // multi-shop permission, selecting index 0 and hiding the shop button.
        if (shopList.isNullOrEmpty() || shopList.size == 1 || !hasViewMultiShopPermission) {
            shopDataList.add(FilterBarItemModel(defaultShop.name.orEmpty(), defaultShop.shop_id, ""))
            originalShopList.add(defaultShop)
            selectShop(0)

            isShowShopFilterButton.value = false
        } else {
            shopDataList.addAll(shopList.map {
                FilterBarItemModel(
                    it.name.orEmpty(),
                    it.shop_id,
                    it.getShopAddress()
                )
            })
            originalShopList.addAll(shopList)
            // With several shops, the filter starts with all of them selected.
            selectShop(-1)

            isShowShopFilterButton.value = true
        }

        updateSelectedTimeTypeCycleTimeDescription()
    }

    override fun updateSelectedTimeTypeCycleTimeDescription() {
        // The cycle description is shown only for a single shop with a preset time type; the flag
        // is set before the super call refreshes the text.
        isShowReportCycleTimeDescription.value = !isShowShopFilterButton.value && (selectedTimeType.value != ReportFilterTimeType.Custom)
        super.updateSelectedTimeTypeCycleTimeDescription()
    }
}
