/*
 * Holds the current kiosk setting and applies its theme color. updateSetting stores the setting in
 * Compose state, so composables that read setting recompose. It then parses theme_color, pushes
 * the color into ThemeColors and clears the tinted icon caches so they are rebuilt in the new
 * color. settingFlow is a shared flow of Unit signals with no replay, so only collectors active
 * when a signal is emitted receive it.
 */
package kiosk.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import app.icons.ChangeLanguageIcon
import app.icons.ComboSelectIcon
import app.icons.ConfirmOrderRemarkIcon
import app.icons.DimmedMenuAddIcon
import app.icons.DineInIcons
import app.icons.HomeIcon
import app.icons.LanguageDropArrowUpIcon
import app.icons.LanguageHomeIcon
import app.icons.MenuAddIcon
import app.icons.MenuSubIcon
import app.icons.OrderShoppingCartIcon
import app.icons.OrderTakeOutIcon
import app.icons.PayAtCashierIcon
import app.icons.PayLoadingIcon
import app.icons.PayTakeReceiptIcon
import app.icons.PayTypeCardIcon
import app.icons.PayTypeScanCodeIcon
import app.icons.PriceSelectedIcon
import app.theme.ThemeColors
import com.fensaren.data.shop.model.KioskSettingModel
import kotlinx.coroutines.flow.MutableSharedFlow

object KioskThemeManager {
    /**
     * Null until the first updateSetting call.
     */
    private val settingState = mutableStateOf<KioskSettingModel?>(null)

    val setting: KioskSettingModel?
        get() = settingState.value

    val settingFlow = MutableSharedFlow<Unit>()

    /**
     * 主题色变更后，将这些依赖主题色的缓存置空，以便按新主题色重新生成。
     */
    private fun resetThemeDependents() {
        ChangeLanguageIcon.setIcon(null)
        LanguageHomeIcon.setIcon(null)
        ConfirmOrderRemarkIcon.setIcon(null)
        HomeIcon.setHomeIcon(null)
        LanguageDropArrowUpIcon.setLanguageDropArrowUpIcon(null)
        MenuAddIcon.setMenuAddIcon(null)
        DimmedMenuAddIcon.setDimmedMenuAddIcon(null)
        MenuSubIcon.setMenuSubIcon(null)
        DineInIcons.setIcOrderDineIn(null)
        OrderShoppingCartIcon.setCachedIcon(null)
        OrderTakeOutIcon.setCachedImage(null)
        PayAtCashierIcon.setPayAtCashierVector(null)
        PayLoadingIcon.setCachedImage(null)
        PayTakeReceiptIcon.setCachedIcon(null)
        PayTypeCardIcon.setCachedIcon(null)
        PayTypeScanCodeIcon.setPayTypeScanCodeCache(null)
        PriceSelectedIcon.setPriceSelectedCache(null)
        ComboSelectIcon.setIcon(null)
    }

    /**
     * The setting is always stored, even when its color is blank or fails to parse. In those cases
     * ThemeColors and the icon caches keep the previous theme.
     */
    fun updateSetting(setting: KioskSettingModel) {
        settingState.value = setting
        val themeColor = setting.theme_color
        if (!themeColor.isNullOrBlank()) {
            try {
                val parsedColor =
                    Color(android.graphics.Color.parseColor(setting.theme_color))
                ThemeColors.setColorState(parsedColor)
                // Runs after setColorState, so icons rebuilt on next use pick up the new color.
                resetThemeDependents()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
