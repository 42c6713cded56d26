package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource
import com.fensaren.data.change_schedule.repository.getPaidDishesStatisticsWithErrorHandling
import com.fensaren.data.change_schedule.repository.queryCurrentShiftApiErrorHandler
import com.fensaren.data.change_schedule.repository.shiftEndWithErrorHandling
import com.fensaren.data.change_schedule.repository.startChangeScheduleWithErrorHandling
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A shift started, selling in cash, counted and ended through the app's shift calls against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShiftJobTest {
    private val shifts get() = ChangeScheduleNetSource(Backend.api(ChangeScheduleApi::class.java))
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val checkout get() = CheckoutRepository(ApplicationProvider.getApplicationContext(),
        Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    private val burger = OrderCreateDishModel(
        extra_needing_list = listOf(ExtraParamsModel("4001", listOf("5001"))),
        extra_option_list = listOf(ExtraParamsModel("4002", listOf("5003"))),
        spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1",
    )

    @Before
    fun setUp() {
        Backend.start()
        Backend.signIn()
        // the shop works in shifts
        BackendServer.store.shop("10001").operateSetting["shift_feature_status"] = "open"
    }

    @After
    fun tearDown() = Backend.stop()

    private suspend fun payInCash(orderId: String, bill: String?) = checkout.checkout(mapOf("order_id" to orderId, "shop_id" to "10001",
        "split_checkout_bill_id" to bill, "fare" to mapOf("pay_total" to 4269L),
        "payment_info_list" to listOf(mapOf("amount" to 5000L, "enum" to "cash"))))

    @Test
    fun aShiftCountsItsCashSalesAndNoSaleIsTakenOutsideOne() = runBlocking {
        val early = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow()
        assertEquals("Shift not started checkout", payInCash(early.order_id!!, early.split_checkout_bill_id).exceptionOrNull()!!.message)

        assertEquals(0, shifts.startChangeScheduleWithErrorHandling(mapOf("shop_id" to "10001", "start_cash" to 10000L)).code)
        assertTrue(payInCash(early.order_id!!, early.split_checkout_bill_id).isSuccess)

        val shift = shifts.queryCurrentShiftApiErrorHandler(mapOf("shop_id" to "10001")).data!!.items!!.single()
        assertEquals(10000L + 4269L, shift.cashDrawerSummary!!.expectedCash)
        assertEquals(1, shift.transaction!!.checkout_Times)
        val sold = shifts.getPaidDishesStatisticsWithErrorHandling(mapOf("shop_id" to "10001", "shift_id" to shift.shiftId,
            "status" to "paid", "page_num" to 1, "page_size" to 20)).data!!.items!!.single()
        assertEquals("3002" to 2, sold.sku_id to sold.sales_quantity)

        assertEquals(0, shifts.shiftEndWithErrorHandling(mapOf("shop_id" to "10001", "shift_id" to shift.shiftId, "actual_end_cash" to 14000L)).code)
        assertTrue(shifts.queryCurrentShiftApiErrorHandler(mapOf("shop_id" to "10001")).data!!.items!!.isEmpty())
        val late = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow()
        assertEquals("Shift not started checkout", payInCash(late.order_id!!, late.split_checkout_bill_id).exceptionOrNull()!!.message)
    }
}
