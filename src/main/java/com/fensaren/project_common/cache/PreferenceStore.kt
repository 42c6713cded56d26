package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull

private val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * Suspend helpers for reading and writing values in the preferences DataStore.
 */
object PreferenceStore {

    /**
     * Reads a boolean value, returning [defaultValue] if the preference is missing.
     */
    suspend fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        // Read failures are swallowed and treated as an empty store, so callers get defaultValue
        // instead of an exception.
        val preferences = context.dataStore.data
            .catch { emit(emptyPreferences()) }
            .firstOrNull()
        // A missing key and a flow that ends without emitting both fall back to defaultValue.
        return preferences?.get(booleanPreferencesKey(key)) ?: defaultValue
    }

    /**
     * Reads a string value, returning [defaultValue] when the preference is missing.
     */
    suspend fun getString(context: Context, key: String, defaultValue: String): String {
        // Only the current snapshot is read; later changes are not observed.
        val preferences = context.dataStore.data
            .catch { emit(emptyPreferences()) }
            .firstOrNull()
        return preferences?.get(stringPreferencesKey(key)) ?: defaultValue
    }

    /**
     * Removes any stored boolean value associated with [key].
     */
    suspend fun removeBoolean(context: Context, key: String) {
        // Removing a key that is absent leaves the store unchanged.
        context.dataStore.edit { settings ->
            settings.remove(booleanPreferencesKey(key))
        }
    }

    /**
     * Removes a string preference by delegating to [removeString].
     */
    suspend fun removeStringSafely(context: Context, key: String) {
        removeString(context, key)
    }

    /**
     * Removes a string preference associated with [key].
     */
    suspend fun removeString(context: Context, key: String) {
        context.dataStore.edit { settings ->
            settings.remove(stringPreferencesKey(key))
        }
    }

    /**
     * Persists a string value.
     */
    suspend fun putString(context: Context, key: String, value: String) {
        // Replaces any earlier value stored under key.
        context.dataStore.edit { settings ->
            settings[stringPreferencesKey(key)] = value
        }
    }
}
