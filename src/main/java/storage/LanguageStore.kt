package storage

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language the user picked in the app, kept in the app's own preferences. An empty code means
 * "follow the device language".
 */
class LanguageStore(private val context: Context) {

    private val preferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun saveLanguage(language: String) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply()
    }

    fun getLanguage(): String = preferences.getString(KEY_LANGUAGE, "") ?: ""

    /**
     * The context with the saved language applied to its resources, or the context itself when no
     * language is saved.
     */
    fun wrapContext(): Context {
        val language = getLanguage()
        if (language.isEmpty()) return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }

    private companion object {
        const val PREFERENCES_NAME = "language_store"
        const val KEY_LANGUAGE = "language"
    }
}
