/*
 * Keeps a fixed list of selectable language codes and maps each to a display name. It saves the
 * chosen code, applies it, then restarts into the place-order screen. "system" is saved as an
 * empty string and applies the device language. Any other code is saved as is and applied as a
 * Locale built from it.
 */
package app.language

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.R
import java.util.Locale
import app.navigation.PhoneOrderNavigator
import storage.LanguageStore

object LanguageSwitcher {

    private val LANGUAGE_CODES = arrayOf(
        "system",
        "en",
        "tr",
        "in",
        "ms",
        "fr",
        "iw",
        "vi",
        "ko",
        "es",
        "th",
        "km",
        "de",
        "zh",
    )

    /**
     * Returns the backing array instance itself, not a copy.
     */
    fun getLanguageCodes(): Array<String> {
        return LANGUAGE_CODES
    }

    fun setLanguage(context: Context, locale: String) {
        if(locale == "system") {
            // The empty string stands for following the device language.
            LanguageStore(context).saveLanguage("")
            // The false argument skips the library's own relaunch, because restartApp performs it.
            LanguageUtils.applySystemLanguage(false)
            restartApp()
            return
        }

        LanguageStore(context).saveLanguage(locale)
        LanguageUtils.applyLanguage(Locale(locale), false)

        restartApp()
    }

    /**
     * Codes not listed here, including any unknown input, return an empty string.
     */
    fun getLanguageName(local: String): String = when (local) {
        "system" -> StringUtils.getString(R.string.manage_language_system)
        "ko" -> "한국어"
        "zh" -> "中文"
        "en" -> "English"
        "tr" -> "Türkçe"
        "in" -> "Indonesia"
        "ms" -> "Melayu"
        "fr" -> "Français"
        "es" -> "Español"
        "de" -> "Deutsch"
        "vi" -> "tiếng việt"
        "th" -> "ภาษาไทย"
        "km" -> "\u1780\u1798\u17d2\u1796\u17bb\u1787\u17b6\u17d4"
        "iw" -> "עִבְרִית"
        else -> ""
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops the whole back stack, so every screen is rebuilt
     * under the new language.
     */
    private fun restartApp() {
        PhoneOrderNavigator.navigateToPlaceOrder(
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
    }

}
