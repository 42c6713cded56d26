package checkout

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout_history.ui.page.CheckoutHistoryPage
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.fensaren.phone_checkout.split_order.contract.SplitOrderContract
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import app.splitorder.SplitOrderCompletedContent
import com.blankj.utilcode.util.EncryptUtils
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 47 and 49 on their pages, with the view models on the app's repositories and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckoutScreensJobTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val checkout get() = CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    private val users get() = UserRepository(app, Backend.api(UserApi::class.java))
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))

    // two Classic Burgers with cheese (19.90 each)
    private val lines = listOf(
        OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
            spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1"),
    )

    @Before
    fun setUp() {
        Backend.start()
        runBlocking {
            users.saveUser(Backend.api(LoginApi::class.java).login(mapOf("username" to "kiosk",
                "password" to EncryptUtils.encryptMD5ToString("123456").lowercase(), "device_model" to "test")).data!!)
        }
    }

    @After
    fun tearDown() = Backend.stop()

    private fun <T : ViewModel> viewModel(type: Class<T>, make: () -> T): T =
        ViewModelProvider(rule.activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>): V = make() as V
        })[type]

    private fun placeOrder() = runBlocking { orders.createOrder("10001", lines, "take-away").getOrThrow() }

    /** Runs the main looper (where the view models' coroutines resume) until the condition holds. */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun text(id: Int) = rule.activity.getString(id)

    @Test
    fun historyListsTheCashPaymentOfTheOrder() {
        val created = placeOrder()
        runBlocking {
            checkout.checkout(mapOf("order_id" to created.order_id, "shop_id" to "10001",
                "split_checkout_bill_id" to created.split_checkout_bill_id, "fare" to mapOf("pay_total" to 4269L),
                "payment_info_list" to listOf(mapOf("amount" to 5000L, "enum" to "cash")))).getOrThrow()
        }
        val vm = viewModel(CheckoutHistoryViewModel::class.java) { CheckoutHistoryViewModel(users, checkout) }
        rule.setContent { CheckoutHistoryPage() }
        rule.runOnUiThread { vm.loadOrders(created.order_id!!) }
        awaitMain { vm.orders.isNotEmpty() }

        rule.onNodeWithText("${text(R.string.checkout_cashier)}: Kiosk 1").assertExists()
        assertEquals(listOf(4269L), vm.orders.map { it.fare.pay_total })
    }

    @Test
    fun oneOfTwoBurgersIsSplitOffWithThePackingFee() {
        val created = placeOrder()
        val vm = viewModel(SplitOrderViewModel::class.java) { SplitOrderViewModel(users, shops, orders) }
        rule.runOnUiThread { vm.loadOrder(created.order_id!!, 0L) }
        awaitMain { vm.dishes.isNotEmpty() }
        rule.setContent { SplitOrderCompletedContent() }

        rule.onNodeWithText("Classic Burger", substring = true).performClick()
        vm.dishes.values.single().let { rule.runOnUiThread { vm.decreaseDishQuantity(it.dish_id) } }
        rule.onNodeWithText(text(R.string.checkout_split_and_checkout)).performClick()
        rule.waitForIdle()

        // one burger 19.90 + its 6% tax 1.19 + the order's 0.50 packing fee
        val activity = shadowOf(rule.activity)
        assertEquals(Activity.RESULT_OK, activity.resultCode)
        val split = SplitOrderContract().parseResult(activity.resultCode, activity.resultIntent)!!
        assertEquals(1990L + 119L + 50L, split.pay_price)
        assertEquals(listOf(1), split.split_dishes.map { it.quantity })
    }
}
