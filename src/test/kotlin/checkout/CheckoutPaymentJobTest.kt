package checkout

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kiosk.theme.KioskThemeManager
import com.blankj.utilcode.util.EncryptUtils
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.CloudPrinterApi
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.request.PrinterApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.getKioskSetting
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import data.Backend
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Jobs 39, 40 and 46 through CheckoutViewModel on the app's repositories and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckoutPaymentJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val users get() = UserRepository(app, Backend.api(UserApi::class.java))
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    // two Classic Burgers with cheese: 39.80 + 0.50 packing fee + 2.39 tax = 42.69
    private val burgers = listOf(OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))),
        listOf(ExtraParamsModel("4002", listOf("5003"))), spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1"))

    @Before
    fun setUp() {
        Backend.start()
        runBlocking {
            users.saveUser(Backend.api(LoginApi::class.java).login(mapOf("username" to "kiosk",
                "password" to EncryptUtils.encryptMD5ToString("123456").lowercase(), "device_model" to "test")).data!!)
            KioskThemeManager.updateSetting(shops.getKioskSetting("10001").data!!)
        }
    }

    private val models = mutableListOf<CheckoutViewModel>()

    @After
    fun tearDown() {
        // the view models' coroutines (polling, navigation) end with the test, not in the next one
        models.forEach { it.viewModelScope.cancel() }
        shadowOf(Looper.getMainLooper()).idle()
        Backend.stop()
    }

    private fun checkoutOf(orderId: String, billId: String): CheckoutViewModel {
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val vm = CheckoutViewModel(PrinterRepository(db.getPrinterDao(), Backend.api(PrinterApi::class.java)),
            CloudPrinterRepository(Backend.api(CloudPrinterApi::class.java)), users, shops, orders,
            CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java)),
            ChangeScheduleNetSource(Backend.api(ChangeScheduleApi::class.java)), OnlinePayRepository(Backend.api(OnlinePayApi::class.java)))
        models += vm
        vm.initCheckout(activity, orderId, billId)
        awaitMain { vm.cashierStatus.value == LoadState.Completed }
        return vm
    }

    private fun placeOrder() = runBlocking { orders.createOrder("10001", burgers, "take-away").getOrThrow() }

    private fun status(orderId: String) = runBlocking { orders.fetchOrderDetail("10001", orderId).getOrThrow().status }

    /** Runs the main looper (where the view model's coroutines resume) until the condition holds. */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // advances the looper's clock too, so the view model's polling delays pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun payAtTheCashierShowsTheMealNumberAndCancelEndsTheOrder() {
        val created = placeOrder()
        val vm = checkoutOf(created.order_id!!, created.split_checkout_bill_id.orEmpty())
        assertEquals(4269L, vm.payTypeState.value)
        assertEquals(listOf("ghl"), vm.payChannelList.map { it.enum })

        vm.startPayment(activity, "pay_at_cashier", "")
        assertEquals("pay_at_cashier_success", vm.payStatusState.value)
        assertEquals("001", vm.orderDetail?.pick_up_code)
        assertEquals("UNPAID", status(created.order_id!!))

        var cancelled = false
        vm.cancelPayment { cancelled = true }
        awaitMain { cancelled }
        assertEquals("CANCELLED", status(created.order_id!!))
    }

    @Test
    fun presetOrCustomTipGoesWithTheCardPayment() {
        val created = placeOrder()
        val vm = checkoutOf(created.order_id!!, created.split_checkout_bill_id.orEmpty())
        assertEquals(listOf("10", "15"), vm.deviceList.toList())

        // the card payment waits for the tip step
        vm.startCardPayment(activity, "card_payment", "ecr", "")
        assertEquals("select_tip", vm.payStatusState.value)
        vm.selectRate("10")
        assertEquals(427L, vm.amountState.value)
        vm.selectAmount(300L)
        assertEquals(300L, vm.amountState.value)

        vm.addTipAndPay(activity)
        awaitMain { vm.payStatusState.value == "pay_success" || vm.payStatusState.value == "pay_fail" || vm.payStatusState.value == "select_pay_type" }
        assertEquals(vm.qrStatus.value, "pay_success", vm.payStatusState.value)
        assertEquals("PAID", status(created.order_id!!))
        assertEquals(300L, vm.tipAmount)
    }
}
