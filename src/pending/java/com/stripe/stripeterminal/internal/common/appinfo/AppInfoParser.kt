/*
 * Reads the host app's version name and manifest meta-data through PackageManager. Each lookup is
 * wrapped in runCatching, so a failed lookup returns a default instead of throwing.
 */
package com.stripe.stripeterminal.internal.common.appinfo

import android.content.Context
import android.content.pm.PackageManager

/**
 * Reads the app's version name and values from the app's manifest metadata.
 */
internal class AppInfoParser(private val context: Context) {
    fun getAppVersion(): String {
        return runCatching {
            val metaData = context.packageManager.getPackageInfo(context.packageName, 0)
            // On failure this returns an empty string rather than null.
            metaData.versionName
        }.getOrDefault("")
    }

    fun getMetadataBoolean(key: String): Boolean {
        return runCatching {
            val metaData = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
            // A missing meta-data bundle gives false here, and Bundle.getBoolean also gives false
            // for an absent key, so false covers absent, unset and failed.
            metaData?.getBoolean(key) ?: false
        }.getOrDefault(false)
    }

    fun getMetadataString(key: String): String? {
        return runCatching {
            val metaData = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData

            // Null means the bundle is missing, the key is absent or the lookup threw; callers
            // cannot tell these apart.
            metaData?.getString(key)
        }.getOrDefault(null)
    }

    /**
     * Meta-data key names for use with getMetadataBoolean and getMetadataString.
     */
    companion object {
        const val ENABLE_SHOPIFY_KEY = "com.stripe.stripeterminal.enable_shopify_readers"
        const val IS_REACT_NATIVE_SDK_KEY = "com.stripe.stripeterminal.is_react_native"
        const val REACT_NATIVE_SDK_VERSION_KEY = "com.stripe.stripeterminal.react_native_sdk_version"
        const val ENABLE_WISEPAD_3S_KEY = "com.stripe.stripeterminal.enable_wisepad3s"
    }
}
