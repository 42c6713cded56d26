package cache

import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.cache.PreferenceStore

/**
 * The user id and shop settings that the screens read, from the local cache or the backend.
 */
object CacheRefresher {

    /**
     * The id the kiosk's terminal settings go under: the logged-in user's shop (the path of the
     * shop's pay-device list, and the key checkout reads the terminal config by); empty when nobody
     * is logged in.
     */
    suspend fun getUserId(userRepository: UserRepository): String =
        userRepository.getUser()?.user?.shopId ?: ""

    /** The shop's settings, fetched and cached; null when the backend doesn't give them. */
    suspend fun refreshShopSetting(shopRepository: ShopRepository, shopId: String): ShopSettingModel? =
        shopRepository.fetchAndCacheShopSetting(shopId).getOrNull()

    /**
     * The shop's payment setting: the cached one, unless [forceRefresh] is set or none is cached;
     * then it is fetched and cached. Null when neither gives one.
     */
    suspend fun fetchPaymentSetting(
        shopRepository: ShopRepository,
        forceRefresh: Boolean,
        shopId: String
    ): ShopPaymentSettingModel? {
        if (!forceRefresh) {
            shopRepository.getPaymentSetting()?.let { return it }
        }
        return shopRepository.fetchAndCachePaymentSetting(shopId).getOrNull()
    }

    /**
     * Drops the cached payment setting on sign-out, so the next sign-in (another shop, perhaps)
     * fetches its own currency and payment setting instead of reading the last shop's.
     */
    suspend fun refresh() {
        PreferenceStore.removeString(Utils.getApp(), "shop_cache_key_payment_setting")
    }
}
