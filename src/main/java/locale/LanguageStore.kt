package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language the user chose in the app, kept apart from the device language. An empty code
 * means "follow the device".
 */
class LanguageStore(private val context: Context) {

    // Plain preferences: wrapContext runs in attachBaseContext, before any coroutine can.
    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun saveLanguage(language: String) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply()
    }

    /** The context itself when no language is saved, else one whose resources use that language. */
    fun wrapContext(): Context {
        val language = preferences.getString(KEY_LANGUAGE, "").orEmpty()
        if (language.isEmpty()) {
            return context
        }
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }

    private companion object {
        const val FILE_NAME = "language_store"
        const val KEY_LANGUAGE = "language"
    }
}
