/*
 * Stores each condition's receipt list as JSON in preferences, keyed by shop and condition name,
 * and reads it back into the same object.
 */
package com.fensaren.data.printer.print.bluetooth.model

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.fensaren.project_common.cache.PreferenceStore

class AutoPrintSetting {
    companion object {
        /**
         * Writes the stored list into item in place instead of returning it.
         */
        suspend fun getSpValue(shopId: String, item: AutoPrintCondition) {
            // The key must match the one built in saveValue; for example, shop 12 with condition
            // checkout uses preference_key_auto_print_12_checkout.
            val preferenceKey = "preference_key_auto_print_${shopId}_${item.name}"
            val value = PreferenceStore.getString(Utils.getApp(), preferenceKey, "")
            // When the stored value is empty, item.print_receipts is left unchanged.
            if (value.isNotEmpty()) {
                val listType = object : TypeToken<List<PrintReceiptEnableModel>>() {}.type
                // Malformed stored JSON is ignored and the current receipts are kept
                runCatching {
                    item.print_receipts = GsonUtils.fromJson(value, listType)
                }
            }
        }

        suspend fun saveValue(shopId: String, item: AutoPrintCondition) {
            val preferenceKey = "preference_key_auto_print_${shopId}_${item.name}"
            PreferenceStore.putString(Utils.getApp(), preferenceKey, GsonUtils.toJson(item.print_receipts))
        }
    }
}
