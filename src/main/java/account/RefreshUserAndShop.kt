package account

import androidx.lifecycle.ViewModel
import app.checkout.viewmodel.refreshUserAndShop
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/**
 * Clears the signed-in user and shop and opens the login screen with the given title, in the
 * view model's scope: the work of app.checkout.viewmodel.refreshUserAndShop, under the name and
 * parameters the websocket view model calls.
 */
fun refreshUserAndShop(
    viewModel: ViewModel,
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    title: String
) = viewModel.refreshUserAndShop(userRepository, shopRepository, title)
