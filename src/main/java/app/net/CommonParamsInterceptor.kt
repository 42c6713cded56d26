/*
 * Rewrites each outgoing OkHttp request so it carries a shared set of device, app and locale query
 * parameters plus an MD5 signature over them. intercept reads the api type from the request's
 * secret header and hands it to addCommonParams, which looks up the matching secret through
 * resolveHost, then builds, filters and signs the parameters. addAuthHeader strips that header and
 * adds a bearer token when one is stored. The rewritten URL and a fixed x-api-version header are
 * applied to that builder before the chain proceeds.
 */
package app.net

import app.common.AppConfig
import app.config.ApiConfigs
import app.log.AppLogger
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.project_common.cache.SessionCache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale
import java.util.TimeZone

/**
 * Attaches common query parameters (device info, app version, locale, etc.),
 * signs them with the secret configured for the request's api type, and adds
 * the auth header when a token is stored.
 */
class CommonParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Read before addAuthHeader removes the header, so the server never receives it.
        val apiType = original.header("secret")
        val urlWithParams = addCommonParams(original.url, apiType)
        val request = addAuthHeader(original)
            .url(urlWithParams)
            .addHeader("x-api-version", "v4-2-0-ct")
            .build()
        return chain.proceed(request)
    }

    fun addCommonParams(url: HttpUrl, apiType: String?): HttpUrl {
        // Without a secret header the signature is computed with an empty secret.
        val secret = if (apiType == null) "" else resolveHost(apiType)
        // Null or empty values are dropped before signing, so they are neither signed nor sent.
        val commonParams = removeEmptyValues(buildCommonParams(SessionCache.userId, AppConfig.regionOrDefault))
        val param = sign(commonParams, secret)
        // Added after signing, like device_model below, so neither is part of the signed string.
        commonParams["signature"] = param
        commonParams["device_model"] = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel()
        val builder = url.newBuilder()
        AppLogger.log("common params ============== %s", commonParams.toString())
        for ((key, value) in commonParams) {
            // addQueryParameter appends, so a name already present in the URL ends up twice.
            builder.addQueryParameter(key, value)
        }
        return builder.build()
    }

    fun addAuthHeader(request: Request): Request.Builder {
        val builder = request.newBuilder().removeHeader("secret")
        val token = SessionCache.userToken
        if (!StringUtils.isEmpty(token)) {
            builder.addHeader("Authorization", "Bearer $token")
        }
        return builder
    }

    // Keys are sorted before joining so the signature does not depend on map order.
    private fun sign(map: Map<String, String>, sign: String?): String {
        // For params {ts=5, pf=android} and secret S this joins to pf=android&ts=5&secret=S before
        // hashing.
        val builder = map.keys.sorted().joinToString("&") { key -> key + "=" + map[key].toString() } + "&secret=" + (sign ?: "")
        return EncryptUtils.encryptMD5ToString(builder).uppercase(Locale.ROOT)
    }

    /**
     * Returns the per-type secret for the current build environment rather than a host; oms
     * switches to the oms_id entry when the region is ID, and unknown types yield an empty string.
     */
    fun resolveHost(apiType: String): String {
        val env = if (AppConfig.isDevBuild) "dev" else "production"
        return when (apiType) {
            "config" -> ApiConfigs.configs()["config"]!![env]!!
            "inventory" -> ApiConfigs.configs()["inventory"]!![env]!!
            "merchant" -> ApiConfigs.configs()["merchant"]!![env]!!
            "dishes" -> ApiConfigs.configs()["dishes"]!![env]!!
            "crm_marketing" -> ApiConfigs.configs()["crm_marketing"]!![env]!!
            "crm" -> ApiConfigs.configs()["crm"]!![env]!!
            "message" -> ApiConfigs.configs()["message"]!![env]!!
            "oms" -> if (AppConfig.regionOrDefault == "ID") ApiConfigs.configs()["oms_id"]!![env]!! else ApiConfigs.configs()["oms"]!![env]!!
            "delivery" -> ApiConfigs.configs()["delivery"]!![env]!!
            "sms" -> ApiConfigs.configs()["sms"]!![env]!!
            "experience" -> ApiConfigs.configs()["experience"]!![env]!!
            "report_package" -> ApiConfigs.configs()["report_package"]!![env]!!
            "user" -> ApiConfigs.configs()["user"]!![env]!!
            else -> ""
        }
    }

    companion object {
        /**
         * ts changes on every call, so each request gets a fresh signature.
         */
        fun buildCommonParams(userId: String, country: String): Map<String, String?> {
            val builder = mapOf(
                "di" to DeviceUtils.getUniqueDeviceId(),
                "gi" to "brandapp_guest",
                "pn" to AppUtils.getAppPackageName(),
                "vn" to AppUtils.getAppVersionName(),
                "sv" to DeviceUtils.getSDKVersionName(),
                "pf" to "android",
                "ui" to userId,
                "ts" to System.currentTimeMillis().toString(),
                "tz" to TimeZone.getDefault().id,
                "cc" to country,
                "ul" to LanguageUtils.getSystemLanguage().language,
                "rs" to "${ScreenUtils.getScreenWidth()}x${ScreenUtils.getScreenHeight()}"
            )
            return builder
        }
    }
}
