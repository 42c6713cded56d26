package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.lorderex.PrinterRouter
import app.navigation.PhoneOrderNavigator
import kotlinx.coroutines.runBlocking
import com.fensaren.phone_app.MerchantApplication
import com.fensaren.phone_app.R
import com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity
import com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.fensaren.phone_login.activity.LoginActivity
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_app.splash.activity.SplashActivity
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.config.MobConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import router.Router
import java.io.File

/**
 * The app as it starts, against the backend stand-in: MerchantApplication, SplashActivity (waits
 * for the config fetch), the login screen while nobody is signed in, which signs in and opens the
 * hardware self-test, the self-test straight from the splash on the next start, whose Done button
 * opens ordering, and from there every screen the chain opens whose activity is in the build. Each screen reached is drawn into target/screens/<n>-<activity>.png.
 * (Native graphics also keeps the real application's sandbox apart from the tests that run on the
 * plain Application and start the config fetch themselves.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp")
class StartChainTest : data.BackendForTheApplication() {
    companion object {
        const val SELF_TEST = "com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity"
    }

    private val app get() = ApplicationProvider.getApplicationContext<MerchantApplication>()

    private val opened = mutableListOf<ActivityController<*>>()

    @get:Rule
    val rule = createEmptyComposeRule()

    /** Tests sharing this sandbox start signed out, with none of these screens still running. */
    @After
    fun closeAndSignOut() {
        opened.reversed().forEach { it.close() }
        runBlocking { data.Backend.users.clearUser() }
        // Compose's main dispatcher runs what it has posted before the sandbox's looper is reset:
        // a dispatch dropped by that reset stalls it, and with it every later Compose test here.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private var shots = 0

    private fun poll(seconds: Int, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        var ok = done()
        while (!ok && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            ok = done()
        }
        return ok
    }

    private fun waitFor(what: String, done: () -> Boolean) = assertTrue("timed out waiting for $what", poll(15, done))

    private fun shoot(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "${++shots}-${activity.javaClass.simpleName}.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /** The screen opened next, or null when none opens within [seconds]. */
    private fun next(seconds: Int = 15): Intent? {
        var intent: Intent? = null
        poll(seconds) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent
    }

    /** Opens the screen [intent] names, if its activity is in the build, and draws it. */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, draw: Boolean = true): Activity? {
        val type = try {
            Class.forName(intent.component!!.className) as Class<Activity>
        } catch (e: ClassNotFoundException) {
            return null
        }
        return Robolectric.buildActivity(type, intent).also { opened += it }.setup().get().also { if (draw) shoot(it) }
    }

    private fun splash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { opened += it }.setup().get()
        shoot(splash)
        waitFor("the config") { MobConfig.status.value == "success" }
        return splash
    }

    @Test
    fun splashOpensLoginThenTheSelfTestOnceSignedIn() {
        splash()
        val login = next()!!
        assertEquals("com.fensaren.phone_login.activity.LoginActivity", login.component?.className)
        val loginScreen = open(login) as LoginActivity
        loginScreen.viewModel.setUsername("kiosk")
        loginScreen.viewModel.setPassword("123456")
        loginScreen.viewModel.login()
        waitFor("the sign-in") { loginScreen.isFinishing }
        assertEquals(SELF_TEST, next()!!.component?.className)

        // The next start finds the stored user and goes straight to the self-test.
        val signedIn = splash()
        val selfTest = next()!!
        assertEquals(SELF_TEST, selfTest.component?.className)
        assertTrue(signedIn.isFinishing)

        // The self-test reports the devices; its Done button leads on to ordering.
        val selfTestScreen = open(selfTest, draw = false) as HardwareSelfTestActivity
        waitFor("the self-test") { selfTestScreen.viewModel.deviceInfo.value.isNotEmpty() }
        // A device check still running shows an endless spinner: don't wait for it to settle.
        rule.mainClock.autoAdvance = false
        shoot(selfTestScreen)
        rule.onNodeWithText(app.getString(R.string.kiosk_self_test_finish)).performClick()
        rule.mainClock.autoAdvance = true
        val order = next()!!
        assertEquals(PlaceOrderActivity::class.java.name, order.component?.className)
        assertTrue(order.getBooleanExtra("init_show_order_type_select", false))

        val orderScreen = open(order, draw = false) as PlaceOrderActivity
        val menu = ViewModelProvider(orderScreen)[PlaceOrderViewModel::class.java]
        waitFor("the menu") { menu.loadState.value == LoadState.Completed }
        shoot(orderScreen)

        // Further on, as far as the chain's screens are in the build.
        var screen: Activity? = orderScreen
        var hops = 0
        while (screen != null && hops++ < 8) screen = next(5)?.let { open(it) }
    }

    /** Opens the screen [route] leads to, as far as its onCreate (extras filled, no drawing). */
    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> created(route: () -> Unit): A {
        route()
        val intent = next()!!
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).also { opened += it }.create().get()
    }

    private fun <V : ViewModel> madeByTheComponent(activity: Activity, type: Class<V>) =
        assertNotNull(ViewModelProvider(activity as androidx.activity.ComponentActivity)[type])

    @Test
    fun eachNavigatorOpensItsScreenWithItsExtrasAndViewModel() {
        waitFor("the route maps") { com.therouter.router.initedRouteMap }
        // Ordering loads the signed-in kiosk's shop.
        data.Backend.saveUser()

        val placeOrder = created<PlaceOrderActivity> { PhoneOrderNavigator.navigateToPlaceOrder("3", "T3") }
        assertEquals("3", placeOrder.tableId)
        madeByTheComponent(placeOrder, PlaceOrderViewModel::class.java)

        val editPrinter = created<AddPrinterActivity> { PrinterRouter.openEditPrinter(7) }
        assertEquals(7, editPrinter.printerId)
        madeByTheComponent(editPrinter, AddPrinterViewModel::class.java)

        val history = created<CheckoutHistoryActivity> {
            Router.navigate("/phone_checkout/checkout/history", mapOf("order_id" to "42"))
        }
        assertEquals("42", history.orderId)
        madeByTheComponent(history, CheckoutHistoryViewModel::class.java)
    }
}
