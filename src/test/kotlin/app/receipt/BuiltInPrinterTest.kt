/*
 * Checks two built-in printer brands under Robolectric. Each test connects the brand with
 * PrinterConnectionManager.connectBrand and polls until isConnected reports it. It then prints
 * PrintModel lists through PrintDispatcher.printModels and reads back what the brand's printer
 * object recorded.
 */
package app.receipt

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.printer.model.PrintModel
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.imin.printerlib.IminPrintUtils
import com.sunmi.printerx.PrinterSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/**
 * A receipt for a built-in (brand) printer goes line by line through the brand's IPrinter: texts,
 * rows as columns, then the job is closed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuiltInPrinterTest {

    @Test
    fun sunmiPrinterGetsLinesAndColumns() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        PrinterConnectionManager.connectBrand("sunmi", null)
        val end = System.currentTimeMillis() + 10_000
        // Polls in 20 ms steps for at most ten seconds, with the same null address that
        // connectBrand was given.
        while (!PrinterConnectionManager.isConnected(null, "sunmi") && System.currentTimeMillis() < end) Thread.sleep(20)
        var sunmi: PrinterSdk.Printer? = null
        // sunmi is set only inside onDefPrinter, so the listener must have run before getPrinter
        // returns, or the !! below throws.
        PrinterSdk.getInstance().getPrinter(ApplicationProvider.getApplicationContext(), object : PrinterSdk.PrinterListen {
            override fun onDefPrinter(printer: PrinterSdk.Printer?) { sunmi = printer }
            override fun onPrinters(printers: List<PrinterSdk.Printer>?) {}
        })
        val output = sunmi!!.output
        // Clearing first leaves only what the print call writes, so the expected list can be
        // compared whole.
        output.clear()

        PrintDispatcher.printModels(
            listOf(
                PrintModel(content = "Kiosk 7", align = "center"),
                PrintModel(type = CommonPrintType.Tests, models = listOf(PrintModel(content = "Tea"), PrintModel(content = "2.00"))),
                PrintModel(type = CommonPrintType.Cut),
            ),
            brand = "sunmi",
        )

        // The two table cells are recorded as one text entry, Tea2.00, and the cut model as out.
        assertEquals(listOf("text:Kiosk 7", "text:Tea2.00", "out"), output)
        PrinterConnectionManager.disconnect("sunmi")
    }

    @Test
    fun iminPrinterPrintsDoubleSizeTextInItsOwnSize() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(context)
        // Sets Build.MODEL under Robolectric before connectBrand runs.
        ShadowBuild.setModel("D4-504")
        PrinterConnectionManager.connectBrand("imin", null)
        val end = System.currentTimeMillis() + 10_000
        while (!PrinterConnectionManager.isConnected(null, "imin") && System.currentTimeMillis() < end) Thread.sleep(20)

        PrintDispatcher.printModels(listOf(PrintModel(content = "Total", scaleWidth = 1, scaleHeight = 1)), brand = "imin")

        // The assertions read the instance that getInstance returns, so they hold only if it is
        // the one the dispatcher printed to.
        val imin = IminPrintUtils.getInstance(context)
        assertTrue(imin.output.contains("text:Total\n"))
        // The model asks for scale 1 by 1, and the printer's text size must end at 36.
        assertEquals(36, imin.textSize)
        PrinterConnectionManager.disconnect("imin")
    }
}
