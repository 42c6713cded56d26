package payment

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.checkout2.CheckoutApiProvider
import app.stripe.TerminalManager
import com.fensaren.data.checkout.model.ApplicationFeeInfoModel
import com.fensaren.data.pay.stripe.StripeBluetoothReaderStatus
import com.stripe.stripeterminal.external.models.Reader
import data.Backend
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 14: discover and connect the Stripe Bluetooth reader with the backend's connection token.
 * (Job 41, paying on it from checkout, is in CardCheckoutJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StripeReaderJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Backend.start()
        Backend.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        TerminalManager.disconnectReader2(true, {}, {})
        Backend.stop()
    }

    private fun discover(): List<Reader> {
        var found: List<Reader> = emptyList()
        TerminalManager.discoverReaders2({ found = it }, { throw it })
        return found
    }

    @Test
    fun theReaderIsFoundAndConnectsAtTheTokensLocation() {
        val token = runBlocking { CheckoutApiProvider().ghlPayApi().getStripePayConnectionToken("10001") }.data!!
        TerminalManager.setConnectionToken(token)
        TerminalManager.initTerminal(app)

        val readers = discover()
        assertEquals(1, readers.size)
        var connected: Reader? = null
        TerminalManager.connectBluetoothReader2(readers[0], token.location_id!!, { connected = it }, { throw it })

        assertEquals(readers[0].serialNumber, connected?.serialNumber)
        assertEquals(StripeBluetoothReaderStatus.connected, TerminalManager.readerStatus)
        assertTrue(TerminalManager.isConnected())

        TerminalManager.disconnectReader2(true, {}, {})
        assertFalse(TerminalManager.isConnected())
        assertNull(TerminalManager.connectionToken)
    }

    @Test
    fun anEmptySecretLeavesTheReaderDisconnected() {
        val token = runBlocking { CheckoutApiProvider().ghlPayApi().getStripePayConnectionToken("10001") }.data!!
        TerminalManager.setConnectionToken(token.copy(secret = null))
        TerminalManager.initTerminal(app)

        var error: TerminalException? = null
        TerminalManager.connectBluetoothReader2(discover()[0], token.location_id!!, { }, { error = it })

        assertEquals(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, error?.errorCode)
        assertEquals(StripeBluetoothReaderStatus.disconnected, TerminalManager.readerStatus)
    }

    @Test
    fun aPercentApplicationFeeIsThatPercentOfTheAmount() {
        assertEquals(30L, TerminalManager.calculateApplicationFee(ApplicationFeeInfoModel("percent", 3), 1000))
        assertEquals(25L, TerminalManager.calculateApplicationFee(ApplicationFeeInfoModel("value", 25), 1000))
    }
}
