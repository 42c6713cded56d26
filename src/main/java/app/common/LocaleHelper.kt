/*
 * Builds locale information from `AppConfig`'s language and region, and checks labels for the
 * default option.
 */
package app.common

import java.util.Locale

object LocaleHelper {

    // Localized labels of the default option
    fun isDefaultLabel(value: String): Boolean {
        return listOf("Default", "Bawaan", "Tetap", "Varsayılan", "Mặc định", "默认").contains(value)
    }

    val currentLocale: Locale
        get() {
            val lang = AppConfig.locale
            val region = AppConfig.regionOrDefault
            return Locale(lang, region)
        }

    fun getLanguage(): String {
        val language = com.blankj.utilcode.util.LanguageUtils.getAppContextLanguage().toLanguageTag()
        // Keeps only the language part of the tag, so "en-US" gives "en".
        return language.split("-").firstOrNull() ?: "en"
    }

}
