/*
 * Checks that DishesRepository.fetchKioskDishes for shop 10001 returns the menu categories in
 * order. It also checks that dish fields for stock, SKU prices, pizza sizes and combo groups come
 * through. The categories are flattened and indexed by dish name, so each check looks up one dish
 * directly.
 */
package data

import android.app.Application
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.dish.request.DishesApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The kiosk's menu as the ordering screen loads it, through the app's repository. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MenuJobTest {
    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun kioskMenuCarriesSoldOutDishesPizzaSizesAndComboGroups() = runBlocking {
        val menu = DishesRepository(Backend.api(DishesApi::class.java)).fetchKioskDishes("10001").getOrThrow()!!.items!!
        assertEquals(listOf("Burgers", "Drinks", "Pizza", "Combos"), menu.map { it.name })
        // A category's dishes_list may be null; orEmpty makes such a category contribute no
        // dishes.
        val dishes = menu.flatMap { it.dishes_list.orEmpty() }.associateBy { it.name }
        assertEquals("out_of_stock_today", dishes.getValue("Mango Smoothie").stock_status)
        // The burger's two SKUs carry sale prices 1290 and 1690, in that order.
        assertEquals(listOf(1290L, 1690L), dishes.getValue("Classic Burger").sku_list!!.map { it.sale_price })
        // The first item of the first builder step carries the size group whose SKUs hold the
        // pizza sizes' prices.
        val sizes = dishes.getValue("Build Your Pizza").pizza_builder_steps!!.first().items!!.first().size_group!!.sizes!!
        assertEquals(listOf(1800L, 2600L), sizes.map { it.sku!!.sale_price })
        val combo = dishes.getValue("Burger Meal")
        assertEquals(1590L, combo.combo_price!!.sale_price)
        // The combo's two groups hold one product and two products respectively.
        assertEquals(listOf(1, 2), combo.combo_group_list!!.map { it.products!!.size })
    }
}
