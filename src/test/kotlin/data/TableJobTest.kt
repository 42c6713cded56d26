/*
 * Drives table orders through TableRepository against BackendServer. Orders are placed on tables,
 * one is moved to an empty table and then onto a table with an unpaid order, where it merges, and
 * a dish is returned from the merged order. A second test pages the table list seen from the
 * current table and then loads it grouped, with a header row for each group. Table states are read
 * back through status, which fetches the whole unpaged list on every call.
 */
package data

import android.app.Application
import androidx.paging.PagingSource
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.table.data_source.TableGroupListPagingSource
import com.fensaren.data.table.data_source.TableListPagingSource
import com.fensaren.data.table.repository.getTableFilterGroupList
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.table.repository.ChangeOrderTableCall
import com.fensaren.data.table.repository.GetTableListNoPagingRequest
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.table.repository.getTableDetail
import com.fensaren.data.table.repository.queryTableSimpleInfo
import com.fensaren.data.table.repository.returnDishesWithErrorHandling
import com.fensaren.data.table.request.TableApi
import tablequery.fetchTables
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Table orders moved, joined and a dish returned through the app's table repository against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TableJobTest {
    /**
     * These are getters, so each use builds a repository on the server that setUp started.
     */
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val tables get() = TableRepository(Backend.api(TableApi::class.java))

    // a Classic Burger double with cheese and its doneness: 1990 each
    private fun burger(qty: Int) = OrderCreateDishModel(
        extra_needing_list = listOf(ExtraParamsModel("4001", listOf("5001"))),
        extra_option_list = listOf(ExtraParamsModel("4002", listOf("5003"))),
        spu_id = "2001", sku_id = "3002", quantity = qty, item_id = "1",
    )

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    /**
     * GetTableListNoPagingRequest is called as a function. single fails the test unless exactly
     * one table carries the given number.
     */
    private suspend fun status(num: String) = GetTableListNoPagingRequest(tables, mapOf("shop_id" to "10001"))()
        .data!!.items!!.single { it.table_num == num }

    @Test
    fun tableOrdersMoveJoinAndGiveBackDishes() = runBlocking {
        // Two burgers go on table 12001 and one on 12002, each as a separate unpaid in-store
        // order.
        val a1 = orders.createOrder("10001", listOf(burger(2)), "in-store", table_id = "12001").getOrThrow().order_id!!
        val a2 = orders.createOrder("10001", listOf(burger(1)), "in-store", table_id = "12002").getOrThrow().order_id!!
        // Table 12002, looked up by its code, reports a2 as its only order.
        assertEquals(listOf(a2), tables.queryTableSimpleInfo("10001", "TQR12002").data!!.order_ids)

        // onto an empty table the order moves
        assertEquals(a1, ChangeOrderTableCall(tables, mapOf("shop_id" to "10001", "order_id" to a1, "target_table_id" to "12003"))().data!!.target_table_order_id)
        // After the move onto an empty table, the order keeps its own id. The table it left, A1,
        // is empty again, and A3 now holds a1.
        assertEquals("empty", status("A1").status)
        assertEquals(listOf(a1), status("A3").order_ids)

        // onto a table with an unpaid order it joins that order
        assertEquals(a2, ChangeOrderTableCall(tables, mapOf("shop_id" to "10001", "order_id" to a1, "target_table_id" to "12002"))().data!!.target_table_order_id)
        // After a1 joins a2 on table 12002, A3 is empty again. The merged order's dishes then
        // total 3 × 1990.
        assertEquals("empty", status("A3").status)
        val joined = tables.getTableDetail(a2, "10001").data!!
        assertEquals(3 * 1990L, joined.fare!!.dishes_total)

        // one of the moved burgers is given back; more than the line holds is refused
        val moved = joined.new_sub_orders!!.single().id!!
        // The moved burgers arrive in a2 as a single sub-order, whose id the returns name.
        // Returning 3 from a line of 2 is refused. Returning 1 succeeds, and the total falls to 2
        // × 1990 = 3980.
        assertNotEquals(0, tables.returnDishesWithErrorHandling("10001", moved, "1", 3, "", "too many").code)
        assertEquals(0, tables.returnDishesWithErrorHandling("10001", moved, "1", 1, "", "served late").code)
        assertEquals(2 * 1990L, tables.getTableDetail(a2, "10001").data!!.fare!!.dishes_total)
        // 3980 + 10% service fee 398 + 6% SST on both (239 + 24)
        assertEquals(4641L, status("A2").unpaid_amount)
    }

    @Test
    fun tablesLoadPageByPageAndGroupByGroup() = runBlocking {
        // The order on table 12004 leaves table T1 with something to pay, which shows below as
        // "to_pay".
        orders.createOrder("10001", listOf(burger(1)), "in-store", table_id = "12004").getOrThrow()
        // the other tables, seen from table A1: two a page
        val source = TableListPagingSource(tables.tableApi, tables.fetchTables("10001", "", "", "", true).toMutableMap(), "12001", 2)
        // The source uses page size 2 and is given 12001 as the current table. Every load here is
        // a Refresh carrying the key, and the expected first page holds only A2, so A1 is not
        // listed.
        suspend fun load(key: Int?) = source.load(PagingSource.LoadParams.Refresh(key, 2, false)) as PagingSource.LoadResult.Page
        val first = load(null)
        assertEquals(listOf("A2") to 2, first.data.map { it.table_num } to first.nextKey)
        val second = load(first.nextKey)
        assertEquals(listOf("A3" to "empty", "T1" to "to_pay"), second.data.map { it.table_num to it.status })
        // The third page's null nextKey ends the list.
        assertEquals(null, load(second.nextKey).nextKey)

        // every page at once, under a header for each group
        val groups = tables.getTableFilterGroupList("10001").data!!.items!!
        // The grouped source sorts tables by number and returns every group in a single load.
        val grouped = TableGroupListPagingSource(tables.tableApi, "12001", tables.fetchTables("10001", "", "", "", true).toMutableMap(), groups,
            compareBy { it.table_num }).load(PagingSource.LoadParams.Refresh(null, 2, false)) as PagingSource.LoadResult.Page
        // Rows of type 1 are group headers and are read by group_name; all other rows are tables,
        // read by table_num.
        assertEquals(listOf("Main hall", "A2", "A3", "Terrace", "T1"), grouped.data.map { if (it.type == 1) it.group_name else it.table_num })
    }
}
