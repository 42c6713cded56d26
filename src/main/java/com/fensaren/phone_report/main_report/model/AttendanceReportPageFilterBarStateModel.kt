/*
 * Holds the attendance report filter bar state, with shop, role and account selections added to
 * the inherited time filter. setShopList fills the shop lists and selects either the default shop
 * (index 0, filter button hidden) or all shops (-1, button shown), then refreshes the cycle-time
 * description flag. A reset cascades from shop to role to account, because the account choices
 * depend on the selected role. Call setViewMultiShopPermission before setShopList, and fill a list
 * before selecting by its index.
 */
package com.fensaren.phone_report.main_report.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.model.ShopRoleListItemModel
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.data.shop.model.getShopAddress

class AttendanceReportPageFilterBarStateModel : ReportFilterTimeStateModel() {

    /******************************/
    /** Section - Attendance ***/
    /******************************/

    //角色切换过滤数据
    @Transient
    var isRoleSupplier: Boolean = false
    @Transient
    val isShowShopFilterButton: MutableState<Boolean> = mutableStateOf(false)
    @Transient
    var selectedShopIdList: MutableList<String> = mutableListOf()
    @Transient
    var shopDataList: SnapshotStateList<FilterBarItemModel> = mutableStateListOf()
    @Transient
    var originalShopList: MutableList<SupplierShopsItemModel> = mutableListOf()
    @Transient
    var selectedShopIndex = mutableStateOf(-1)//全部
    @Transient
    val isShowReportCycleTimeDescription: MutableState<Boolean> = mutableStateOf(false)
    @Transient
    var originalRoleList:MutableList<ShopRoleListItemModel> = mutableListOf()
    @Transient
    var selectedRoleIndex = mutableStateOf(-1)//全部
    @Transient
    var selectedRoleIdList: MutableList<String> = mutableListOf()

    @Transient
    var originalAccountList:MutableList<ShopAccountListItemModel> = mutableListOf()
    @Transient
    var selectedAccountIndex = mutableStateOf(-1)//全部
    @Transient
    var selectedAccountIdList: MutableList<String> = mutableListOf()

    /** 页面报表属性 */
    @Transient
    var hasViewMultiShopPermission: Boolean = false

    /******************************/
    /** Method ***/
    /******************************/

    override fun updateSelectedTimeTypeCycleTimeDescription() {
        // The description shows only when there is no shop filter button and the time type is not
        // Custom; it is set before the parent update runs.
        isShowReportCycleTimeDescription.value =
            isShowShopFilterButton.value.not() && selectedTimeType.value != ReportFilterTimeType.Custom
        super.updateSelectedTimeTypeCycleTimeDescription()

    }

    /**
     * Returns true if any original shop has service_type "pos"; a shop with a null setting counts
     * as not pos.
     */
    fun isContainsPosShop() :Boolean = originalShopList.firstOrNull { it.setting?.service_type == "pos" } != null

    fun isSelectedAll(): Boolean = selectedShopIndex.value == -1

    fun isSelectedShop() : Boolean = selectedShopIndex.value != -1

    /**
     * Returns null when all shops are selected (-1) or the index is out of range.
     */
    fun getSelectedOriginalShop(): SupplierShopsItemModel? = originalShopList.getOrNull(selectedShopIndex.value)

    fun getSelectedShop(): FilterBarItemModel? = shopDataList.getOrNull(selectedShopIndex.value)


    fun getAccountListByRole() :List<FilterBarItemModel>{
        // With no role selected (-1), every account is offered; otherwise only accounts whose
        // roles contain the first selected role id, and accounts with null roles are dropped.
        var accountList  = if(selectedRoleIndex.value == -1) originalAccountList else originalAccountList.filter { it.roles?.contains(selectedRoleIdList.first()) == true }
        return accountList.map { FilterBarItemModel(it.nickname ?: "", it.user_id) }
    }
    fun selectAccount(selectedIndex: Int) {
        selectedAccountIndex.value = selectedIndex
        selectedAccountIdList.clear()
        if(selectedIndex> -1){
            // The index points into the role-filtered list, not originalAccountList; e.g. index 1
            // under a role is the second matching account. A non-String value is stored as "".
            selectedAccountIdList.add(getAccountListByRole()[selectedIndex].value as? String ?: "")
        }
    }
    fun selectRole(selectedIndex: Int,isResetOtherCondition: Boolean = false) {
        selectedRoleIndex.value = selectedIndex
        selectedRoleIdList.clear()
        if(selectedIndex> -1){
            // A role with a null id is stored as "".
            selectedRoleIdList.add(originalRoleList[selectedIndex].id ?: "")
        }
        if(isResetOtherCondition){
            // The account is reset to all, since the account list depends on the role.
            selectAccount(-1)
        }
    }

    fun selectShop(
        selectedIndex: Int, isResetOtherCondition: Boolean = false
    ) {
        selectedShopIndex.value = selectedIndex
        selectedShopIdList.clear()
        if (selectedIndex > -1) {
            // Selecting index N filters by that one shop id.
            selectedShopIdList.add((shopDataList[selectedIndex].value) as String)
        } else {
            // Selecting all (-1) puts every distinct shop id into the filter.
            selectedShopIdList.addAll(shopDataList.map { (it.value) as String }.distinct())
        }
        if (isResetOtherCondition) {
            // Resetting the role also resets the account.
            this.selectRole(selectedIndex = - 1, isResetOtherCondition = true)
        }
    }

    /** 数据源 */


    fun setAccountList(accountList: List<ShopAccountListItemModel>) {
        originalAccountList.clear()
        originalAccountList.addAll(accountList)
    }


    fun setRoleList(roleList: List<ShopRoleListItemModel>) {
        originalRoleList.clear()
        originalRoleList.addAll(roleList)
    }

    fun setShopList(shopList: List<SupplierShopsItemModel>?,defaultShop:SupplierShopsItemModel) {
        originalShopList.clear()
        shopDataList.clear()
        // Falls back to the default shop when the list is null, empty or single, or multi-shop
        // permission is missing; e.g. three shops without permission give only the default shop at
        // index 0.
        if (shopList.isNullOrEmpty() || shopList.size == 1 || hasViewMultiShopPermission.not()) {
            shopDataList.add(
                FilterBarItemModel(
                    name = defaultShop.name ?: "",
                    value = defaultShop.shop_id,
                    description = ""
                )
            )
            originalShopList.add(defaultShop)
            selectShop(
                selectedIndex = 0,
                isResetOtherCondition = false
            )
            // Set before the description update below, which reads this flag.
            isShowShopFilterButton.value = false
        } else {

            shopDataList.addAll(shopList.map {
                FilterBarItemModel(
                    name = it.name ?: "", value = it.shop_id, description = it.getShopAddress()
                )
            }.distinct())
            originalShopList.addAll(shopList)
            selectShop(
                selectedIndex = -1,
                isResetOtherCondition = false
            )
            isShowShopFilterButton.value = true
        }
        // Must run after the button flag is set, since the description depends on it.
        updateSelectedTimeTypeCycleTimeDescription()
    }

    /**
     * Must be called before setShopList, which reads the permission.
     */
    fun setViewMultiShopPermission(hasPermission: Boolean,isRoleSupplier: Boolean) {
        hasViewMultiShopPermission = hasPermission
        this.isRoleSupplier = isRoleSupplier

    }
}
