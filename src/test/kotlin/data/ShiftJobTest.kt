/*
 * Runs a shift end to end against BackendServer with a signed-in token. A shift opens with a start
 * float, an order is created and paid in cash, the cash box pays out, and the shift's expected
 * cash and sold quantities are read back before the shift closes. A second test switches the shop
 * into shift mode in the server's store and checks that checkout waits for a started shift. A
 * third pages the cash-drawer records. Each test gets a fresh server from setUp that tearDown
 * stops, and the repositories are getters so they are built against whichever server is running.
 */
package data

import android.app.Application
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.fensaren.data.cash_box.repository.getClerkListHandled
import com.fensaren.data.cash_box.repository.operationCashBoxHandled
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.paging.CashDrawerOperateRecodeListPagingSource
import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource
import com.fensaren.data.change_schedule.repository.queryCurrentShift
import com.fensaren.data.change_schedule.repository.refundedDishesStatistics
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
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A shift started, a cash sale and a pay-out made in it, and the shift ended, through the app's shift and cash box code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShiftJobTest {
    /**
     * This is a getter rather than a stored value, so every use builds a new
     * ChangeScheduleNetSource from Backend.api. It only works between setUp and tearDown.
     */
    private val shifts get() = ChangeScheduleNetSource(Backend.api(ChangeScheduleApi::class.java))
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val checkout get() = CheckoutRepository(ApplicationProvider.getApplicationContext(),
        Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun shiftCountsItsCashSalesAndDrawerOperations() = runBlocking {
        // The first start opens the shift with 10000 in the drawer. The second start, made while
        // that shift is still open, must be refused with a non-zero code.
        assertEquals(0, shifts.startChangeScheduleWithErrorHandling(mapOf("shop_id" to "10001", "start_cash" to 10000L)).code)
        assertNotEquals(0, shifts.startChangeScheduleWithErrorHandling(mapOf("shop_id" to "10001", "start_cash" to 0L)).code)

        // two Classic Burgers take-away, 4269 due, paid with 5000 in cash
        val burger = OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
            spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1")
        // createOrder returns a Result, and getOrThrow fails the test at once if the order could
        // not be created.
        val created = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow()
        // The payment hands over 5000 in cash against 4269 due.
        checkout.checkout(mapOf("order_id" to created.order_id, "shop_id" to "10001", "split_checkout_bill_id" to created.split_checkout_bill_id,
            "fare" to mapOf("pay_total" to 4269L), "payment_info_list" to listOf(mapOf("amount" to 5000L, "enum" to "cash")))).getOrThrow()
        assertEquals("Kiosk 1", getClerkListHandled("10001").data!!.accounts!!.single().nickname)
        // This pays 1000 out of the drawer through the cash box helper, which reports success as
        // code 0.
        assertEquals(0, operationCashBoxHandled(mapOf("shop_id" to "10001", "operation_type" to "pay_out", "amount" to 1000L, "notes" to "float")).code)

        val current = shifts.queryCurrentShift(mapOf("shop_id" to "10001")).data!!.items!!.single()
        // Expected drawer cash is the float plus the cash sale minus the pay-out: 10000 + 4269 -
        // 1000 = 13269. So the sale counts at the amount due, not at the 5000 tendered.
        assertEquals(10000L + 4269 - 1000, current.cashDrawerSummary!!.expectedCash)
        // Filtered by this shift and by status "paid", the statistics must hold a single dish line
        // with the two burgers sold.
        val sold = shifts.refundedDishesStatistics(mapOf("shop_id" to "10001", "shift_id" to current.shiftId, "status" to "paid")).data!!.items!!
        assertEquals(2, sold.single().sales_quantity)

        // Ending the shift with 13000 counted, 269 below the expected 13269, still succeeds.
        // Ending the same shift a second time is refused, and afterwards no shift is current.
        assertEquals(0, shifts.shiftEndWithErrorHandling(mapOf("shop_id" to "10001", "shift_id" to current.shiftId, "actual_end_cash" to 13000L)).code)
        assertNotEquals(0, shifts.shiftEndWithErrorHandling(mapOf("shop_id" to "10001", "shift_id" to current.shiftId, "actual_end_cash" to 13000L)).code)
        assertTrue(shifts.queryCurrentShift(mapOf("shop_id" to "10001")).data!!.items!!.isEmpty())
    }

    @Test
    fun aShopWorkingInShiftsTakesNoPaymentOutsideOne() = runBlocking {
        // This writes straight into the server's store, so shift mode is on before the app makes
        // any request.
        BackendServer.store.shop("10001").operateSetting["shift_feature_status"] = "open"
        val burger = OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
            spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1")
        val created = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow()
        val pay = mapOf("order_id" to created.order_id, "shop_id" to "10001", "split_checkout_bill_id" to created.split_checkout_bill_id,
            "fare" to mapOf("pay_total" to 4269L), "payment_info_list" to listOf(mapOf("amount" to 5000L, "enum" to "cash")))
        // The refused checkout leaves the order payable: the same request map succeeds once the
        // shift has started.
        assertEquals("Shift not started checkout", checkout.checkout(pay).exceptionOrNull()!!.message)
        assertEquals(0, shifts.startChangeScheduleWithErrorHandling(mapOf("shop_id" to "10001", "start_cash" to 10000L)).code)
        assertTrue(checkout.checkout(pay).isSuccess)
    }

    @Test
    fun drawerRecordsPageOnWithoutRepeatingRows() = runBlocking {
        assertEquals(0, shifts.startChangeScheduleWithErrorHandling(mapOf("shop_id" to "10001", "start_cash" to 10000L)).code)
        // Six pay-ins of 100 to 105, each a different amount, give the shift six drawer records.
        repeat(6) { assertEquals(0, operationCashBoxHandled(mapOf("shop_id" to "10001", "operation_type" to "pay_in", "amount" to 100L + it, "notes" to "float")).code) }
        val shiftId = shifts.queryCurrentShift(mapOf("shop_id" to "10001")).data!!.items!!.single().shiftId
        val source = CashDrawerOperateRecodeListPagingSource().apply { api = Backend.api(ChangeScheduleApi::class.java)
            request = CashDrawerOperateRecodeRequestModel("10001", shiftId) }
        // The refresh asks for four rows, and the append asks for key 2 with two rows. The cast to
        // Page fails the test if either load returns an error instead. The append must bring back
        // two rows, none of whose ids were in the refresh.
        val first = (source.load(PagingSource.LoadParams.Refresh(null, 4, false)) as PagingSource.LoadResult.Page).data.map { it.id }
        val second = (source.load(PagingSource.LoadParams.Append(2, 2, false)) as PagingSource.LoadResult.Page).data.map { it.id }
        assertEquals(2 to emptyList<String>(), second.size to second.filter { it in first })
    }
}
