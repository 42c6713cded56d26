/*
 * Keeps the kiosk-mode setting in a Compose state holder, so composables that read it recompose
 * when it changes. applyTheme is the single writer: it stores the new setting, then parses its
 * theme colour, hands that colour to the app theme and clears every cached icon. If the colour is
 * blank or cannot be parsed, the setting is still updated but the theme and the icon caches stay
 * as they were.
 */
package app.menu

import android.graphics.Color as AndroidColor
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.fensaren.data.shop.model.KioskSettingModel
import app.icons.cachedAddIcon
import app.icons.cachedArrowIcon
import app.icons.cachedBackIcon
import app.icons.cachedCartIcon
import app.icons.cachedCheckIcon
import app.icons.cachedCheckboxIcon
import app.icons.cachedCloseIcon
import app.icons.cachedDeleteIcon
import app.icons.cachedEditIcon
import app.icons.cachedHomeIcon
import app.icons.cachedInfoIcon
import app.icons.cachedLanguageIcon
import app.icons.cachedPaymentIcon
import app.icons.cachedRadioIcon
import app.icons.cachedReceiptIcon
import app.icons.cachedRemoveIcon
import app.icons.cachedSearchIcon
import app.icons.cachedTimerIcon
import app.theme.applyThemeColor
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 自助机模式下，设置内容全局保存在 KioskSettingStore 里面
 */

object KioskSettingStore {


    private val settingState = mutableStateOf<KioskSettingModel?>(null)


    /**
     * Reads through the state object on each access, so reads inside composition are tracked. It
     * stays null until the first applyTheme call.
     */
    val setting get() = settingState.value

    val settingFlow = MutableSharedFlow<Any>()


    fun applyTheme(setting: KioskSettingModel) {
        // Stored before the colour checks, so a setting with a blank or unreadable colour still
        // becomes the current one.
        settingState.value = setting
        var themeColor = setting.theme_color
        if (themeColor.isNullOrBlank()) return

        try {
            // parseColor throws on text it cannot read, and the catch below then skips both the
            // theme change and the icon reset.
            val colorInt = AndroidColor.parseColor(setting.theme_color)

            applyThemeColor(Color(colorInt))
            resetAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 所有状态重置
     */
    fun resetAll() {
        // Each cached icon is set back to null. resetAll has no other state to check and can be
        // called on its own.
        cachedCartIcon = null
        cachedBackIcon = null
        cachedAddIcon = null
        cachedRemoveIcon = null
        cachedCheckIcon = null
        cachedCloseIcon = null
        cachedDeleteIcon = null
        cachedEditIcon = null
        cachedHomeIcon = null
        cachedSearchIcon = null
        cachedArrowIcon = null
        cachedRadioIcon = null
        cachedCheckboxIcon = null
        cachedLanguageIcon = null
        cachedPaymentIcon = null
        cachedReceiptIcon = null
        cachedTimerIcon = null
        cachedInfoIcon = null
    }

}
