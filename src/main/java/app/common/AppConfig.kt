/*
 * Holds app-wide settings: the region code, and the locale read from `MobConfig`. Region falls
 * back to "GLB" when unset.
 */
package app.common

import com.blankj.utilcode.util.AppUtils
import com.fensaren.project_common.config.MobConfig

object AppConfig {

    /**
     * 国家Code
     */
    var regionCode = ""
    /**
     * Treats a whitespace-only `regionCode` the same as an empty one.
     */
    val regionOrDefault: String
        get() = if (regionCode.isBlank()) "GLB" else regionCode

    val locale: String
        get() = MobConfig.appConfig?.locate ?: ""

    // Develop mode
    val isDevBuild: Boolean
        get() = AppUtils.getAppPackageName().contains("dev") || "null".contains("true")

    // 是否支持该地区
    val isSupported: Boolean
        get() = true

    fun getPinKey(): String {
        return "orderpin"
    }
}
