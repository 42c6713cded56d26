/*
 * Backs an auto-print settings screen. initialize reads the shop id from the user repository and
 * the service type and method from the shop setting, then loads that shop's auto-print conditions
 * into a Compose-observable list. The screen edits the conditions in that list, and save writes
 * each one through AutoPrintSetting before sending a one-off event on stateFlow. initialize should
 * finish before save runs, because shopId stays empty until then.
 */
package com.fensaren.phone_printer.bluetooth_printer.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fensaren.data.printer.print.bluetooth.model.AutoPrintCondition
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintSetting
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import loader.AutoPrintLoader

@HiltViewModel
class BluetoothPrinterAutoPrintViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
):ViewModel() {

    /**
     * Starts as null; save sets it to an EventModel carrying "save_success" for the screen to
     * react to.
     */
    val stateFlow = MutableStateFlow<EventModel<String>?>(null)

    var shopId: String = ""
    var serviceType: String = ""
    var serviceMethod: String = ""

    val autoPrintConditions = mutableStateListOf<AutoPrintCondition>()

    /**
     * Loads the auto print conditions for the current shop, service type and service method
     */
    private suspend fun loadAutoPrintConditions() {
        val shopSettingModel = AutoPrintLoader.load(shopId,serviceType, serviceMethod)
        // When the loader returns null, the current list is left as it is instead of being
        // cleared.
        if (shopSettingModel != null) {
            autoPrintConditions.clear()
            autoPrintConditions.addAll(shopSettingModel.auto_print_conditions)
        }
    }

    /**
     * Intialize the Auto Print State
     */
    fun initialize() {
        viewModelScope.launch {
            val userModel = userRepository.getUser()
            // A missing user or shop id leaves shopId empty, and that empty value is still passed
            // to the loader and to later saves.
            shopId = userModel?.user?.shopId ?: ""

            val shopSettingModel = shopRepository.getShopSetting()
            val shopSetting = shopSettingModel?.setting

            // Without a shop setting, serviceType and serviceMethod keep their earlier values,
            // which are empty on the first run.
            if(shopSetting != null){
                serviceType = shopSetting.service_type ?: ""
                serviceMethod = shopSetting.service_method ?: ""
            }
            loadAutoPrintConditions()
        }
    }

    /**
     * Stores the receipts switched on for each condition under the shop, then tells the screen.
     */
    fun save() {
        viewModelScope.launch {
            autoPrintConditions.forEach { AutoPrintSetting.saveValue(shopId, it) }
            stateFlow.value = EventModel("save_success")
        }
    }
}
