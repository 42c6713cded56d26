/*
 * Wraps the Stripe Terminal SDK in one process-wide object that tracks Bluetooth reader state and
 * runs the payment steps. The expected order is: install the application delegate, init the
 * terminal, store a connection token so the shared provider can answer the SDK, discover readers,
 * connect one, then create, collect and confirm a payment intent. Reader status is kept in
 * readerStatus and pushed to statusFlow. Connect attempts, reconnect events, disconnects and
 * resetState all update it. Handles for discovery and for payment collection let later calls stop
 * work in progress.
 */
package app.stripe

import android.app.Application
import android.content.Context
import android.location.LocationManager
import app.log.AppLogger
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.ApplicationFeeInfoModel
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.data.pay.stripe.StripeBluetoothReaderStatus
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.TerminalApplicationDelegate
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentParameters
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

object TerminalManager {
    /**
     * Last token given to setConnectionToken. resetState sets it back to null but leaves the
     * provider's secret as it was.
     */
    var connectionToken: StripeConnectionTokenModel? = null
        private set

    /**
     * The single provider handed to Terminal.init starts with an empty secret, so
     * setConnectionToken must run before the SDK fetches a token.
     */
    val tokenProvider: SecretConnectionTokenProvider
            by lazy { SecretConnectionTokenProvider("") }

    private var delegateInstalled = false
    /**
     * A flag makes repeat calls skip installing the SDK's application delegate again.
     */
    fun initTerminalApplicationDelegate(application: Application) {
        if (!delegateInstalled) {
            delegateInstalled = true
            TerminalApplicationDelegate.onCreate(application)
        }
    }



    fun initTerminal(application: Application) {
        // SDK 6 reports an unexpected disconnect to the reader's listener (see
        // connectBluetoothReader), not to the TerminalListener.
        val listener = object : TerminalListener {
        }

        val logLevel = LogLevel.VERBOSE

        // The first call initializes the SDK with the shared provider. Later calls only drop
        // cached credentials, so the next connection fetches a token from the provider again.
        if (!Terminal.isInitialized()) {
            Terminal.init(application, logLevel, tokenProvider, listener)
        } else {
            clearCachedCredentials()
        }
    }

    var readerStatus = StripeBluetoothReaderStatus.disconnected
        private set
    fun setConnectionToken(token: StripeConnectionTokenModel) {
        this.connectionToken = token
        // A token with a null secret leaves the provider returning an empty string.
        this.tokenProvider.secret = token.secret ?: ""
    }

    fun isAvailable(): Boolean {

        return true
    }

    /**
     * This flow has no replay or buffer, so a status emitted while nobody collects is lost; late
     * subscribers should read readerStatus.
     */
    var statusFlow = MutableSharedFlow<StripeBluetoothReaderStatus>()
        private set
    fun setReaderStatus(status: StripeBluetoothReaderStatus, shouldNotify: Boolean = true) {
        readerStatus = status
        if (shouldNotify) {
            // The field changes at once, while the emit runs later in a new coroutine on the
            // default dispatcher, so this call never waits on collectors.
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                statusFlow.emit(status)
            }
        }
    }

    fun connectBluetoothReader(
        reader: Reader,
        locationId: String,
        onSuccess: (reader: Reader) -> Unit,
        onFail: (e: TerminalException) -> Unit,
    ) {
        AppLogger.log("===Stripe=== locationId: ${locationId}")
        // Auto reconnect is on. The listener maps reconnect start to connecting and success to
        // connected, while a disconnect or failed reconnect clears state through resetState.
        val config = ConnectionConfiguration.BluetoothConnectionConfiguration(
            locationId = locationId,
            autoReconnectOnUnexpectedDisconnect = true,
            object : MobileReaderListener {
                override fun onDisconnect(reason: DisconnectReason) {
                    resetState()
                    AppLogger.log("===Stripe=== onUnexpectedReaderDisconnect")
                }

                override fun onReaderReconnectFailed(reader: Reader) {
                    AppLogger.log("===Stripe=== onReaderReconnectFailed")
                    resetState()
                }

                override fun onReaderReconnectStarted(reader: Reader, cancelReconnect: Cancelable, reason: DisconnectReason) {
                    AppLogger.log("===Stripe=== onReaderReconnectStarted")
                    setReaderStatus(StripeBluetoothReaderStatus.connecting)
                }

                override fun onReaderReconnectSucceeded(reader: Reader) {
                    AppLogger.log("===Stripe=== onReaderReconnectSucceeded")
                    setReaderStatus(StripeBluetoothReaderStatus.connected)
                }

            })

        // Status goes to connecting before the request so observers see the attempt; a callback
        // below then moves it to connected or disconnected.
        setReaderStatus(StripeBluetoothReaderStatus.connecting)
        AppLogger.log("===Stripe=== start connectBluetoothReader: ${reader.serialNumber}")
        Terminal.getInstance().connectReader(reader,
            config,
            object : ReaderCallback {
                // A failed connect only marks the reader disconnected and keeps the stored token,
                // unlike resetState.
                override fun onFailure(e: TerminalException) {
                    AppLogger.log("===Stripe=== Connect onFailure: ${e.message}")
                    e.printStackTrace()
                    setReaderStatus(StripeBluetoothReaderStatus.disconnected)
                    onFail.invoke(e)
                }

                override fun onSuccess(reader: Reader) {
                    AppLogger.log("===Stripe=== Connected to reader")
                    setReaderStatus(StripeBluetoothReaderStatus.connected)
                    onSuccess.invoke(reader)
                }
            })
    }

    fun disconnectReader(
        resetReader: Boolean,
        onSuccess: () -> Unit,
        onFail: (e: TerminalException) -> Unit,
    ) {
        if (Terminal.isInitialized()) {
            AppLogger.log("===Stripe=== disconnectReader connectionStatus: ${Terminal.getInstance().connectionStatus}")
        }
        // Only a connecting or connected terminal is asked to disconnect, after its credentials
        // are cleared; otherwise onSuccess runs at once.
        if (Terminal.isInitialized() && (Terminal.getInstance().connectionStatus == ConnectionStatus.CONNECTING || Terminal.getInstance().connectionStatus == ConnectionStatus.CONNECTED)) {
            clearCachedCredentials()
            Terminal.getInstance().disconnectReader(callback = object : Callback {
                override fun onFailure(e: TerminalException) {
                    AppLogger.log("===Stripe=== disconnectReader onFailure: ${e.message}")
                    e.printStackTrace()
                    onFail.invoke(e)
                }

                override fun onSuccess() {
                    AppLogger.log("===Stripe=== disconnectReader onSuccess")
                    onSuccess.invoke()
                }
            })
        } else {
            onSuccess.invoke()
        }
        // This runs right after the request in both branches, without waiting for the SDK
        // callback. resetReader only decides whether observers are told, and the state is cleared
        // either way.
        resetState(resetReader = resetReader)
    }

    private var discoverCancelable: Cancelable? = null
    fun discoverReaders(
        onSuccess: (readers: List<Reader>) -> Unit,
        onFail: (e: TerminalException) -> Unit,
    ) {
        // An earlier discovery is stopped first so only one scan started here is tracked at a
        // time.
        cancelDiscovery()
        // Discovery covers real Bluetooth readers only, not simulated ones, with a timeout of 10.
        val config = DiscoveryConfiguration.BluetoothDiscoveryConfiguration(
            timeout = 10,
            isSimulated = false
        )
        discoverCancelable =
            Terminal.getInstance().discoverReaders(config, object : DiscoveryListener {
                // This can fire several times as readers appear, so onSuccess may be called more
                // than once per discovery. The finishing callback never calls it.
                override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
                    AppLogger.log("===Stripe=== discoverReaders: ${readers.map { it.serialNumber }}")
                    onSuccess.invoke(readers)
                }
            }, object : Callback {
                override fun onSuccess() {
                    AppLogger.log("===Stripe=== Finished discovering readers")
                }

                override fun onFailure(e: TerminalException) {
                    AppLogger.log("===Stripe=== discoverReaders onFailure: ${e.message}")
                    e.printStackTrace()
                    onFail.invoke(e)
                }
            })
    }

    fun cancelDiscovery() {
        // Before initialization nothing is cancelled and the handle is kept. The cancel result is
        // ignored.
        if (Terminal.isInitialized()) {
            discoverCancelable?.cancel(object : Callback {
                override fun onSuccess() {
                }

                override fun onFailure(e: TerminalException) {
                }
            })
            discoverCancelable = null
        }
    }

    /**
     * Status becomes disconnected, and resetReader decides only whether statusFlow is notified.
     * The collection handle is dropped without cancelling it, and the stored token is cleared.
     */
    fun resetState(resetReader: Boolean = true) {
        setReaderStatus(StripeBluetoothReaderStatus.disconnected, resetReader)
        collectCancelable = null
        connectionToken = null
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only enabled providers are listed, and location counts as on when network or GPS is
        // among them, so a passive-only list gives false.
        val lms = locationManager.getProviders(true)
        AppLogger.log("===Stripe=== location providers: ${GsonUtils.toJson(lms)}")
        return lms.contains(LocationManager.NETWORK_PROVIDER) || lms.contains(LocationManager.GPS_PROVIDER)


    }

    fun isConnected(): Boolean {
        // A terminal that is still connecting, or not initialized, counts as not connected.
        return if (Terminal.isInitialized()) {
            Terminal.getInstance().connectionStatus == ConnectionStatus.CONNECTED
        } else {
            false
        }
    }

    private var collectCancelable: Cancelable? = null
    fun cancelPaymentCollection() {
        if (Terminal.isInitialized()) {
            // This does nothing when no collection was started. The cancel result is only logged.
            collectCancelable?.cancel(object : Callback {
                override fun onSuccess() {
                    AppLogger.log("===Stripe=== cancel pay onSuccess")
                }

                override fun onFailure(e: TerminalException) {
                    AppLogger.log("===Stripe=== cancel pay onFailure: ${e.message}")
                }
            })
            collectCancelable = null
        }
    }

    fun createPaymentIntent(
        amount: Long,
        currency: String,
        onBehalfOf: String?,
        transferDestination: String?,
        applicationFeeAmount: Long?,
        metadata: Map<String, String>,
        onSuccess: (PaymentIntent) -> Unit,
        onFail: (e: TerminalException) -> Unit,
    ) {
        // Amount, currency and metadata are always set. On-behalf-of and transfer destination are
        // added only when not blank, and the fee only when not null.
        var builder = PaymentIntentParameters.Builder().setAmount(amount)
            .setCurrency(currency).setMetadata(metadata)
        if (!onBehalfOf.isNullOrBlank()) {
            builder = builder.setOnBehalfOf(onBehalfOf)
        }
        if (!transferDestination.isNullOrBlank()) {
            builder = builder.setTransferDataDestination(transferDestination)
        }
        if (applicationFeeAmount != null) {
            builder = builder.setApplicationFeeAmount(applicationFeeAmount)
        }
        val params = builder.build()
        // Like the other payment steps, this needs initTerminal to have run. The callbacks just
        // forward to the caller's lambdas.
        Terminal.getInstance()
            .createPaymentIntent(params, object : PaymentIntentCallback {
                override fun onSuccess(paymentIntent: PaymentIntent) {
                    onSuccess.invoke(paymentIntent)
                }

                override fun onFailure(e: TerminalException) {
                    e.printStackTrace()
                    onFail.invoke(e)
                }

            })
    }

    fun collectPaymentMethod(
        paymentIntent: PaymentIntent,
        onSuccess: (PaymentIntent) -> Unit,
        onFail: (e: TerminalException) -> Unit,
    ) {
        // The handle is stored so cancelPaymentCollection can stop collection while it is in
        // progress; resetState also drops it.
        collectCancelable =
            Terminal.getInstance().collectPaymentMethod(paymentIntent, object : PaymentIntentCallback {
                override fun onSuccess(paymentIntent: PaymentIntent) {
                    onSuccess.invoke(paymentIntent)
                }

                override fun onFailure(e: TerminalException) {
                    e.printStackTrace()
                    onFail.invoke(e)
                }

            })
    }

    fun confirmPaymentIntent(
        paymentIntent: PaymentIntent,
        onSuccess: (PaymentIntent) -> Unit,
        onFail: (e: TerminalException) -> Unit,
    ) {
        // Takes the intent returned by collectPaymentMethod in the usual order and passes the
        // result on unchanged.
        Terminal.getInstance().confirmPaymentIntent(paymentIntent, object : PaymentIntentCallback {
            override fun onSuccess(paymentIntent: PaymentIntent) {
                onSuccess.invoke(paymentIntent)
            }

            override fun onFailure(e: TerminalException) {
                e.printStackTrace()
                onFail.invoke(e)
            }

        })
    }

    /**
     * Null info, an unknown fee_type or a missing value all give null.
     */
    fun calculateApplicationFee(feeInfo: ApplicationFeeInfoModel?, finalAmount: Long): Long? {
        feeInfo?.let {
            when (feeInfo.fee_type) {
                "percent" -> {
                    if (feeInfo.value == null) {
                        return null
                    }

                    val fee = feeInfo.value
                    // Percent fees use whole-number division that drops the remainder: a value of
                    // 3 on a finalAmount of 1999 gives 5997 / 100 = 59.
                    return (fee ?: 0L) * finalAmount / 100
                }
                "value" -> {
                    // A fixed fee is returned as stored, whatever finalAmount is.
                    return feeInfo.value
                }
            }
        }

        return null
    }


    /**
     * This is a no-op before initialization. initTerminal and disconnectReader use it to force a
     * new token fetch.
     */
    fun clearCachedCredentials() {
        if (Terminal.isInitialized()) {
            Terminal.getInstance().clearCachedCredentials()
        }
    }

}
