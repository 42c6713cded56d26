package com.fensaren.project_common.cache

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file, which PreferenceStore reads and writes. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "app_preferences")
