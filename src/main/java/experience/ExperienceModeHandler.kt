package experience

import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/**
 * Start-up fetches the shops the account works on now (actual or experience shops); this keeps the
 * session's store code that of the user's shop among them.
 */
object ExperienceModeHandler {

    suspend fun handle(userRepository: UserRepository, shopRepository: ShopRepository, shops: List<ShopsItemModel>) {
        val shopId = userRepository.getUser()?.user?.shopId ?: return
        shops.firstOrNull { it.shop_id == shopId }?.let { shopRepository.saveCurrentStoreCode(it) }
    }
}
