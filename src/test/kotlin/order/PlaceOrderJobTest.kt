package order

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** The kiosk ordering screen (route /phone_order/place_order) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PlaceOrderJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<PlaceOrderActivity>
    private lateinit var vm: PlaceOrderViewModel

    @Before
    fun setUp() {
        Backend.start()
        val user = Backend.login("123456").data!!
        runBlocking {
            UserRepository(ApplicationProvider.getApplicationContext(), Backend.api(UserApi::class.java)).saveUser(user)
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), PlaceOrderActivity::class.java)
            .putExtra("init_show_order_type_select", true)
        scenario = ActivityScenario.launch(intent)
        scenario.onActivity { vm = ViewModelProvider(it)[PlaceOrderViewModel::class.java] }
        rule.waitUntil(10_000) { vm.loadState.value == LoadState.Completed }
    }

    @After
    fun tearDown() {
        scenario.close()
        Backend.stop()
    }

    private fun text(id: Int) = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id)

    @Test
    fun takeAwayIsChosenAndTheMenuIsBrowsedSearchedAndFiltered() {
        rule.onNodeWithText("Demo Kiosk Cafe").assertExists()
        rule.onNodeWithText(text(R.string.confirm_order_takeaway)).performClick()
        rule.waitForIdle()
        assertEquals("take-away", vm.orderType.value)
        assertEquals(false, vm.orderTypeEmpty.value)

        rule.onNodeWithText("Drinks").performClick()
        rule.waitForIdle()
        rule.onAllNodesWithText("Mango Smoothie").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }

        // sold-out dishes drop out of the in-stock filter
        scenario.onActivity { vm.filterDishes("in_stock") }
        rule.waitForIdle()
        assertTrue(vm.currentDishMap.value!!.values.flatten().none { it.name == "Mango Smoothie" })

        scenario.onActivity { vm.searchDishes("burger") }
        rule.waitForIdle()
        assertEquals(listOf("Classic Burger"), vm.searchResults.map { it.name }.distinct().filter { it == "Classic Burger" })
        rule.onAllNodesWithText("Classic Burger").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
    }
}
