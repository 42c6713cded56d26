// Stand-in for the Stripe Terminal SDK entry point (com.stripe:stripeterminal-core 6.0.0, left out
// of the build): the real Terminal drives a Bluetooth card reader through Stripe's servers, and
// neither is here. This one simulates one Bluetooth reader on the 6.0.0 public API the app calls,
// with the served models of stripeterminal-external. Discovery finds the reader (Bluetooth
// permissions must be granted) and runs until it is cancelled; connecting fetches a connection
// token from the app's ConnectionTokenProvider and needs a location id; a payment intent is created
// for the amount and currency the app hands in, collected (the simulated card is presented at once)
// and confirmed: REQUIRES_CAPTURE for manual capture, SUCCEEDED otherwise, and booked on the
// simulated Stripe account (standin.stripe.StripeAccount). Callbacks run on the caller's thread.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.stripe.stripeterminal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.OfflineListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.CaptureMethod
import com.stripe.stripeterminal.external.models.ClearCachedCredentialsResult
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentParameters
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel
import standin.stripe.StripeAccount

class Terminal private constructor(
    private val context: Context,
    private val tokenProvider: ConnectionTokenProvider,
    private val listener: TerminalListener,
) {
    var connectionStatus: ConnectionStatus = ConnectionStatus.NOT_CONNECTED
        private set(value) {
            field = value
            listener.onConnectionStatusChange(value)
        }
    var connectedReader: Reader? = null
        private set

    private var cachedToken: String? = null
    /**
     * This listener is stored on connect and cleared on disconnect, but this stub never calls it.
     * The real SDK sends it reader input requests, display messages and update events during a
     * connection and a collection.
     */
    private var readerListener: MobileReaderListener? = null
    private val discovered = mutableMapOf<String, Reader>()
    private val intents = mutableMapOf<String, PaymentIntent>()
    private val captureMethods = mutableMapOf<String, CaptureMethod>()

    /** Cancelling ends a running operation, whose own callback then fails as CANCELED; a completed one stays as it ended. */
    private class Operation(private val onCancel: () -> Unit = {}) : Cancelable {
        var done = false
        override val isCompleted: Boolean get() = done
        override fun cancel(callback: Callback) {
            if (done) {
                callback.onFailure(TerminalException(TerminalErrorCode.CANCEL_FAILED, "The operation has already completed"))
            } else {
                done = true
                onCancel()
                callback.onSuccess()
            }
        }
    }

    private fun granted(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun discoverReaders(config: DiscoveryConfiguration, discoveryListener: DiscoveryListener, callback: Callback): Cancelable {
        val op = Operation { callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "Discovery was canceled")) }
        if (config !is DiscoveryConfiguration.BluetoothDiscoveryConfiguration) {
            op.done = true
            callback.onFailure(TerminalException(TerminalErrorCode.UNSUPPORTED_OPERATION, "Only Bluetooth readers are simulated"))
            return op
        }
        val btPermissions = if (Build.VERSION.SDK_INT >= 31) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (!btPermissions.all { granted(it) }) {
            op.done = true
            callback.onFailure(TerminalException(TerminalErrorCode.BLUETOOTH_PERMISSION_DENIED, "Bluetooth permissions are not granted"))
            return op
        }
        // The reader is reported even when config.isSimulated is false, which here only sets the
        // reader's flag. The real SDK scans for physical Bluetooth readers in that case.
        val reader = Reader(
            deviceType = DeviceType.STRIPE_M2,
            serialNumber = SIMULATED_SERIAL,
            isSimulated = config.isSimulated,
            label = "Simulated M2",
        )
        discovered[SIMULATED_SERIAL] = reader
        // discovery goes on, as a Bluetooth scan does, until it is cancelled
        discoveryListener.onUpdateDiscoveredReaders(listOf(reader))
        return op
    }

    fun connectReader(reader: Reader, config: ConnectionConfiguration, callback: ReaderCallback) {
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            callback.onFailure(TerminalException(TerminalErrorCode.ALREADY_CONNECTED_TO_READER, "Already connected to a reader"))
            return
        }
        if (config !is ConnectionConfiguration.BluetoothConnectionConfiguration) {
            callback.onFailure(TerminalException(TerminalErrorCode.UNSUPPORTED_OPERATION, "Only Bluetooth readers are simulated"))
            return
        }
        if (config.locationId.isNullOrBlank()) {
            callback.onFailure(TerminalException(TerminalErrorCode.INVALID_REQUIRED_PARAMETER, "A location id is required to connect"))
            return
        }
        val known = discovered[reader.serialNumber]
        if (known == null) {
            callback.onFailure(TerminalException(TerminalErrorCode.BLUETOOTH_ERROR, "Reader ${reader.serialNumber} was not discovered"))
            return
        }
        connectionStatus = ConnectionStatus.CONNECTING
        withToken({ e ->
            connectionStatus = ConnectionStatus.NOT_CONNECTED
            callback.onFailure(e)
        }) {
            readerListener = config.bluetoothReaderListener
            connectedReader = known
            connectionStatus = ConnectionStatus.CONNECTED
            callback.onSuccess(known)
        }
    }

    private fun withToken(onFail: (TerminalException) -> Unit, onToken: () -> Unit) {
        if (!cachedToken.isNullOrBlank()) {
            onToken()
            return
        }
        tokenProvider.fetchConnectionToken(object : ConnectionTokenCallback {
            override fun onSuccess(token: String) {
                if (token.isBlank()) {
                    onFail(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, "The connection token is empty"))
                } else {
                    cachedToken = token
                    onToken()
                }
            }

            override fun onFailure(e: ConnectionTokenException) {
                onFail(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, e.message ?: "Connection token failed", e))
            }
        })
    }

    fun disconnectReader(callback: Callback) {
        if (connectionStatus != ConnectionStatus.CONNECTED && connectionStatus != ConnectionStatus.CONNECTING) {
            callback.onFailure(TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"))
            return
        }
        connectedReader = null
        readerListener = null
        connectionStatus = ConnectionStatus.NOT_CONNECTED
        callback.onSuccess()
    }

    fun clearCachedCredentials(): ClearCachedCredentialsResult {
        cachedToken = null
        return ClearCachedCredentialsResult.Success
    }

    fun createPaymentIntent(params: PaymentIntentParameters, callback: PaymentIntentCallback) {
        val amount = params.amount ?: 0L
        val currency = params.currency
        when {
            connectionStatus != ConnectionStatus.CONNECTED ->
                callback.onFailure(TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"))
            amount <= 0L ->
                callback.onFailure(TerminalException(TerminalErrorCode.INVALID_REQUIRED_PARAMETER, "The amount must be positive"))
            currency.isNullOrBlank() ->
                callback.onFailure(TerminalException(TerminalErrorCode.INVALID_REQUIRED_PARAMETER, "A currency is required"))
            else -> {
                // Ids here run in sequence from the count of intents made so far, so the third
                // intent is pi_simulated_3. The real SDK takes the id that Stripe's API assigns.
                val id = "pi_simulated_${intents.size + 1}"
                val intent = PaymentIntent(
                    id = id,
                    amount = amount,
                    currency = currency.lowercase(),
                    applicationFeeAmount = params.applicationFeeAmount ?: 0L,
                    onBehalfOf = params.onBehalfOf,
                    metadata = params.metadata,
                    created = System.currentTimeMillis() / 1000,
                    status = PaymentIntentStatus.REQUIRES_PAYMENT_METHOD,
                )
                intents[id] = intent
                captureMethods[id] = params.captureMethod
                callback.onSuccess(intent)
            }
        }
    }

    private fun advance(
        paymentIntent: PaymentIntent,
        from: PaymentIntentStatus,
        error: TerminalErrorCode,
        callback: PaymentIntentCallback,
        to: (PaymentIntent) -> PaymentIntent,
    ): Cancelable {
        val op = Operation()
        val stored = paymentIntent.id?.let { intents[it] }
        op.done = true
        when {
            connectionStatus != ConnectionStatus.CONNECTED ->
                callback.onFailure(TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"))
            stored == null || stored.status != from ->
                callback.onFailure(TerminalException(error, "The payment intent is not in status $from"))
            else -> {
                val next = to(stored)
                intents[next.id!!] = next
                callback.onSuccess(next)
            }
        }
        return op
    }

    /**
     * The returned Cancelable has already completed when it comes back, so cancelling a collection
     * here always fails with CANCEL_FAILED. The real SDK lets a collection that is still waiting
     * for a card be cancelled.
     */
    fun collectPaymentMethod(paymentIntent: PaymentIntent, callback: PaymentIntentCallback): Cancelable =
        advance(paymentIntent, PaymentIntentStatus.REQUIRES_PAYMENT_METHOD, TerminalErrorCode.UNEXPECTED_OPERATION, callback) {
            it.copy(status = PaymentIntentStatus.REQUIRES_CONFIRMATION)
        }

    fun confirmPaymentIntent(paymentIntent: PaymentIntent, callback: PaymentIntentCallback): Cancelable =
        advance(paymentIntent, PaymentIntentStatus.REQUIRES_CONFIRMATION, TerminalErrorCode.CONFIRM_INVALID_PAYMENT_INTENT, callback) {
            if (captureMethods[it.id] == CaptureMethod.Manual) {
                it.copy(status = PaymentIntentStatus.REQUIRES_CAPTURE, amountCapturable = it.amount)
            } else {
                it.copy(status = PaymentIntentStatus.SUCCEEDED, amountReceived = it.amount)
            }.also { confirmed ->
                StripeAccount.book(StripeAccount.Charge(confirmed.id!!, confirmed.amountReceived, confirmed.currency.orEmpty(),
                    confirmed.status == PaymentIntentStatus.SUCCEEDED, confirmed.metadata.orEmpty()))
            }
        }

    companion object {
        const val SIMULATED_SERIAL = "M2-SIMULATED-0001"
        private var instance: Terminal? = null

        /**
         * This stub ignores logLevel and offlineListener. The real SDK applies the log level and
         * reports offline-mode events to the offline listener.
         */
        @JvmStatic
        @JvmOverloads
        fun init(
            context: Context,
            logLevel: LogLevel,
            tokenProvider: ConnectionTokenProvider,
            listener: TerminalListener,
            offlineListener: OfflineListener? = null,
        ) {
            if (instance != null) {
                throw TerminalException(TerminalErrorCode.UNEXPECTED_OPERATION, "Terminal is already initialized")
            }
            instance = Terminal(context.applicationContext ?: context, tokenProvider, listener)
        }

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): Terminal =
            instance ?: throw IllegalStateException("Terminal.init must be called before getInstance")
    }
}
