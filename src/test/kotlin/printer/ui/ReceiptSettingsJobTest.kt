/*
 * Drives three screens that return a result, through Compose, and reads what each one hands back.
 * Each test launches its screen for a result with a prepared model in the intent. It taps rows
 * found by plusOf, presses Save or Confirm, and then reads the result code and the serialized
 * extra from the scenario. The picker tests save a user first and clear it in finally. The
 * failing-fetch test also stops the backend server and starts it again afterwards.
 */
package printer.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel
import com.fensaren.phone_printer.bluetooth_printer.printer.model.OrderReceiptModel
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity
import com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.ElreNorSelectProductViewModel
import com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity
import data.Backend
import data.BackendForTheApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs 22 to 24: the receipt copies of a printer (order receipts), its kitchen receipt (copies,
 * which products, note) and the products the kitchen receipt prints are set on their screens and
 * handed back to the screen that opened them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
// The screens run on the app itself (MerchantApplication). Native graphics keeps this application's
// sandbox apart from the tests on the plain Application.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptSettingsJobTest : BackendForTheApplication() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The "+" of the row whose label is [label]: the right-most clickable on the label's line. */
    private fun plusOf(label: String): SemanticsNodeInteraction {
        // The label must match exactly one node or this fetch fails; its bounds set the line that
        // is searched.
        val row = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        val nodes = rule.onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes()
        // A clickable counts as on the line when its vertical centre lies between the label's top
        // and bottom. For a label at 100..140 and clickables centred at 120 with left edges 300
        // and 360, the one at 360 is taken. With no clickable on the line, maxBy throws.
        val plus = nodes.filter { it.boundsInRoot.center.y in row.top..row.bottom }.maxBy { it.boundsInRoot.left }
        // The same matcher is queried again and indexed by the picked node's position, which
        // relies on both queries listing the nodes in the same order.
        return rule.onAllNodes(hasClickAction(), useUnmergedTree = true)[nodes.indexOf(plus)]
    }

    @Test
    fun orderReceiptCopiesAreReturned() {
        val given = arrayListOf(OrderReceiptModel(PaperType.checkout, 2))
        // Launched for a result, so resultCode and resultData can be read once Save finishes the
        // screen.
        val scenario = ActivityScenario.launchActivityForResult<OrderReceiptActivity>(
            Intent(app, OrderReceiptActivity::class.java).putExtra("order_receipt_list", given)
        )
        // One tap on the dine-in row's plus adds customer_dine_in at quantity 1; the result lists
        // it before the checkout entry that was given with quantity 2.
        plusOf(app.getString(R.string.printer_dine_in_order_receipt)).performClick()
        rule.onNodeWithText(app.getString(R.string.common_save)).performClick()
        rule.waitForIdle()

        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        // Reading a Serializable by key alone is deprecated, and the cast to a generic list can't
        // be checked at runtime.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val result = scenario.result.resultData.getSerializableExtra("result") as ArrayList<OrderReceiptModel>
        assertEquals(
            listOf(PaperType.customer_dine_in to 1, PaperType.checkout to 2),
            result.map { it.pagerType to it.quantity },
        )
    }

    @Test
    fun kitchenReceiptWithPickedProductsAndNoteIsReturned() {
        // By position: id 0, one preparation receipt at quantity 1, and print-all set to true,
        // which the picker's answer below turns off.
        val given = ElreNorModel(0, listOf(OrderReceiptModel(PaperType.kitchen_preparation, 1)), true)
        val scenario = ActivityScenario.launchActivityForResult<ElreNorActivity>(
            // The activity's generated autowiring reads its model under the empty key.
            Intent(app, ElreNorActivity::class.java).putExtra("", given)
        )
        // Raises the preparation receipt from 1 to 2, as asserted at the end.
        plusOf(app.getString(R.string.printer_preparation_receipt)).performClick()

        // "Which products" opens the product picker for result 261; it answers with two products.
        rule.onNodeWithText(app.getString(R.string.printer_which_to_print)).performClick()
        rule.waitForIdle()
        // The picker is never run; its result goes straight to the kitchen screen through the
        // shadow, matched to the pending request by its intent.
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(ElreNorSelectProductActivity::class.java.name, started.intent.component?.className)
            assertEquals(261, started.requestCode)
            shadowOf(activity).receiveResult(
                started.intent, Activity.RESULT_OK,
                Intent().putExtra("is_print_all_product", false).putStringArrayListExtra("spu_list", arrayListOf("spu-1", "spu-2")),
            )
        }
        // The some-products label appears once is_print_all_product has come back false.
        rule.onNodeWithText(app.getString(R.string.printer_print_some_product)).assertExists()

        // After the notes row's plus is tapped, onNode expects exactly one node with a set-text
        // action and types the note into it.
        plusOf(app.getString(R.string.printer_show_notes)).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("No onions")
        rule.onNodeWithText(app.getString(R.string.common_save)).performClick()
        rule.waitForIdle()

        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        @Suppress("DEPRECATION")
        val result = scenario.result.resultData.getSerializableExtra("result") as ElreNorModel
        assertEquals(0, result.id)
        assertEquals(listOf(PaperType.kitchen_preparation to 2), result.receiptList.map { it.pagerType to it.quantity })
        assertEquals(false, result.isPrintAllProducts)
        assertEquals(listOf("spu-1", "spu-2"), result.spuList)
        assertEquals("No onions", result.remark)
        // The note field's blinking cursor would keep Compose busy in the tests after this one.
        scenario.close()
    }

    @Test
    fun theProductPickerOpensWithTheKitchenReceiptsProductsAndReturnsTheNewChoice() {
        // The kitchen receipt prints the Classic Burger and the Iced Lemon Tea; "Which products"
        // opens the picker with them.
        val given = ElreNorModel(0, listOf(OrderReceiptModel(PaperType.kitchen_preparation, 1)), false, listOf("2001", "2003"))
        val kitchen = ActivityScenario.launchActivityForResult<ElreNorActivity>(Intent(app, ElreNorActivity::class.java).putExtra("", given))
        rule.onNodeWithText(app.getString(R.string.printer_which_to_print)).performClick()
        rule.waitForIdle()
        lateinit var picker: Intent
        // The picker's intent is taken from the kitchen screen's recorded request, so it carries
        // exactly what that screen sends.
        kitchen.onActivity { picker = shadowOf(it).nextStartedActivityForResult.intent }

        Backend.saveUser()
        try {
            val scenario = ActivityScenario.launchActivityForResult<ElreNorSelectProductActivity>(picker)
            // Waits up to ten seconds for the fetched dish list to be drawn.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Chicken Wrap").fetchSemanticsNodes().isNotEmpty() }
            lateinit var selected: List<String>
            // The view model's selection is read directly: the two ids from the intent are
            // preselected, in their given order.
            scenario.onActivity { selected = ViewModelProvider(it)[ElreNorSelectProductViewModel::class.java].selectedSpuIds.toList() }
            assertEquals(listOf("2001", "2003"), selected)

            // The Chicken Wrap is added.
            rule.onNodeWithText("Chicken Wrap").performClick()
            rule.onNodeWithText(app.getString(R.string.common_confirm)).performClick()
            rule.waitForIdle()

            val data = scenario.result.resultData
            assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
            assertEquals(false, data.getBooleanExtra("is_print_all_product", true))
            // The new choice is appended after the two given ids, which keep their order.
            assertEquals(listOf("2001", "2003", "2002"), data.getStringArrayListExtra("spu_list"))
        } finally {
            // The stored user outlives the test in this sandbox.
            runBlocking { Backend.users.clearUser() }
        }
    }

    @Test
    fun theProductPickerShowsNoListWhenTheDishesCannotBeFetched() {
        // The user is saved while the backend is still running, before the server is stopped.
        Backend.saveUser()
        // The backend can't be reached: the dish fetch fails.
        BackendServer.stop()
        try {
            ActivityScenario.launchActivityForResult<ElreNorSelectProductActivity>(Intent(app, ElreNorSelectProductActivity::class.java))
            // The no-data text is what the screen shows for the failed fetch; the test fails if it
            // doesn't appear within ten seconds.
            rule.waitUntil(10_000) { rule.onAllNodesWithText(app.getString(R.string.common_no_data)).fetchSemanticsNodes().isNotEmpty() }
        } finally {
            // The server is started again so that the tests which follow find it running.
            Backend.startForTheApplication()
            runBlocking { Backend.users.clearUser() }
        }
    }
}
