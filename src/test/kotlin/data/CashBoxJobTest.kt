/*
 * Opens the cash box for shop 10001 with its single listed clerk, pays 2000 in and 500 out, and
 * reads the record back, all against BackendServer with a signed-in token. CashBoxListPagingSource
 * loads the record page and passes the running totals to its callback, which the test captures.
 */
package data

import android.app.Application
import androidx.paging.PagingSource
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.paging_source.CashBoxListPagingSource
import com.fensaren.data.cash_box.repository.getClerkListHandled
import com.fensaren.data.cash_box.repository.openCashBoxHandled
import com.fensaren.data.cash_box.repository.operationCashBoxHandled
import com.fensaren.data.cash_box.request.CashBoxApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cash box opened by a clerk, cash paid in and out, and its record read through the app's cash box calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CashBoxJobTest {
    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun aClerkOpensTheBoxAndTheRecordTotalsCashInAndOut() = runBlocking {
        // single() fails the test unless exactly one clerk is listed.
        val clerk = getClerkListHandled("10001").data!!.accounts!!.single()
        assertEquals("Kiosk 1", clerk.nickname)
        // Code 0 is success for each cash box call.
        assertEquals(0, openCashBoxHandled(mapOf("shop_id" to "10001", "user_id" to clerk.user_id)).code)
        assertEquals(0, operationCashBoxHandled(mapOf("shop_id" to "10001", "operation_type" to "pay_in", "amount" to 2000L, "notes" to "float")).code)
        assertEquals(0, operationCashBoxHandled(mapOf("shop_id" to "10001", "operation_type" to "pay_out", "amount" to 500L, "notes" to "ice")).code)

        var totals: CashOperationModel? = null
        // The last argument receives the totals when a page loads. The page size is 20.
        val source = CashBoxListPagingSource(Backend.api(CashBoxApi::class.java), mutableMapOf("shop_id" to "10001"), 20) { totals = it }
        // A refresh with a null key loads the first page, and the cast fails if load returned an
        // error instead.
        val page = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        // The newest operation comes first.
        assertEquals(listOf("pay_out", "pay_in", "open"), page.data.map { it.operation_type })
        assertEquals(2000L to 500L, totals!!.total_pay_in to totals!!.total_pay_out)
        // All three entries fit in one page of 20, so there is no next page.
        assertEquals(null, page.nextKey)
    }
}
