package kiosk.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import app.icons.IconScope
import app.theme.ThemeColors
import com.fensaren.data.shop.model.KioskSettingModel
import kotlinx.coroutines.flow.MutableSharedFlow

object KioskThemeManager {
    /**
     * Compose state, so anything reading `setting` inside a composition recomposes when a new
     * setting arrives.
     */
    private val settingState = mutableStateOf<KioskSettingModel?>(null)

    val setting: KioskSettingModel?
        get() = settingState.value

    val settingFlow = MutableSharedFlow<Unit>()

    /**
     * 主题色变更后，将这些依赖主题色的缓存置空，以便按新主题色重新生成。
     */
    private fun resetThemeDependents() {
        IconScope.clearCaches()
    }

    fun updateSetting(setting: KioskSettingModel) {
        // The setting is stored even when the theme color is blank or fails to parse; the previous
        // theme color and cached icons then stay unchanged.
        settingState.value = setting
        val themeColor = setting.theme_color
        if (!themeColor.isNullOrBlank()) {
            try {
                val parsedColor =
                    Color(android.graphics.Color.parseColor(setting.theme_color))
                ThemeColors.setColorState(parsedColor)
                // Runs only after setColorState, so caches refilled afterward are drawn with the
                // new color rather than the old one.
                resetThemeDependents()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
