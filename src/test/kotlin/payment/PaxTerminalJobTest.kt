/*
 * Checks, against a local terminal simulator and the test backend, that a sale retried with the
 * same ECR reference is answered from the terminal's records instead of being charged again. setUp
 * starts the backend with a token and the simulator on the port its start returns, then saves a
 * LAN terminal setting for shop 10001 pointing at it. connectedPax reads that setting back,
 * connects and checks the serial number. The test pays once, retries the same reference, then
 * retries an unknown one. tearDown stops the simulator before the backend.
 */
package payment

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.phone_checkout.checkout.view_model.paxTerminalFactory
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.pax.PaxTerminalSimulator

/**
 * Job 42 on the PAX terminal that the kiosk's terminal setting points at (the simulated terminal
 * on 127.0.0.1): a retried sale is looked up in the terminal's report instead of charging again.
 * (The sale from checkout is in CardCheckoutJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaxTerminalJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val simulator = PaxTerminalSimulator()
    /**
     * A getter, so each use builds a new repository over the current Backend APIs; it only works
     * once Backend.startWithToken has run in setUp.
     */
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))

    @Before
    fun setUp() = runBlocking {
        Backend.startWithToken()
        // The terminal's port is only known once the simulator is running, so the value start
        // returns is the one saved in the setting below.
        val port = simulator.start()
        shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "Counter PAX", brand = "Pax", connectType = "LAN",
            ip = "127.0.0.1", port = port.toString(), platform = "payments_hub", method = "pax_si"))
    }

    @After
    fun tearDown() {
        simulator.stop()
        Backend.stop()
    }

    /** The terminal manager as the kiosk sets it up from the saved terminal setting. */
    private suspend fun connectedPax() = paxTerminalFactory().apply {
        // The !! fails the test if the setting saved in setUp cannot be read back for shop 10001.
        val config = shops.getPaymentTerminalConfig("10001")!!
        connectTerminal(config.ip, config.port)
        // Initialising the link must report the simulator's own serial number, which shows the
        // connection reached this simulator.
        assertEquals(simulator.serialNumber, initPosLink(app).getOrThrow().sn)
    }

    @Test
    fun aRetriedSaleIsFoundInTheTerminalsReportAndNotChargedTwice() = runBlocking {
        val pax = connectedPax()
        val first = pax.pay("1", PaxEcrPayingModel(requestEcrReferenceNumber = "ECR-2", requestTransactionAmount = 1099)).getOrThrow()

        val address = shops.getPaymentTerminalConfig("10001")!!
        // The retry carries the same reference and amount as the first sale, plus the terminal
        // address taken from the saved setting.
        val retried = pax.pay("1", PaxEcrPayingModel(isRetryPay = true, requestEcrReferenceNumber = "ECR-2",
            requestTransactionAmount = 1099, deviceIp = address.ip, devicePort = address.port)).getOrThrow()
        assertEquals(first.globalUid, retried.globalUid)
        // The simulator holds one sale only, so the retry matched ECR-2 in the report and did not
        // start a second sale.
        assertEquals(1, simulator.sales.size)

        // ECR-3 was never paid; exceptionOrNull takes the failure out of the result instead of
        // throwing it.
        val unknown = pax.pay("1", PaxEcrPayingModel(isRetryPay = true, requestEcrReferenceNumber = "ECR-3",
            deviceIp = address.ip, devicePort = address.port)).exceptionOrNull()
        assertTrue(unknown is PaxReportEcrNotFoundException)
    }
}
