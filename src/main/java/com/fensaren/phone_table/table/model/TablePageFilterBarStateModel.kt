/*
 * Keeps the state of a filter bar with two dropdowns, one for status and one for group. The
 * constructor fills the status list with three fixed entries whose values are the constants below,
 * while group entries come from setGroupDataList. Selecting an index stores it and copies that
 * item's value into status or groupId, and an index of -1 clears them. The dropdown flags are
 * Compose states, so changing them triggers recomposition.
 */
package com.fensaren.phone_table.table.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_table.R

const val table_page_filter_status_empty = "empty"
const val table_page_filter_status_to_confirmed = "to_confirm"
const val table_page_filter_status_to_pay = "to_pay"

class TablePageFilterBarStateModel() {
    var status = ""
    var groupId = ""
    var statusDataList = mutableStateListOf<FilterBarItemModel>()
    var isDropdownStatusList = mutableStateOf(false)
    /**
     * -1 means nothing is selected; getSelectedStatusItem then returns null through getOrNull.
     */
    var selectedStatusIndex = -1

    var groupDataList = mutableStateListOf<FilterBarItemModel>()
    var isDropdownGroupList = mutableStateOf(false)
    var selectedGroupIndex = -1

    init {
        var name = StringUtils.getString(R.string.table_available);
        statusDataList.add(
            FilterBarItemModel(
                name,
                table_page_filter_status_empty
            )
        )
        name = StringUtils.getString(R.string.table_to_confirm);
        statusDataList.add(
            FilterBarItemModel(
                name,
                table_page_filter_status_to_confirmed
            )
        )
        name = StringUtils.getString(R.string.table_unpaid);
        statusDataList.add(
            FilterBarItemModel(
                name,
                table_page_filter_status_to_pay
            )
        )
    }

    fun setGroupDataList(dataList: List<FilterBarItemModel>) {
        // An empty list is ignored, so the previous group entries stay.
        if (dataList.isNotEmpty()) {
            groupDataList.clear()
            groupDataList.addAll(dataList)
        }
    }

    /**
     * Opening or closing one list always closes the other, so through these calls both lists are
     * never open at once.
     */
    fun dropDownGroup(state: Boolean) {
        isDropdownGroupList.value = state
        isDropdownStatusList.value = false
    }

    fun dropDownStatus(state: Boolean) {
        isDropdownStatusList.value = state
        isDropdownGroupList.value = false
    }

    fun getSelectedGroupItem(): FilterBarItemModel? {
        return groupDataList.getOrNull(selectedGroupIndex)
    }

    fun getSelectedStatusItem(): FilterBarItemModel? {
        return statusDataList.getOrNull(selectedStatusIndex)
    }

    fun selectedGroup(selectedIndex: Int) {
        selectedGroupIndex = selectedIndex
        // The index must be -1 or inside groupDataList; a value that is not a String gives an
        // empty groupId.
        groupId =
            if (selectedIndex > -1) groupDataList[selectedIndex].value as? String ?: "" else ""
    }

    fun selectedStatus(selectedIndex: Int) {
        selectedStatusIndex = selectedIndex
        status = if (selectedIndex > -1) statusDataList[selectedIndex].value as String else ""
    }
}
