package order

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.language.LanguageSwitcher
import backend.BackendServer
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.dish.request.DishesApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_login.activity.LoginActivity
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.LanguageStore

/**
 * Jobs 28-38: the kiosk ordering screen (route /phone_order/place_order) against the backend stand-in,
 * and its forced logout when the server ends the session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class PlaceOrderJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<PlaceOrderActivity>
    private lateinit var vm: PlaceOrderViewModel
    private lateinit var confirmVm: NewConfirmOrderViewModel
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        Backend.start()
        val user = Backend.login("123456").data!!
        runBlocking { UserRepository(app, Backend.api(UserApi::class.java)).saveUser(user) }
        scenario = ActivityScenario.launch(Intent(app, PlaceOrderActivity::class.java)
            .putExtra("init_show_order_type_select", true))
        scenario.onActivity {
            vm = ViewModelProvider(it)[PlaceOrderViewModel::class.java]
            confirmVm = ViewModelProvider(it)[NewConfirmOrderViewModel::class.java]
        }
        waitFor { vm.loadState.value == LoadState.Completed }
    }

    companion object {
        /** The application starts its config fetch before any test runs: a live stand-in answers it. */
        @BeforeClass
        @JvmStatic
        fun startBackendForTheApplication() {
            System.setProperty("api.base_url", "http://127.0.0.1:${BackendServer.start(0)}/")
        }
    }

    @After
    fun tearDown() {
        scenario.close()
        Backend.stop()
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun click(label: String) {
        rule.onNodeWithText(label).apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }
    private fun shown(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun takeAwayIsChosenAndTheMenuIsBrowsedSearchedAndFiltered() {
        assertTrue(shown("Demo Kiosk Cafe"))
        click(text(R.string.confirm_order_takeaway))
        assertEquals("take-away", vm.orderType.value)
        assertEquals(false, vm.orderTypeEmpty.value)

        click("Drinks")
        assertEquals("1002", vm.selectedCategoryId.value)
        assertTrue(shown("Iced Lemon Tea"))
        scenario.onActivity { vm.filterDishes("out_of_stock_today") }
        assertEquals(listOf("Drinks"), vm.currentCategories.value!!.map { it.name })
        scenario.onActivity { vm.filterDishes("in_stock") }
        assertTrue(vm.currentDishMap.value!!.values.flatten().none { it.name == "Mango Smoothie" })

        scenario.onActivity { vm.searchDishes("burger") }
        rule.waitForIdle()
        assertTrue(vm.searchResults.any { it.name == "Classic Burger" })
        assertTrue(vm.searchResults.none { it.name == "Iced Lemon Tea" })
    }

    @Test
    fun aBurgerWithOptionsIsAddedConfirmedAtTheStandInsPriceAndOrdered() {
        click(text(R.string.confirm_order_takeaway))
        click("Classic Burger")
        click("Double")
        click("Cheese")
        scenario.onActivity { vm.defaultQuantity.value = 2 }
        click(text(R.string.kiosk_add_to_cart))
        val line = vm.cartDishes.values.single()
        assertEquals(2, line.quantity.value)
        assertEquals("3002", line.selectedSku?.id)

        // the cart: one more, then one less again
        scenario.onActivity { vm.updateCart(DishesOperate.Add, line.dish, line.selectedSku, line.selectedOptions, line.selectedNeeds) }
        rule.waitForIdle()
        assertEquals(3, line.quantity.value)
        scenario.onActivity { vm.updateCart(DishesOperate.Sub, line.dish, line.selectedSku, line.selectedOptions, line.selectedNeeds) }
        rule.waitForIdle()
        assertEquals(2, vm.cartDishes.values.single().quantity.value)

        click(text(R.string.place_order_button_text))
        waitFor { confirmVm.calculateResult.value != null }
        // (1690 + 300) x 2 = 3980, + 50 package fee + 6% SST 239
        assertEquals(3980L, confirmVm.calculateResult.value!!.dishes_total)
        assertEquals(4269L, confirmVm.totalAmount.value)

        click(text(R.string.kiosk_to_pay))
        waitFor { BackendServer.store.orders.isNotEmpty() }
        val order = BackendServer.store.orders.values.single()
        assertEquals("take-away", order.type)
        assertEquals("UNPAID", order.status)
    }

    @Test
    fun aSoldOutDishIsRefusedAtConfirmation() {
        click(text(R.string.confirm_order_takeaway))
        // sold out since it went into the cart
        val smoothie = runBlocking { DishesRepository(Backend.api(DishesApi::class.java)).fetchKioskDishes("10001") }
            .getOrThrow()!!.items!!.flatMap { it.dishes_list.orEmpty() }.first { it.name == "Mango Smoothie" }
        scenario.onActivity { vm.updateCart(DishesOperate.Add, smoothie, smoothie.sku_list!!.first()) }
        click(text(R.string.place_order_button_text))
        waitFor { confirmVm.dishesUpdated.value }
        assertEquals(listOf("Mango Smoothie"), confirmVm.selectedDishes.map { it.dish.name })
        assertTrue(shown(text(R.string.confirm_order_product_updated, "1")))
        assertEquals(null, confirmVm.calculateResult.value)
    }

    @Test
    fun aLargePizzaWithToppingsIsBuiltAndPricedLikeTheStandIn() {
        click(text(R.string.confirm_order_takeaway))
        click("Pizza")
        click("Build Your Pizza")
        click("Large 12\"")
        click("Customise")
        click("Pepperoni")
        click("Mushroom")
        click(text(R.string.kiosk_add_to_cart))
        val line = vm.cartDishes.values.single()
        assertEquals("6102", line.selectPizzaSizeGroupItem.value?.size_id)
        assertEquals(listOf("Pepperoni", "Mushroom"), line.selectedPizzaToppings.map { it.extraValue?.name })

        click(text(R.string.place_order_button_text))
        waitFor { confirmVm.calculateResult.value != null }
        assertEquals(line.price.value, confirmVm.calculateResult.value!!.dishes_total)
    }

    @Test
    fun aComboIsFilledAndAddedAsOneLine() {
        click(text(R.string.confirm_order_takeaway))
        click("Combos")
        click("Burger Meal")
        click("Drink (0/1)")
        click("Iced Lemon Tea")
        click(text(R.string.common_confirm))
        click(text(R.string.kiosk_add_to_cart))
        click(text(R.string.common_confirm))
        val line = vm.cartDishes.values.single()
        assertEquals("Burger Meal", line.dish.name)
        assertEquals(listOf("Classic Burger", "Iced Lemon Tea"), line.selectedComboProducts!!.map { it.product.name })

        click(text(R.string.place_order_button_text))
        waitFor { confirmVm.calculateResult.value != null }
        assertEquals(1590L, confirmVm.calculateResult.value!!.dishes_total)
    }

    @Test
    fun theLanguageIsSwitchedAndTheOrderingScreenRestarted() {
        click(LanguageSwitcher.getLanguageName(LanguageUtils.getAppliedLanguage()?.language ?: LanguageSwitcher.getLanguageCodes().first()))
        click("Melayu")
        assertEquals("ms", LanguageStore(app).getLanguage())
        val next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(PlaceOrderActivity::class.java.name, next.component?.className)
    }

    @Test
    fun aSessionEndedElsewhereClearsTheUserAndOpensLoginWithItsMessage() {
        val users = UserRepository(app, Backend.api(UserApi::class.java))
        // the same account signs in on another device, so this kiosk's next call comes back 401
        Backend.login("123456")
        runBlocking { users.updatePermission() }
        var login: Intent? = null
        waitFor {
            login = shadowOf(app as Application).nextStartedActivity ?: login
            login?.component?.className == LoginActivity::class.java.name
        }
        assertEquals(null, runBlocking { users.getUser() })
        assertEquals(text(R.string.account_logout), login!!.getStringExtra("tips"))
        ConnectionValidity.instance.markValid()
    }
}
