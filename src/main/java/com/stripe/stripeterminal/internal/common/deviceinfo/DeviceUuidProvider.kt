/*
 * Returns a random UUID that persists per app install in private shared preferences, creating and
 * storing one on the first call and reading the stored value on later calls.
 */
package com.stripe.stripeterminal.internal.common.deviceinfo

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

private const val SHARED_PREFS = "stripe_terminal_shared_prefs"
private const val PREF_UNIQUE_ID = "pref_unique_id"

private fun createDeviceUuid(sharedPrefs: SharedPreferences): String {
    val uuid = UUID.randomUUID().toString()
    with(sharedPrefs.edit()) {
        putString(PREF_UNIQUE_ID, uuid)
        // apply writes in the background, so the freshly made value is returned directly rather
        // than read back.
        apply()
    }
    return uuid
}

@Suppress("unused")
fun getDeviceUuid(context: Context): String {
    val sharedPreferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
    return sharedPreferences.getString(PREF_UNIQUE_ID, null) ?: createDeviceUuid(sharedPreferences)
}
