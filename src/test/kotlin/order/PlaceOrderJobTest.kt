/*
 * Launches the ordering screen on a signed-in backend before every test, opening on the order-type
 * choice. Tests drive its Compose UI together with PlaceOrderViewModel and
 * NewConfirmOrderViewModel, checking the cart, confirmation prices and the orders that reach
 * BackendServer's store. Before the class runs, a seed with an added IDR shop and two pizza combos
 * is written to a temp file and a socket server is started; their properties are cleared
 * afterwards. Further tests sign in on the login screen, drive the idle reset with the looper and
 * Compose clocks, push log messages over the socket, and end the session from another sign-in.
 */
package order

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.log.ErrorReporter
import app.language.LanguageSwitcher
import backend.BackendServer
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.project_common.cache.PreferenceStore
import com.fensaren.project_common.log.LogFilter
import com.fensaren.project_common.utils.PriceFormatter
import com.sun.net.httpserver.HttpServer
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.dish.request.DishesApi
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
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.centrifugo.CentrifugoServer
import storage.LanguageStore
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

/**
 * Jobs 28-38: the kiosk ordering screen (route /phone_order/place_order) against the backend stand-in,
 * its forced logout when the server ends the session, its sign-out before the next shop signs in
 * (jobs 9, 12), its idle reset (job 8) and the log messages its socket takes (job 7).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class PlaceOrderJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * These are set in setUp; tearDown closes the scenario and stops the backend.
     */
    private lateinit var scenario: ActivityScenario<PlaceOrderActivity>
    private lateinit var vm: PlaceOrderViewModel
    /**
     * Both view models come from the ordering activity's provider, so confirmation state is read
     * from the same screen the tests drive.
     */
    private lateinit var confirmVm: NewConfirmOrderViewModel
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        Backend.startSignedIn()
        // With this extra the screen opens on the order-type choice, which the ordering tests
        // answer with take-away before anything else.
        scenario = ActivityScenario.launch(Intent(app, PlaceOrderActivity::class.java)
            .putExtra("init_show_order_type_select", true))
        scenario.onActivity {
            vm = ViewModelProvider(it)[PlaceOrderViewModel::class.java]
            confirmVm = ViewModelProvider(it)[NewConfirmOrderViewModel::class.java]
        }
        // the screen's shop info too, so that no request of this token is still out when a test signs in
        waitFor { vm.loadState.value == LoadState.Completed && confirmVm.shopSetting != null }
    }

    companion object {
        /**
         * The application starts its config fetch before any test runs: a live stand-in answers it.
         * The ordering screen's socket reaches the Centrifugo stand-in.
         */
        @BeforeClass
        @JvmStatic
        fun startBackendForTheApplication() {
            // The seed path is set before the backend starts. The socket URL is set once the
            // socket server has reported its port. stopTheSocket clears both.
            System.setProperty("backend.seed", seed())
            Backend.startForTheApplication()
            System.setProperty("ws.url", "ws://127.0.0.1:${CentrifugoServer.start(0)}/centrifugo/connection/websocket")
        }

        @AfterClass
        @JvmStatic
        fun stopTheSocket() {
            CentrifugoServer.stop()
            System.clearProperty("ws.url")
            System.clearProperty("backend.seed")
        }

        /**
         * The stand-in's seed with a second account, kiosk2, whose shop 10002 sells in IDR, and a
         * Pizza Meal combo whose one group holds a pizza at 3.00 over the combo's price, and a fixed
         * Burger Set combo: the burger and two of that pizza, with only its crust to choose.
         */
        private fun seed(): String {
            // The path is relative to the directory the tests run in.
            val seed = JSONObject(File("stubs/backend/seed.json").readText())
            val shop = seed.getJSONArray("shops").getJSONObject(0)
            // Copying through toString gives an independent object, so edits to the IDR shop leave
            // shop 10001 unchanged. The user, combo and crust copies below are made the same way.
            val idrShop = JSONObject(shop.toString())
            idrShop.getJSONObject("shop").put("shop_id", "10002").put("currency", "IDR")
            idrShop.getJSONObject("payment_setting").getJSONObject("currency_setting").put("currency", "IDR").put("decimal_places", 0)
            seed.getJSONArray("shops").put(idrShop)
            // The first user is copied as kiosk2, with its own id and name, and tied to shop
            // 10002.
            val user = JSONObject(seed.getJSONArray("users").getJSONObject(0).toString())
            seed.getJSONArray("users").put(user.put("user_id", "20002").put("username", "kiosk2").put("shop_id", "10002"))
            val dishes = shop.getJSONArray("dishes")
            val all = (0 until dishes.length()).map { dishes.getJSONObject(it) }
            val pizza = all.first { it.getString("name") == "Build Your Pizza" }
            // The combo pizza reuses the pizza builder's steps and pricing rule, costs 300 over
            // the combo's price, and carries size 6102.
            val mealPizza = JSONObject().put("id", "8104").put("group_id", "8003").put("spu_id", "2005").put("sku_id", "3007")
                .put("size_id", "6102").put("name", "Meal Pizza").put("quantity", 1).put("price_diff", 300).put("sale_price", 2600)
                .put("stock_status", "in_stock").put("sort", 1).put("product_type", 3)
                .put("pizza_builder_steps", pizza.getJSONArray("pizza_builder_steps")).put("template_pricing_rule", pizza.getJSONObject("template_pricing_rule"))
            // Group type 1 with exactly one pick and no repeats.
            val group = JSONObject().put("id", "8003").put("name", "Pizza").put("group_type", 1).put("min_select_count", 1)
                .put("max_select_count", 1).put("allow_repeat_select", false).put("products", JSONArray().put(mealPizza))
            val burgerMeal = all.first { it.getString("name") == "Burger Meal" }
            // Pizza Meal is Burger Meal copied under id 2007, with the pizza group as its only
            // group.
            dishes.put(JSONObject(burgerMeal.toString())
                .put("id", "2007").put("name", "Pizza Meal").put("combo_group_list", JSONArray().put(group)))
            // The second builder step is copied and cut down to its first item, so the set's pizza
            // offers one step with one option.
            val crustStep = JSONObject(pizza.getJSONArray("pizza_builder_steps").getJSONObject(1).toString())
            crustStep.put("items", JSONArray().put(crustStep.getJSONArray("items").get(0)))
            // Group type 0 with the pizza at quantity 2 and a maximum of 2. Each of the two pizzas
            // carries only the cut-down step.
            val setGroup = JSONObject(group.toString()).put("id", "8004").put("group_type", 0).put("max_select_count", 2)
                .put("products", JSONArray().put(JSONObject(mealPizza.toString()).put("id", "8105").put("group_id", "8004")
                    .put("quantity", 2).put("pizza_builder_steps", JSONArray().put(crustStep))))
            // Burger Set keeps Burger Meal's first group and adds the fixed pizza group, under id
            // 2008.
            dishes.put(JSONObject(burgerMeal.toString()).put("id", "2008").put("name", "Burger Set")
                .put("combo_group_list", JSONArray().put(burgerMeal.getJSONArray("combo_group_list").get(0)).put(setGroup)))
            // The temp file is deleted when the JVM exits, and its path is what the system
            // property carries.
            return File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }.path
        }
    }

    @After
    fun tearDown() {
        scenario.close()
        Backend.stop()
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    private fun waitFor(condition: () -> Boolean) {
        // Network answers come back on other threads, so each round idles the main looper to run
        // their posted work and then checks again. It fails after 20 s.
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
        // performScrollTo throws when the node has no scrollable parent, so it is tried and the
        // failure ignored. onNodeWithText still needs exactly one match.
        rule.onNodeWithText(label).apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }
    private fun shown(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun takeAwayIsChosenAndTheMenuIsBrowsedSearchedAndFiltered() {
        assertTrue(shown("Demo Kiosk Cafe"))
        click(text(R.string.confirm_order_takeaway))
        // Choosing take-away sets the order type and clears the empty-type flag.
        assertEquals("take-away", vm.orderType.value)
        assertEquals(false, vm.orderTypeEmpty.value)

        click("Drinks")
        assertEquals("1002", vm.selectedCategoryId.value)
        assertTrue(shown("Iced Lemon Tea"))
        // Filters run inside onActivity so the view model is touched on the main thread.
        scenario.onActivity { vm.filterDishes("out_of_stock_today") }
        // Under the out-of-stock filter only the Drinks category is left. The in-stock filter
        // drops the Mango Smoothie.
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
        // This is set before adding, so the line enters the cart with two at once.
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
        // The confirmation view model prices the cart through the backend, so the result is
        // awaited.
        waitFor { confirmVm.calculateResult.value != null }
        // (1690 + 300) x 2 = 3980, + 50 package fee + 6% SST 239
        assertEquals(3980L, confirmVm.calculateResult.value!!.dishes_total)
        assertEquals(4269L, confirmVm.totalAmount.value)

        click(text(R.string.kiosk_to_pay))
        // Tapping pay creates the order on the server, where it waits unpaid as take-away.
        waitFor { BackendServer.store.orders.isNotEmpty() }
        val order = BackendServer.store.orders.values.single()
        assertEquals("take-away", order.type)
        assertEquals("UNPAID", order.status)
    }

    @Test
    fun aSoldOutDishIsRefusedAtConfirmationAndTheRestRepricedInTheSameOrderType() {
        click(text(R.string.confirm_order_takeaway))
        // sold out since it went into the cart
        val dishes = runBlocking { DishesRepository(Backend.api(DishesApi::class.java)).fetchKioskDishes("10001") }
            .getOrThrow()!!.items!!.flatMap { it.dishes_list.orEmpty() }
        // The menu is read straight from the backend, so the dishes can go into the cart without
        // tapping through the screen.
        val smoothie = dishes.first { it.name == "Mango Smoothie" }
        val tea = dishes.first { it.name == "Iced Lemon Tea" }
        scenario.onActivity {
            vm.updateCart(DishesOperate.Add, tea, tea.sku_list!!.first())
            vm.updateCart(DishesOperate.Add, smoothie, smoothie.sku_list!!.first())
        }
        click(text(R.string.place_order_button_text))
        // The confirmation reports changed dishes. selectedDishes holds just the smoothie, the
        // notice shows a count of 1, and nothing is priced until the customer reorders.
        waitFor { confirmVm.dishesUpdated.value }
        assertEquals(listOf("Mango Smoothie"), confirmVm.selectedDishes.map { it.dish.name })
        assertTrue(shown(text(R.string.confirm_order_product_updated, "1")))
        assertEquals(null, confirmVm.calculateResult.value)

        // reordering drops the smoothie and prices the tea again, still take-away: 450 + 50
        // package fee + 6% SST 27 (dine-in would be 525, with a 45 service fee)
        click(text(R.string.confirm_order_reorder))
        waitFor { confirmVm.calculateResult.value != null }
        assertEquals(50L, confirmVm.calculateResult.value!!.package_fee)
        assertEquals(527L, confirmVm.totalAmount.value)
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
        // The large size is 6102, and the toppings keep the order they were tapped in.
        assertEquals("6102", line.selectPizzaSizeGroupItem.value?.size_id)
        assertEquals(listOf("Pepperoni", "Mushroom"), line.selectedPizzaToppings.map { it.extraValue?.name })

        click(text(R.string.place_order_button_text))
        waitFor { confirmVm.calculateResult.value != null }
        // The confirmation total must equal the cart line's own price, so the screen and the
        // backend must price the pizza the same way.
        assertEquals(line.price.value, confirmVm.calculateResult.value!!.dishes_total)
    }

    @Test
    fun aComboIsFilledAndAddedAsOneLine() {
        click(text(R.string.confirm_order_takeaway))
        click("Combos")
        click("Burger Meal")
        // The group label shows picks made out of the maximum: 0 of 1 before the drink is chosen.
        click("Drink (0/1)")
        click("Iced Lemon Tea")
        // Two confirms, one on each side of add-to-cart, are needed before the combo sits in the
        // cart as one line holding the burger and the drink.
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
    fun theComboHeaderShowsThePizzasPrice() {
        click(text(R.string.confirm_order_takeaway))
        click("Combos")
        click("Pizza Meal")
        click("Meal Pizza")
        // the nested pizza builder, under the combo's header with the pizza's price over the combo
        assertTrue(shown("Pizza Meal"))
        // The header shows the pizza's 300 over the combo, formatted with the shop's currency
        // symbol.
        assertTrue(shown("+" + PriceFormatter.formatWithSymbol(300)))
    }

    @Test
    fun theComboPizzasToppingsArePricedAtItsSize() {
        click(text(R.string.confirm_order_takeaway))
        click("Combos")
        click("Pizza Meal")
        click("Meal Pizza")
        click("Size")
        click("Large 12\"")
        click("Customise")
        click("Pepperoni")
        click("Mushroom")
        click(text(R.string.common_confirm))
        // the combo's 15.90, the pizza's 3.00 and the Large Pepperoni's 3.00 (the Mushroom is free)
        assertEquals(2190L, vm.comboManager().comboUnitPrice())
    }

    @Test
    fun aFixedCombosCustomisableRowOpensItsEditorOnTheFirstTap() {
        click(text(R.string.confirm_order_takeaway))
        click("Combos")
        click("Burger Set")
        click("Classic Burger")
        // A single tap on the customisable burger row must already make it the selected product.
        assertEquals("Classic Burger", vm.selectedProduct.value?.name)
    }

    @Test
    fun aPizzaSlotRemovedInAnEditThatIsCancelledKeepsItsPrice() {
        click(text(R.string.confirm_order_takeaway))
        click("Combos")
        click("Burger Set")
        // the set's two pizzas made separate, the second with the 3.00 crust
        click("Meal Pizza")
        click(text(R.string.combo_customize_separately))
        click("Cheese-stuffed")
        click(text(R.string.common_confirm))
        // This price, taken after the pizzas are separated and the second is put on the dearer
        // crust, is what the cancelled edit must leave unchanged.
        val price = vm.comboManager().comboUnitPrice()
        // the second pizza is removed in its editor, which is then cancelled
        rule.onAllNodesWithText("Meal Pizza")[1].performClick()
        click(text(R.string.combo_remove_current))
        rule.onAllNodesWithText(text(R.string.common_cancel)).onLast().performClick()
        rule.waitForIdle()
        assertEquals(price, vm.comboManager().comboUnitPrice())
    }

    @Test
    fun aCartLineAtNinetyNineTakesNoMore() {
        click(text(R.string.confirm_order_takeaway))
        click("Drinks")
        click("Iced Lemon Tea")
        scenario.onActivity { vm.defaultQuantity.value = 99 }
        click(text(R.string.kiosk_add_to_cart))
        // the cart, opened from the bottom bar, and the (dimmed) add icon of its line
        rule.onNode(hasText("99") and hasClickAction()).performClick()
        rule.waitForIdle()
        // The bottom bar's clickable 99 opened the cart. The add icon is matched as a clickable
        // node with no text beside the 99. Its click must leave the line at 99.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("99")) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))
            .onLast().performClick()
        // This waits for any pricing the tap started to finish before the quantity is read.
        waitFor { !confirmVm.loading.value }
        assertEquals(99, vm.cartDishes.values.single().quantity.value)
    }

    @Test
    fun anIdleKioskResetsOnceToOneOrderingScreen() {
        click(text(R.string.confirm_order_takeaway))
        click("Drinks")
        click("Iced Lemon Tea")
        click(text(R.string.kiosk_add_to_cart))
        click(text(R.string.place_order_button_text))
        waitFor { confirmVm.calculateResult.value != null }
        // two idle minutes at the order's check raise the warning, which counts a minute down to the reset
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        // payButtonState turns true with the warning, whose countdown starts at 60s.
        waitFor { vm.payButtonState.value }
        assertTrue(shown("60s"))
        // The Compose clock drives the countdown and the looper clock drives the timers, so both
        // are moved past the minute.
        rule.mainClock.advanceTimeBy(61_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        var opened = listOf<Intent>()
        waitFor {
            // nextStartedActivity returns each recorded start once and null when none is left,
            // which ends the sequence. The collected intents build up across rounds.
            opened = opened + generateSequence { shadowOf(app as Application).nextStartedActivity }
            opened.isNotEmpty() && vm.orderTypeEmpty.value
        }
        // every reset opens the ordering screen, which, single in its task, takes it as a new intent
        assertTrue(opened.all { it.component?.className == PlaceOrderActivity::class.java.name })
        val info = app.packageManager.getActivityInfo(ComponentName(app, PlaceOrderActivity::class.java), 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
        // Robolectric records started activities without delivering them, so each recorded intent
        // is handed to the running screen as a new intent, as a singleTask launch would do.
        scenario.onActivity { screen -> opened.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, it) } }
        rule.waitForIdle()
        // After the reset, the warning is off, the countdown is gone, the cart is empty and the
        // confirmation dialog is closed.
        assertEquals(false, vm.payButtonState.value)
        assertTrue(!shown("0s"))
        assertTrue(vm.cartDishes.isEmpty())
        assertEquals(false, confirmVm.showDialog.value)
    }

    @Test
    fun aCartLinesAddOnKeepsItsSpecsPriceWhenAnotherDishIsOpened() {
        click(text(R.string.confirm_order_takeaway))
        click("Classic Burger")
        click("Double")
        click("Cheese")
        click(text(R.string.kiosk_add_to_cart))
        click("Drinks")
        click("Iced Lemon Tea")
        // Only the line's SKU and needs are passed. The price shown for Cheese must follow the
        // Double chosen for this line, even though another dish was opened last.
        val line = vm.cartDishes.values.single()
        // Cheese is 3.00 on a Double (2.00 on a Single)
        assertTrue(vm.buildSelectedDescriptions(line.dish, line.selectedSku, null, line.selectedNeeds, null, null, null)
            .contains("Cheese(" + PriceFormatter.formatWithSymbol(300) + ")"))
    }

    @Test
    fun theOrderingScreenRecreatedWithNoStoredUserKeepsLoadingWithoutACrash() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on any thread are collected instead of ending the test. The previous
        // handler is restored in finally.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // the session ended elsewhere (no stored user), then the screen is recreated
            runBlocking { Backend.users.clearUser() }
            // The stored user was cleared just before, and the screen is recreated. ViewModels
            // survive recreation, so vm still points at the live one.
            scenario.recreate()
            waitFor { vm.user == null }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // With no user, the screen keeps loading and nothing has crashed.
        assertEquals(LoadState.Loading, vm.loadState.value)
    }

    @Test
    fun aMalformedLogFilterLeavesTheStoredOneAndSendAllLogsReachesTheLogServer() {
        val posts = LinkedBlockingQueue<String>()
        // Port 0 binds a free port. Each request is recorded as "file:" plus its fileDate header,
        // or else as its body text, and answered 200 with no body.
        val logServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                posts += exchange.requestHeaders.getFirst("fileDate")?.let { "file:$it" } ?: exchange.requestBody.readBytes().decodeToString()
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        System.setProperty("log.url", "http://127.0.0.1:${logServer.address.port}/logs")
        // Publishes a log-upload message for shop 10001 on channel app_20001. The test treats a
        // return of 1 as the message having reached the screen's socket.
        fun send(type: Int, data: String) = CentrifugoServer.publish("app_20001", JSONObject()
            .put("biz_id", "10001").put("msg_type", "OrderPin:Log:Upload").put("custom_data_type", type).put("custom_data", data).toString().toByteArray())
        fun stored() = runBlocking { PreferenceStore.getString(app, "key_net_log_filter", "") }
        // the screen takes each message on the main thread, then reports its filters to the log server
        val seen = mutableListOf<String>()
        // Each round drains every queued post into seen and waits until one matches. reported
        // looks for a status report with the given funcID; the trailing comma keeps funcID 1 from
        // matching 10.
        fun posted(match: (String) -> Boolean) = waitFor { seen += generateSequence { posts.poll() }; seen.any(match) }
        fun reported(funcID: Int) = posted { "ReportNetLogStatus" in it && "\"funcID\":$funcID," in it }
        try {
            // the ordering screen's socket has joined its channel once a message reaches it
            waitFor { send(100003, """{"funcID":1,"subFuncID":0,"tags":["pay"]}""") == 1 }
            reported(1)
            assertTrue(stored(), "\"pay\"" in stored())
            // A filter that is not JSON is reported with funcID -1, and the stored filter still
            // holds the "pay" tag.
            send(100003, "not a filter")
            reported(-1)
            assertTrue(stored(), "\"pay\"" in stored())

            // "send all logs": the day's log file goes up to the same server
            send(100004, """{"funcID":9,"subFuncID":0,"tags":[]}""")
            posted { it.startsWith("file:") }
            posted { "ReportFileLogStatus" in it }
        } finally {
            logServer.stop(0)
            System.clearProperty("log.url")
            // The filter is reset to empty so the "pay" filter does not carry into later tests.
            ErrorReporter.setNetLogFilter(LogFilter(0, 0, ArrayList()))
        }
    }

    @Test
    fun aSecondShopSigningInAfterTheFirstSignsOutGetsItsOwnCurrency() {
        // Signs kiosk in on a fresh login screen, after which the price formatter uses shop
        // 10001's MYR.
        signInOnTheLoginScreen(null, "kiosk")
        assertEquals("MYR", PriceFormatter.currencyCode)
        // sign out on the ordering screen: it opens the login screen for the next account
        scenario.onActivity { vm.showSignOut.value = true }
        // Setting showSignOut on the line above shows the sign-out confirmation, and confirming it
        // opens the login screen.
        click(text(R.string.common_confirm))
        var login: Intent? = null
        waitFor {
            // Drains the recorded starts looking for the login activity, keeping an earlier find
            // if a later round sees none.
            login = generateSequence { shadowOf(app as Application).nextStartedActivity }
                .firstOrNull { it.component?.className == LoginActivity::class.java.name } ?: login
            login != null
        }
        signInOnTheLoginScreen(login, "kiosk2")
        // Once kiosk2 signs in, the formatter switches to shop 10002's IDR.
        assertEquals("IDR", PriceFormatter.currencyCode)
    }

    private fun signInOnTheLoginScreen(intent: Intent?, account: String) {
        // setup takes the login activity through create, start and resume. The sign-in is done
        // through its view model, and the wait ends once the screen finishes itself.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        val screen = controller.get()
        screen.viewModel.setUsername(account)
        screen.viewModel.setPassword("123456")
        screen.viewModel.login()
        waitFor { screen.isFinishing }
        // The activity is torn down so the next sign-in starts on a new one.
        controller.pause().stop().destroy()
    }

    @Test
    fun theLanguageIsSwitchedAndTheOrderingScreenRestarted() {
        // Clicks the label of the language now applied, or of the first supported code when none
        // is applied, to open the chooser.
        click(LanguageSwitcher.getLanguageName(LanguageUtils.getAppliedLanguage()?.language ?: LanguageSwitcher.getLanguageCodes().first()))
        click("Melayu")
        assertEquals("ms", LanguageStore(app).getLanguage())
        // Switching the language stores "ms" and restarts the ordering screen.
        val next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(PlaceOrderActivity::class.java.name, next.component?.className)
    }

    @Test
    fun aSessionEndedElsewhereClearsTheUserAndOpensLoginWithItsMessage() {
        val users = Backend.users
        // the same account signs in on another device, so this kiosk's next call comes back 401
        Backend.login("123456")
        // The sign-in just above, with the same password, ended this kiosk's token, so this call
        // is rejected.
        runBlocking { users.updatePermission() }
        var login: Intent? = null
        waitFor {
            // Keeps the last recorded start until it is the login screen.
            login = shadowOf(app as Application).nextStartedActivity ?: login
            login?.component?.className == LoginActivity::class.java.name
        }
        assertEquals(null, runBlocking { users.getUser() })
        // The login screen is given the reason in its "tips" extra, and by then the stored user is
        // already cleared.
        assertEquals(text(R.string.account_logout), login!!.getStringExtra("tips"))
        // Resets the shared validity flag that the rejected call set, so later tests start valid.
        ConnectionValidity.instance.markValid()
    }
}
