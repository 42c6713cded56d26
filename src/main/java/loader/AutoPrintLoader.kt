package loader

import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintSetting
import com.fensaren.data.printer.print.bluetooth.model.DefaultSettingClass
import com.fensaren.data.shop.model.service_method_eat_first_pay_later
import com.fensaren.data.shop.model.service_method_pay_first_eat_later
import com.fensaren.data.shop.model.setting_service_type_e_menu

/**
 * The auto-print conditions of a shop: the defaults of its service type and method, each with the
 * receipts the shop saved for it. Null when the shop's service is none of e-menu, eat first or pay
 * first.
 */
object AutoPrintLoader {
    suspend fun load(shopId: String, serviceType: String, serviceMethod: String): AutoPrintModel? {
        val model = when {
            serviceType == setting_service_type_e_menu -> DefaultSettingClass.eMenuDefault
            serviceMethod == service_method_eat_first_pay_later -> DefaultSettingClass.eatBeforePayDefault
            serviceMethod == service_method_pay_first_eat_later -> DefaultSettingClass.eatAfterPayDefault
            else -> return null
        }
        model.auto_print_conditions.forEach { AutoPrintSetting.getSpValue(shopId, it) }
        return model
    }
}
