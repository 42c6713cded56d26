/*
 * Drives the checkout history, special discount and split order screens under Robolectric and
 * Compose, against the BackendServer that SignedInBackend starts and signs in to for each test.
 * Each test places an order through OrderRepository and launches its screen with an intent, taken
 * either from the app's router or from SplitOrderContract. It then idles the main looper until the
 * view model has loaded, clicks nodes by their text, and reads the finished activity's result
 * through ActivityScenario, decoding JSON extras with Gson. The last test calls
 * SpecialDiscountViewModel directly, without any screen. This class's tearDown closes the launched
 * activity, and the base class's @After then stops the backend.
 */
package checkout

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitFareModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.CheckoutSplitRequestModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity
import com.fensaren.phone_checkout.split_order.contract.SplitOrderContract
import com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel
import com.fensaren.phone_common.model.LoadState
import com.google.gson.reflect.TypeToken
import com.therouter.router.Navigator
import data.Backend
import data.SignedInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import router.Router

/**
 * Jobs 47, 48 and 49 on their screens in the running app against the backend stand-in: checkout
 * history and special discount opened by their routes, split order by its launcher contract.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class CheckoutScreensJobTest : SignedInBackend() {
    /**
     * An empty compose rule launches no activity of its own, so it finds the Compose content of
     * whatever activity launch started.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * These getters build a new context lookup and new repositories on every access, each through
     * Backend.api, so they use the client pointed at the current test's server.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val checkout get() = CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    /**
     * This holds the scenario so that tearDown can close it, and it stays null in tests that
     * launch no activity.
     */
    private var scenario: ActivityScenario<*>? = null

    // two Classic Burgers with cheese (19.90 each)
    private val lines = listOf(
        OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
            spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1"),
    )

    @After
    fun tearDown() {
        // The activity is closed here, before the base class's @After settles and stops the
        // backend.
        scenario?.close()
    }

    /**
     * The order is placed at shop "10001" with the burger line. getOrThrow fails the test if the
     * backend refuses the order, and the dine-in tests pass "in-store" instead of the default
     * type.
     */
    private fun placeOrder(type: String = "take-away") = runBlocking { orders.createOrder("10001", lines, type).getOrThrow() }

    /**
     * Each access builds and sets up a fresh ComponentActivity, so the router and the contract
     * have an activity to start from.
     */
    private val host get() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** The intent that the app's router makes for [path] with these extras. */
    private fun routed(path: String, extras: Navigator.() -> Navigator): Intent {
        // Under Robolectric, navigating shows no screen; the shadow application only records the
        // started intent, and the next line takes that intent off its queue.
        Router.build(path).extras().navigation(host)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * The activity is launched for a result so that the tests can read its result code and data
     * once it finishes.
     */
    private fun <A : Activity> launch(intent: Intent): ActivityScenario<A> =
        ActivityScenario.launchActivityForResult<A>(intent).also { scenario = it }

    /** Runs the main looper (where the view models' coroutines resume) until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // The wait gives up after 10 seconds. Each pass idles the main looper and then sleeps for
        // 10 ms, which lets network threads deliver before the next check.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Labels are resolved from resources, so they match whatever text the screen renders.
     */
    private fun text(id: Int) = app.getString(id)
    private fun click(label: String, substring: Boolean = false) {
        // Use substring for dish rows whose node text holds more than the dish name. waitForIdle
        // lets recomposition settle before the next click or assertion.
        rule.onNodeWithText(label, substring = substring).performClick()
        rule.waitForIdle()
    }

    @Test
    fun historyListsTheCashPaymentOfTheOrder() {
        val created = placeOrder()
        runBlocking {
            // The order is paid in cash, with 50.00 tendered against a pay_total of 42.69, so the
            // history can be checked to show the payable amount and not the amount tendered.
            checkout.checkout(mapOf("order_id" to created.order_id, "shop_id" to "10001",
                "split_checkout_bill_id" to created.split_checkout_bill_id, "fare" to mapOf("pay_total" to 4269L),
                "payment_info_list" to listOf(mapOf("amount" to 5000L, "enum" to "cash")))).getOrThrow()
        }
        val history = launch<CheckoutHistoryActivity>(routed("/phone_checkout/checkout/history") { withString("order_id", created.order_id) })
        var vm: CheckoutHistoryViewModel? = null
        // onActivity runs synchronously on the main thread, so vm is set by the time the next line
        // polls it.
        history.onActivity { vm = it.viewModel }
        waitFor { vm!!.orders.isNotEmpty() }
        rule.waitForIdle()

        // The cashier line joins the localized label to the signed-in clerk's nickname.
        rule.onNodeWithText("${text(R.string.checkout_cashier)}: Kiosk 1").assertExists()
        // Exactly one history entry must exist, and it must carry the 4269 paid and not the 5000
        // tendered.
        assertEquals(listOf(4269L), vm!!.orders.map { it.fare.pay_total })
    }

    @Test
    fun staffDiscountOnTheBurgersIsReturnedWithTheDishes() {
        // The dish list holds amounts in cents: one burger line with quantity 2 at 1000 each, and
        // one tea at 500.
        val dishes = """[{"sub_order_id":"s1","id":"d1","quantity":2,"spu_name":"Burger","item_sale_price":1000,
             "dishesItem":{"id":"d1","fare":{"item_sale_price":1000,"item_price_tax":0}}},
            {"sub_order_id":"s1","id":"d2","quantity":1,"spu_name":"Tea","item_sale_price":500,
             "dishesItem":{"id":"d2","fare":{"item_sale_price":500,"item_price_tax":0}}}]"""
        // A ratio discount whose value "10" gives the 100 per burger asserted below.
        val discounts = """[{"name":"Staff","type":"special_discount_ratio","value":"10"}]"""
        val page = launch<SpecialDiscountActivity>(routed("/phone_checkout/special_discount") {
            withString("dish_list", dishes).withString("special_discount_setting_list", discounts)
        })
        rule.waitForIdle()

        // The clicks select the burger, open the discount setting, choose Staff, and then save,
        // which finishes the screen with its result.
        click("Burger")
        click(text(R.string.pay_set_discount))
        click("Staff")
        click(text(R.string.pay_save_and_exit))

        // 10% of each 10.00 burger, the tea untouched
        val result = page.result
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val returned: List<CheckoutSplitDishesModel> = GsonUtils.fromJson(result.resultData.getStringExtra("dish_list"),
            object : TypeToken<List<CheckoutSplitDishesModel>>() {}.type)
        // The burger line of quantity 2 comes back as two Burger entries, each with a discount of
        // 100, while the tea has no special_discount.
        assertEquals(listOf(100L, 100L, null), returned.map { it.special_discount?.amount })
        assertEquals(listOf("Burger", "Burger", "Tea"), returned.map { it.spu_name })
    }

    @Test
    fun oneOfTwoDineInBurgersIsSplitOffWithTheServiceFeeAndTheBackendTakesIt() {
        // The order is placed in-store, and the expected payable below includes a service fee.
        val created = placeOrder("in-store")
        val contract = SplitOrderContract()
        val split = launch<SplitOrderActivity>(contract.createIntent(host, created.order_id!!))
        var activity: SplitOrderActivity? = null
        split.onActivity { activity = it }
        // activity was set synchronously by onActivity, so the !! cannot fail once launch has
        // returned.
        val vm = activity!!.viewModel
        waitFor { vm.dishes.isNotEmpty() }
        rule.waitForIdle()

        // Selecting the burger line and then decreasing it takes its quantity from 2 to 1. The
        // order has only the one line, so single() finds it.
        click("Classic Burger", substring = true)
        split.onActivity { vm.decreaseDishQuantity(vm.dishes.values.single().dish_id) }
        // This button finishes the activity with the split model as its result.
        click(text(R.string.checkout_split_and_checkout))

        // one burger 19.90 + its 6% tax 1.19 + the 10% service fee 1.99 and its 6% tax 0.12
        val result = split.result
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val model = contract.parseResult(result.resultCode, result.resultData)!!
        // The split is 1990 + 119 + 199 + 12 = 2320 cents, paid below in one cash payment of the
        // same amount.
        assertEquals(1990L + 119L + 199L + 12L, model.pay_price)
        assertEquals(listOf(1), model.split_dishes.map { it.quantity })

        // The split request is built from the parsed result, with pay_total and the cash payment
        // both set to pay_price.
        val request = CheckoutSplitRequestModel(model.split_additional_costs, null, model.split_dishes,
            CheckoutSplitFareModel(pay_total = model.pay_price, package_fee = model.packageFee), created.order_id!!,
            listOf(CheckoutSplitPaymentInfoModel(model.pay_price, "cash", "cash")))
        // orderSplitCheckout takes a map, so the request goes through JSON and back, which keeps
        // the model's field names as the keys.
        val paid = runBlocking { Backend.api(CheckoutApi::class.java).orderSplitCheckout(GsonUtils.fromJson(GsonUtils.toJson(request),
            object : TypeToken<Map<String, Any?>>() {}.type)) }
        // Code 0 means the backend accepted the split, and msg is shown as the assertion message
        // if it did not.
        assertEquals(paid.msg, 0, paid.code)
    }

    @Test
    fun theSplitChosenStaysWhenTheScreenIsRecreated() {
        val created = placeOrder("in-store")
        val split = launch<SplitOrderActivity>(SplitOrderContract().createIntent(host, created.order_id!!))
        var vm: SplitOrderViewModel? = null
        split.onActivity { vm = it.viewModel }
        waitFor { vm!!.dishes.isNotEmpty() }
        rule.waitForIdle()
        click("Classic Burger", substring = true)

        // recreate() destroys the activity and builds it again. The vm captured before it is the
        // one read afterwards.
        split.recreate()
        // Selection is read only once loadState is Completed, after the recreated screen has
        // loaded.
        waitFor { vm!!.loadState == LoadState.Completed }
        // The single burger line must still be selected.
        assertEquals(listOf(true), vm!!.dishes.values.map { it.isSelected.value })
    }

    @Test
    fun aDiscountTakenOffOneOfThreeBurgersLeavesThreeBurgers() {
        val vm = SpecialDiscountViewModel()
        // One Burger line with quantity 3, and the Staff ratio discount as the only setting.
        vm.setupDishes(false, GsonUtils.fromJson("""[{"name":"Staff","type":"special_discount_ratio","value":"10"}]""",
            object : TypeToken<List<SpecialDiscountSettingModel>>() {}.type),
            GsonUtils.fromJson("""[{"sub_order_id":"s1","id":"d1","quantity":3,"spu_name":"Burger","item_sale_price":1000,
                "dishesItem":{"id":"d1","fare":{"item_sale_price":1000,"item_price_tax":0}}}]""",
                object : TypeToken<List<CheckoutSplitDishesModel>>() {}.type))
        // The first sub item of the quantity-3 line is selected, so the discount goes onto only
        // one of the three burgers.
        vm.toggleSelectedDish(vm.selectedDishes.single().sub_items!!.first())
        vm.applyDiscount(vm.discountSettings!!.single())
        // The discount is removed from whichever entry carries it.
        vm.removeDiscount(vm.selectedDishes.first { it.special_discount != null })
        // The quantities, with null counted as 0, must add back up to the original 3.
        assertEquals(3, vm.selectedDishes.sumOf { it.quantity ?: 0 })
    }
}
