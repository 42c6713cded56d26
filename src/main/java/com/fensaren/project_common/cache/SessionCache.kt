/*
 * Keeps the session's token, user and shop identifiers in process memory, in volatile fields so
 * writes from the loading coroutine are seen on other threads. Only this object's update, clear
 * and load methods can change them, and each one starts as an empty string.
 */
package com.fensaren.project_common.cache

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SessionCache {
    @Volatile
    var userToken: String = ""
        private set

    @Volatile
    var userId: String = ""
        private set

    @Volatile
    var shopName: String = ""
        private set

    @Volatile
    var storeCode: String = ""
        private set

    @Volatile
    var shopId: String = ""
        private set

    fun updateUserToken(value: String) {
        userToken = value
    }

    fun updateUserId(value: String) {
        userId = value
    }

    fun updateShopName(value: String) {
        shopName = value
    }

    fun updateStoreCode(value: String) {
        storeCode = value
    }

    fun updateShopId(value: String) {
        shopId = value
    }

    /**
     * Resets all five fields to empty strings. A load still running on its coroutine can then
     * write stored values back.
     */
    fun clear() {
        userToken = ""
        userId = ""
        shopName = ""
        storeCode = ""
        shopId = ""
    }

    fun loadFromPreferences(context: Context) {
        // Returns at once and reads the five keys one after another on an IO coroutine. Each field
        // therefore changes on its own, and a read made just after this call may still see the old
        // values.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                userToken = PreferenceStore.getString(context, "user_token", "")
                userId = PreferenceStore.getString(context, "user_id", "")
                shopName = PreferenceStore.getString(context, "cur_shop_name", "")
                storeCode = PreferenceStore.getString(context, "cur_store_code", "")
                shopId = PreferenceStore.getString(context, "cur_shop_id", "")
            } catch (e: Exception) {
                // Values not read yet keep what they held before
            }
        }
    }
}
