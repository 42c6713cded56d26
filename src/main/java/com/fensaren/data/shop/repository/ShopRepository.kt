/*
 * Wraps the shop network API and a local preference cache for shop, kiosk, operate, payment and
 * terminal settings. Each fetch runs its API call on Dispatchers.IO and yields Result.success only
 * when the response code is 0 and data is non-null; anything else becomes a failure carrying
 * CommonApiException. The caching variants chain onSuccess so a model is written as JSON under a
 * fixed PreferenceStore key only after a successful fetch. The matching get readers parse those
 * keys back and return null when nothing was stored or the JSON cannot be parsed, so they only
 * yield data once a fetch-and-cache or save call has run.
 */
package com.fensaren.data.shop.repository

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.project_common.cache.PreferenceStore
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Context is needed by every PreferenceStore read and write below; both APIs are internal, so
 * code in the same module can call them directly.
 */
class ShopRepository(
    private val context: Context,
    internal val shopApi: ShopApi,
    internal val experienceModeApi: ExperienceModeApi
) : NetSource {

    /**
     * A response with code 0 but null data is still treated as a failure, so callers never receive
     * an empty success.
     */
    suspend fun fetchShopInfo(): Result<List<ShopsItemModel>> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getStoreList()
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * A null store_code is stored as an empty string, and the same value goes to both the
     * preference key and SessionCache so the two stay in step.
     */
    suspend fun saveCurrentStoreCode(shopInfo: ShopsItemModel) {
        val shopCode = shopInfo.store_code ?: ""
        PreferenceStore.putString(
            context, "cur_store_code", shopCode
        )
        SessionCache.updateStoreCode(shopCode)
    }

    suspend fun fetchShopDetail(shopId: String): Result<KioskSettingModel> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getKioskSetting(shopId)
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The argument is passed to fetchShopDetail as its shop id; on failure the Result passes
     * through unchanged and nothing is written.
     */
    suspend fun fetchKioskSetting(oAuth: String) = fetchShopDetail(oAuth).onSuccess {
        PreferenceStore.putString(
            context, "shop_cache_key_kiosk_setting", GsonUtils.toJson(it)
        )
    }

    suspend fun fetchShopById(shopId: String, oAuth: String): Result<ShopsItemModel> {
        val param = mapOf("shop_id" to shopId)
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getShopInfoById(param)
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Writes the key that getShopSetting later reads, and still returns the full Result, so
     * callers can inspect the failure.
     */
    suspend fun fetchAndCacheShopSetting(shopId: String) = fetchShopSetting(shopId).onSuccess {
        PreferenceStore.putString(
            context, "shop_cache_key_shop_setting", GsonUtils.toJson(it)
        )
    }

    suspend fun fetchShopSetting(shopId: String): Result<ShopSettingModel> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getShopSetting(shopId)
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Unlike the other caching fetches, this one collapses the Result to the model or null, so the
     * cause of a failure is dropped; getOperateSetting reads the key written here.
     */
    suspend fun fetchAndCacheOperateSetting(shopId: String) = fetchOperateSetting(shopId)
        .onSuccess {
            PreferenceStore.putString(
                context, "cache_module_setting", GsonUtils.toJson(it)
            )
        }
        .getOrNull()

    suspend fun fetchOperateSetting(shopId: String): Result<ShopOperateSettingModel> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getOperateSetting(shopId)
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The setting is persisted through savePaymentSetting before success is returned; on failure
     * nothing is written, so a previously cached setting stays in place.
     */
    suspend fun fetchAndCachePaymentSetting(shopId: String): Result<ShopPaymentSettingModel> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getShopPaymentSetting(shopId)
        }
        if (baseModel.code != 0 || baseModel.data == null) {
            return Result.failure(CommonApiException())
        }
        baseModel.data?.let { savePaymentSetting(it) }
        return Result.success(baseModel.data!!)
    }

    /**
     * Returns an empty string when no reader serial has been saved yet.
     */
    suspend fun getLastStripeReaderSn() = PreferenceStore.getString(context, "shop_cache_key_last_stripe_reader_sn", "")

    suspend fun saveLastStripeReaderSn(sn: String) = PreferenceStore.putString(context, "shop_cache_key_last_stripe_reader_sn", sn)

    suspend fun updateShopInfo(
        shopName: String,
        shopPicUrl: String,
        shopId: String,
        shopAddress: String,
    ): Result<Boolean> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.updateShopInfo(
                mapOf("pic" to shopPicUrl, "name" to shopName, "id" to shopId, "address" to shopAddress)
            )
        }
        // Only the response code is checked; any returned data is ignored and success is always
        // reported as true.
        return if (baseModel.code == 0) Result.success(true) else Result.failure(CommonApiException())
    }

    suspend fun savePaymentSetting(setting: ShopPaymentSettingModel) {
        PreferenceStore.putString(
            context,
            "shop_cache_key_payment_setting",
            GsonUtils.toJson(setting)
        )
    }

    /**
     * Returns null both when nothing is cached and when Gson throws on malformed JSON, so callers
     * cannot tell the two cases apart.
     */
    suspend fun getPaymentSetting(): ShopPaymentSettingModel? {
        val cached = PreferenceStore.getString(context, "shop_cache_key_payment_setting", "")
        return if (StringUtils.isEmpty(cached)) null else try {
            GsonUtils.fromJson(cached, ShopPaymentSettingModel::class.java)
        } catch (_: Exception) {
            null
        }
    }

    // The terminal config is cached per organisation: the key is the org code followed by a fixed suffix.
    suspend fun savePaymentTerminalConfig(orgCode: String, config: PaymentTerminalConfigModel) {
        PreferenceStore.putString(
            context,
            orgCode + "payment_terminal_config",
            GsonUtils.toJson(config)
        )
    }
    /**
     * For example, orgCode "A1" reads the key "A1payment_terminal_config", so each organisation
     * gets its own cached config.
     */
    suspend fun getPaymentTerminalConfig(orgCode: String): PaymentTerminalConfigModel? {
        val cached = PreferenceStore.getString(context, orgCode + "payment_terminal_config", "")
        return if (StringUtils.isEmpty(cached)) null else try {
            GsonUtils.fromJson(cached, PaymentTerminalConfigModel::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Removes only the config of the given organisation; the entries of other organisations are
     * kept.
     */
    suspend fun clearPaymentTerminalConfig(orgCode: String) {
        PreferenceStore.removeStringSafely(
            context,
            orgCode + "payment_terminal_config"
        )
    }
    /**
     * Reads the JSON written by fetchAndCacheOperateSetting, with the same
     * null-on-empty-or-bad-JSON rule as the other readers.
     */
    suspend fun getOperateSetting():ShopOperateSettingModel?{
        val cached = PreferenceStore.getString(context, "cache_module_setting", "")
        return if (StringUtils.isEmpty(cached)) null else try {
            GsonUtils.fromJson(cached, ShopOperateSettingModel::class.java)
        } catch (_: Exception) {
            null
        }
    }
    suspend fun clearShopSetting() {
        PreferenceStore.removeBoolean(context, "shop_cache_key_shop_setting")
    }
    /**
     * Reads the JSON written by fetchAndCacheShopSetting; an empty string or a parse error yields
     * null.
     */
    suspend fun getShopSetting(): ShopSettingModel? {
        val shopSettingString = PreferenceStore.getString(context, "shop_cache_key_shop_setting", "")
        return if (StringUtils.isEmpty(shopSettingString)) null else try {
            GsonUtils.fromJson(shopSettingString, ShopSettingModel::class.java)
        } catch (_: Exception) {
            null
        }
    }
    /**
     * Success depends only on the response code being 0; the terminal model is sent to the API as
     * given.
     */
    suspend fun bindThirdPartyTerminal(
        terminalInfo: ThirdPartyTerminalItemModel
    ): Result<Boolean> {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.upsertThirdPartyTerminal(terminalInfo)
        }

        return if (baseModel.code == 0) Result.success(true) else Result.failure(CommonApiException())
    }

    /**
     * Optional arguments left null are still placed in the request map with null values. A
     * non-zero code returns null, and a code of 0 can also return null when the response has no
     * data.
     */
    suspend fun getThirdPartyTerminalList(
        storeCode: String,
        sn: String?,
        scanCode: String? = null,
        productModel: String? = null,
    ): ThirdPartyTerminalListModel? {
        val baseModel = withContext(Dispatchers.IO) {
            shopApi.getThirdPartyTerminalList(
                mapOf("store_code" to storeCode, "sn" to sn, "scan_code" to scanCode, "product_model" to productModel)
            )
        }
        return if (baseModel.code == 0) {
            baseModel.data
        } else {
            null
        }

    }

}
