/*
 * Connects a card reader's reactive event streams to a blocking, one-operation-at-a-time request
 * model. Each public request stores a new operation in operationInProgress, starts work on the
 * transaction, connection or update manager, and blocks in get() until a stream callback completes
 * that operation with set or setException. init subscribes every listener stream on the injected
 * scheduler into one CompositeDisposable. Each callback checks the current operation's type before
 * routing an event to it, and most state changes end with update(), which pushes the manager
 * summaries and a card status into the state machine. Stream errors go through onUnexpectedFailure
 * and onFailure, which end all manager work and fail whatever operation is current.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.bbpos.hardware.BbposTransactionListener
import com.stripe.core.bbpos.hardware.DeviceListenerRegistry
import com.stripe.core.hardware.Optional
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.reactive.emv.MerchantNameData
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener
import com.stripe.core.hardware.reactive.emv.ReactiveEmvTransactionListener
import com.stripe.core.hardware.reactive.magstripe.ReactiveMagstripeTransactionListener
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener
import com.stripe.core.hardware.updates.ReaderUpdateController
import com.stripe.core.hardware.updates.ReaderUpdateException
import com.stripe.core.readerconnection.ConnectionManager
import com.stripe.core.readerupdate.UpdateClient
import com.stripe.core.readerupdate.UpdateInstaller
import com.stripe.core.readerupdate.UpdateManager
import com.stripe.core.transaction.Settings
import com.stripe.core.transaction.SettingsRepository
import com.stripe.core.transaction.TransactionManager
import com.stripe.jvmcore.currency.Amount
import com.stripe.jvmcore.dagger.Transaction
import com.stripe.jvmcore.featureflag.FeatureFlagsRepository
import com.stripe.jvmcore.hardware.emv.CardStatus
import com.stripe.jvmcore.hardware.emv.DomesticDebitAidsParser
import com.stripe.jvmcore.hardware.emv.TransactionResult
import com.stripe.jvmcore.hardware.emv.TransactionType
import com.stripe.jvmcore.hardware.magstripe.MagStripeReadSuccess
import com.stripe.jvmcore.hardware.status.CancellationType
import com.stripe.jvmcore.hardware.status.DisconnectCause
import com.stripe.jvmcore.hardware.status.ReaderDisplayMessage
import com.stripe.jvmcore.hardware.status.ReaderEvent
import com.stripe.jvmcore.hardware.status.ReaderInfo
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.terminal.tokenrepositories.SessionTokenRepository
import com.stripe.jvmcore.transaction.ChargeAttempt
import com.stripe.jvmcore.transaction.CollectiblePayment
import com.stripe.jvmcore.transaction.PaymentMethodCollectionType
import com.stripe.proto.terminal.terminal.pub.message.config.TippingConfigPb
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.Adapter
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.extensions.DeviceTypeExtensions
import com.stripe.stripeterminal.internal.common.makers.PaymentMethodDataMaker
import com.stripe.stripeterminal.internal.common.makers.ReaderDisplayMessageMaker
import com.stripe.stripeterminal.internal.common.makers.ReaderEventMaker
import com.stripe.stripeterminal.internal.common.makers.ReaderSoftwareUpdateMaker
import com.stripe.stripeterminal.internal.common.makers.TerminalExceptionMaker
import com.stripe.stripeterminal.internal.common.resourcerepository.ResourceRepository
import com.stripe.stripeterminal.internal.common.transaction.TransactionStateMachine
import com.stripe.stripeterminal.internal.models.PaymentMethodData
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.plusAssign
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Subclasses supply the discovery, connect and reconnect operations and the mapping from an SDK
 * Reader to a hardware reader; everything else about routing events to operations is shared here.
 */
internal abstract class BbposAdapterLegacy(
    private val updateClient: UpdateClient,
    private val sessionTokenRepository: SessionTokenRepository,
    @Transaction private val scheduler: Scheduler,
    @Transaction private val dispatcher: CoroutineDispatcher,
    internal val connectionManager: ConnectionManager,
    private val transactionManager: TransactionManager,
    private val updateManager: UpdateManager,
    private val configListener: ReactiveConfigurationListener,
    internal val emvTransactionListener: ReactiveEmvTransactionListener,
    private val magstripeTransactionListener: ReactiveMagstripeTransactionListener,
    internal val readerStatusListener: ReactiveReaderStatusListener,
    internal val updateListener: ReactiveReaderUpdateListener,
    private val updateInstaller: UpdateInstaller,
    private val statusManager: TerminalStatusManager,
    private val transactionStateMachine: TransactionStateMachine,
    private val settingsRepository: SettingsRepository,
    private val featureFlagsRepository: FeatureFlagsRepository,
    internal val readerUpdateController: ReaderUpdateController,
    internal val readerInfoController: ReaderInfoController,
    private val resourceRepository: ResourceRepository,
    private val deviceListener: BbposTransactionListener,
    private val deviceListenerRegistry: DeviceListenerRegistry,
    private val domesticDebitAidsParser: DomesticDebitAidsParser,
    logger: Log
) : ProxiedAdapter(logger) {

    /**
     * Kept apart from compositeDisposable's other entries so removeReaderDisconnectHandler can
     * take out just this subscription while the other streams stay subscribed.
     */
    private var readerDisconnectSubscription: Disposable? = null
    /**
     * Handle of the delayed update scheduled after a device-busy event; it is checked so that a
     * burst of busy events produces only one pending update.
     */
    private var deviceBusyDisposable: Disposable? = null
    /**
     * Replaced by the callback given to requestReaderBatteryInfo and invoked on disconnect; the
     * default does nothing, so a disconnect before any battery request is harmless to call.
     */
    private var endBatteryInfoPolling: () -> Unit = {}

    /**
     * Overwritten on every onConnectReader call with the caller's callback, which may be null.
     */
    var requestReconnection: (() -> Unit)? = null

    /**
     * Holds every subscription made by init; dispose uses clear, which disposes the contents but
     * leaves the container usable for the next init.
     */
    private val compositeDisposable: CompositeDisposable =
        CompositeDisposable()

    /**
     * QUICK for the first four device types and TRADITIONAL for the two WisePad types; for example
     * WISEPAD_3S yields TRADITIONAL. Any other device type throws UNEXPECTED_SDK_ERROR, so a newly
     * supported device needs its own branch here.
     */
    @Throws(TerminalException::class)
    fun emvTransactionTypeForDeviceType(deviceType: DeviceType): TransactionType {
        return when (deviceType) {
            DeviceType.CHIPPER_1X,
            DeviceType.CHIPPER_2X,
            DeviceType.STRIPE_M2,
            DeviceType.WISECUBE -> TransactionType.QUICK
            DeviceType.WISEPAD_3,
            DeviceType.WISEPAD_3S -> TransactionType.TRADITIONAL
            else -> throw TerminalException(
                errorCode = TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                errorMessage = "Unexpected device type"
            )
        }
    }

    /**
     * Does nothing when there is no transaction state or when the current transaction is a
     * DISPLAY_CART one. Otherwise it ends the transaction, refreshes the state machine and then
     * blocks the calling thread, so the caller's next start call runs only after the reader has
     * finished with the old transaction.
     */
    private fun endTransactionUnlessDisplayingCart() {
        transactionManager.state
            ?.takeIf { it.type != com.stripe.core.transaction.Transaction.Type.DISPLAY_CART }
            ?.let {
                transactionManager.endTransaction()
                update()
                // With a card still present the wait is for CARD_REMOVED; with no card the wait is
                // for either a transaction result or a cancellation, whichever arrives first.
                if (emvTransactionListener.cardStatus() != CardStatus.NO_CARD) {
                    waitForCardRemoval()
                } else {
                    waitForTransactionResult()
                }
            }
    }

    /**
     * Returns true only when every check passes: device supports on-reader tipping, circuit
     * breaker off, skipTipping false, and a non-empty localized config with an entry for the
     * transaction currency. For example, config keys usd and cad with a eur amount logs both
     * currency sets and returns false.
     */
    private fun shouldStartTipping(
        tippingConfig: TippingConfigPb?,
        amount: Amount,
        skipTipping: Boolean = false
    ): Boolean {
        // When there is no connected reader or it has no device type, the let body is skipped and
        // this check passes rather than failing.
        statusManager.connectedReader?.deviceType?.let {
            if (!DeviceTypeExtensions.supportsOnReaderTipping(it)) {
                logger.i("Not starting the tipping flow because device doesn't support on reader tipping")
                return false
            }
        }

        // The circuit breaker is checked before skipTipping, so its log message wins when both
        // apply.
        if (featureFlagsRepository.featureFlags.wp3_tipping_android_sdk_circuit_breaker) {
            logger.i("Not starting the tipping flow because the circuit breaker is enabled")
            return false
        }

        return when {
            skipTipping -> {
                logger.i("Not starting the tipping flow because the skip tipping flag is set to true")
                false
            }

            // Comparing with true sends a null config or a null map to the else branch, the same
            // as an empty map.
            tippingConfig?.localized_tipping_config?.isNotEmpty() == true -> {
                val tippingConfigMap = tippingConfig.localized_tipping_config

                // The lookup uses the amount's currencyCode as an exact map key, so the key
                // spelling in the tipping config must match it.
                if (tippingConfigMap[amount.currencyCode] == null) {
                    logger.i(
                        "Tipping flow will not start because there are no tipping configs match. " +
                            "the transaction used for the currency. " +
                            "Tipping currencies: ${tippingConfigMap.keys.joinToString(",")}. " +
                            "Transaction currency: ${amount.currencyCode}"
                    )

                    false
                } else {
                    logger.i("Starting tipping flow with currency: ${amount.currencyCode}")
                    true
                }
            }
            else -> {
                logger.i("Not starting the tipping flow because there is no tipping config")
                false
            }
        }
    }

    /**
     * Blocks the current thread with blockingFirst until the reader event stream emits
     * CARD_REMOVED; any other events are dropped by the filter.
     */
    private fun waitForCardRemoval() {
        logger.d("Waiting for card removal")
        val observer = readerStatusListener.readerEventObservable
            .filter { it == ReaderEvent.CARD_REMOVED }
        observer.blockingFirst()
        logger.d("Card Removed")
    }

    /**
     * Both streams are mapped to Unit and merged so that whichever arrives first, a transaction
     * result or a cancellation, unblocks the caller; the emitted value itself is discarded.
     */
    private fun waitForTransactionResult() {
        logger.d("Waiting for Transaction Result")
        val transactionObservable = readerStatusListener.transactionResultObservable
            .map { Unit }
        val cancellationObservable = readerStatusListener.readerCancellationObservable
            .map { Unit }
        transactionObservable.mergeWith(cancellationObservable).blockingFirst()
        logger.d("Transaction Result Received")
    }

    /**
     * Built afresh for each discoverReaders call and stored as the operation in progress, so
     * discovery callbacks from readerDiscoveryObservable reach it.
     */
    abstract fun makeDiscoverReadersOperation(
        config: DiscoveryConfiguration,
        listener: DiscoveryListener
    ): DiscoverReadersOperation

    /**
     * The result is cast to ConnectReaderOperation in onConnectReader, and readerConnectObservable
     * and readerInfoObservable route to it.
     */
    abstract fun makeConnectReaderOperation(
        reader: Reader
    ): ConnectReaderOperation

    /**
     * A null result means the SDK reader has no hardware counterpart; disconnectReader then skips
     * the disconnect and StartSessionOperation fails with UNEXPECTED_SDK_ERROR.
     */
    abstract fun makeHardwareReader(
        reader: Reader
    ): com.stripe.core.hardware.Reader?

    abstract fun makeReconnectReaderOperation(
        reader: Reader
    ): ReconnectReaderOperation

    /**
     * Open so subclasses can replace the lookup; the default passes the serials straight to
     * resourceRepository and lets its TerminalException or IOException propagate.
     */
    @Throws(TerminalException::class, IOException::class)
    open fun getLocationsForDiscovery(deviceSerials: List<String>): Map<String, Location?> {
        return resourceRepository.getReaderLocations(deviceSerials)
    }
    /**
     * Acts only while a CardReadOperation (collect or reusable card) is current; otherwise the
     * call is silently ignored. startCancel only begins the cancel, and the waiting caller is
     * failed later when completeCancel runs from a transaction result or the cancellation stream.
     */
    public override fun cancelCollectPaymentMethod() {
        val op = operationInProgress
        if (op is CardReadOperation) {
            op.startCancel()
        }
    }

    /**
     * With nothing running (NullOperation) the class is handed to setOperationToCancel; any other
     * operation type is left alone and only a warning is logged.
     */
    public override fun cancelDiscoverReaders(cancelSilently: Boolean) {
        when (val op = operationInProgress) {
            is DiscoverReadersOperation -> op.cancel(
                cancelSilently = cancelSilently
            )
            is Adapter.NullOperation -> this.setOperationToCancel(DiscoverReadersOperation::class.java)
            else -> this.logUnexpectedOperationInProgressWarning(DiscoverReadersOperation::class.java)
        }
    }

    /**
     * Same three-way choice as cancelDiscoverReaders; a running install is only flagged here, and
     * its caller is failed later by the update cancelled event.
     */
    public override fun cancelInstallUpdate() {
        when (val op = operationInProgress) {
            is InstallUpdateOperation -> op.startCancel()
            is Adapter.NullOperation -> this.setOperationToCancel(InstallUpdateOperation::class.java)
            else -> this.logUnexpectedOperationInProgressWarning(InstallUpdateOperation::class.java)
        }
    }

    /**
     * Same three-way choice; a running reconnect is cancelled through the subclass's cancel
     * implementation.
     */
    public override fun cancelReconnectReader() {
        when (val op = operationInProgress) {
            is ReconnectReaderOperation -> op.cancel()
            is Adapter.NullOperation -> this.setOperationToCancel(ReconnectReaderOperation::class.java)
            else -> this.logUnexpectedOperationInProgressWarning(ReconnectReaderOperation::class.java)
        }
    }

    /**
     * Starts a check and blocks until onReturnCurrentVersion sets the result or a failure is set;
     * with failSilently true, update errors inside onReturnCurrentVersion yield null instead of an
     * exception.
     */
    @Throws(TerminalException::class)
    public override fun checkForUpdate(
        reader: Reader,
        failSilently: Boolean
    ): ReaderSoftwareUpdate? {
        logger.d("checkForUpdate")
        operationInProgress = CheckForUpdateOperation(
            reader = reader,
            failSilently = failSilently
        )
        return (operationInProgress as CheckForUpdateOperation).execute()
    }

    /**
     * Blocks until a card read sets payment method data, a cancel completes, or onFailure sets an
     * exception on this operation.
     */
    @Throws(TerminalException::class)
    public override fun collectPaymentMethod(paymentMethodCollectionType: PaymentMethodCollectionType): PaymentMethodData {
        logger.d(
            tag = "collectPaymentMethod",
            "amount" to paymentMethodCollectionType.amount.toString(),
            "type" to paymentMethodCollectionType.toString()
        )
        operationInProgress = CollectPaymentMethodOperation(paymentMethodCollectionType)
        return (operationInProgress as CollectPaymentMethodOperation).execute()
    }

    /**
     * A null collectible payment from the transaction manager is reported as CARD_REMOVED.
     */
    @Throws(TerminalException::class)
    public override fun collectiblePayment(): CollectiblePayment {
        return transactionManager.collectiblePayment() ?:
            throw TerminalException(
                errorCode = TerminalException.TerminalErrorCode.CARD_REMOVED,
                errorMessage = "Failed to retrieve payment method data"
            )
    }

    /**
     * Needs both a connected reader and a hardware mapping for it; if either is missing, only a
     * warning is logged and no operation is started.
     */
    @Throws(TerminalException::class)
    public override fun disconnectReader() {
        statusManager.connectedReader?.let(this::makeHardwareReader)?.run {
            logger.d("disconnectReader")
            // execute blocks until the disconnect stream calls onDisconnect on this operation
            // through registerReaderDisconnectHandler.
            operationInProgress = DisconnectReaderOperation(reader = this)
            operationInProgress.execute()
        } ?: run {
            logger.w("skipping disconnectReader")
        }
    }

    @Throws(TerminalException::class)
    public override fun discoverReaders(config: DiscoveryConfiguration, listener: DiscoveryListener) {
        logger.d("discoverReaders")
        // The operation comes from the subclass; execute blocks until that operation completes.
        operationInProgress = makeDiscoverReadersOperation(config, listener)
        operationInProgress.execute()
    }

    /**
     * Called at the start of init as well as on teardown. After clear,
     * readerDisconnectSubscription still points at the now disposed subscription.
     */
    public override fun dispose() {
        compositeDisposable.clear()
        deviceListenerRegistry.unregisterListener(deviceListener)
    }

    /**
     * Only two failure types are translated: IllegalStateException becomes UNEXPECTED_OPERATION
     * and NotImplementedError becomes UNSUPPORTED_OPERATION. Anything else thrown synchronously
     * propagates unchanged, and failures carried inside the returned Deferred are not translated
     * here.
     */
    override fun handleAuthResponse(tlvBlob: String): Deferred<TransactionResult> {
        return try {
            transactionManager.handleAuthResponse(tlvBlob)
        } catch (exception: IllegalStateException) {
            throw TerminalException(
                errorCode = TerminalException.TerminalErrorCode.UNEXPECTED_OPERATION,
                errorMessage = "Payment manager does not exist"
            )
        } catch (exception: NotImplementedError) {
            throw TerminalException(
                errorCode = TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
                errorMessage = "Not implemented for this reader"
            )
        }
    }

    /**
     * Order of registration matters only for the disconnect handler, which is subscribed through
     * its own method so it can later be removed on its own. cardStatusObservable ends up with two
     * subscribers, one from register(emv) and one from listenToApplicationStateChanges, so each
     * card status change triggers update twice.
     */
    public override fun init() {
        dispose() // Make sure we don't subscribe to anything twice.
        deviceListenerRegistry.registerListener(deviceListener)
        register(configListener)
        register(magstripeTransactionListener)
        register(emvTransactionListener)
        register(readerStatusListener)
        registerReaderDisconnectHandler()
        register(updateListener)
        register(updateInstaller)
        listenToApplicationStateChanges(emvTransactionListener)
    }

    @Throws(TerminalException::class)
    public override fun installUpdate(update: ReaderSoftwareUpdate) {
        logger.d("installUpdate")
        operationInProgress = InstallUpdateOperation(update)
        operationInProgress.execute()
    }

    /**
     * Pushes every card status change into the state machine; stream errors fail the current
     * operation through onUnexpectedFailure.
     */
    private fun listenToApplicationStateChanges(readerListener: ReactiveEmvTransactionListener) {
        compositeDisposable.add(
            readerListener.cardStatusObservable.subscribeOn(scheduler).subscribe(
                { s -> update(cardStatus = s) },
                { e -> onUnexpectedFailure(e) }
            )
        )
    }

    /**
     * Synchronized because scheduler callbacks and blocking caller threads both call it, so each
     * snapshot of the three manager summaries reaches the state machine one at a time. The default
     * reports NO_CARD, so update() with no argument reports no card even while one is inserted;
     * callers that know the status pass it explicitly.
     */
    @Synchronized
    fun update(cardStatus: CardStatus? = CardStatus.NO_CARD) {
        transactionStateMachine.update(
            transaction = transactionManager.summary(),
            connection = connectionManager.summary,
            update = updateManager.summary,
            cardStatus = cardStatus
        )
    }

    /**
     * A null attempt is ignored. Otherwise the attempt is stored and published, and if the
     * transaction's own state now holds a CompletedAttempt, the transaction is ended and NO_CARD
     * is reported.
     */
    override fun onChargeAttemptChanged(chargeAttempt: ChargeAttempt?) {
        chargeAttempt?.let {
            transactionManager.updateChargeAttempt(it)
            update()

            if (transactionManager.state?.chargeAttempt is ChargeAttempt.CompletedAttempt) {
                transactionManager.endTransaction()
                update(cardStatus = CardStatus.NO_CARD)
            }
        }
    }

    /**
     * Settings events matter here only while a CheckForUpdateOperation is current; at any other
     * time both fields are ignored. The merchant name and the domestic debit AID list are
     * independent, and either may be null.
     */
    private fun register(configListener: ReactiveConfigurationListener) {
        compositeDisposable.add(
            configListener.readerSettingsObservable.subscribeOn(scheduler).subscribe(
                {
                    it.merchantNameAndLocation?.let { merchantNameAndLocation ->
                        if (operationInProgress is CheckForUpdateOperation) {
                            // The parsed merchant data leads to onReturnCurrentVersion, which
                            // finishes the update check on the scheduler.
                            val data = MerchantNameData.parseMerchantName(merchantNameAndLocation)
                            (operationInProgress as CheckForUpdateOperation).onReturnCurrentVersion(
                                data = data
                            )
                        }
                    }
                    it.domesticDebitAidList?.let { domesticDebitAidList ->
                        if (operationInProgress is CheckForUpdateOperation) {
                            // The parsed list replaces the transaction repository's domestic debit
                            // AIDs that later transactions read.
                            val parsedAidList = domesticDebitAidsParser.parse(domesticDebitAidList)
                            transactionManager.transactionRepository.domesticDebitAids = parsedAidList
                        }
                    }

                },
                { e -> onUnexpectedFailure(e) }
            )
        )
    }

    /**
     * Every read result, success or not, goes to the transaction manager first. Only a success is
     * also turned into payment method data, using the current fallback reason, to complete the
     * running card read. update runs for every result.
     */
    private fun register(readerListener: ReactiveMagstripeTransactionListener) {
        compositeDisposable += readerListener.magStripeReadResultObservable.subscribeOn(scheduler).subscribe(
            {
                transactionManager.handleMagstripeRead(result = it)
                if (it is MagStripeReadSuccess) {
                    val paymentMethodData = PaymentMethodDataMaker.newMsrData(
                        msr = it, fallbackReason = transactionManager.state?.fallbackReason
                    )
                    if (operationInProgress is CardReadOperation) {
                        (operationInProgress as CardReadOperation).setPaymentMethodData(paymentMethodData)
                    }
                }
                update()
            },
            { e -> onUnexpectedFailure(e) }
        )
    }

    /**
     * Subscribes the four EMV streams: auth requests, confirmation requests, card status and
     * transaction results.
     */
    private fun register(readerListener: ReactiveEmvTransactionListener) {
        compositeDisposable.addAll(
            readerListener.authRequestObservable.subscribeOn(scheduler).subscribe(
                { authRequest ->
                    transactionManager.handleAuthRequest(authRequest)
                    // Built from the auth request's TLV blob after the manager has taken the
                    // request; it completes the waiting card read only if one is current.
                    val paymentMethodData =
                        PaymentMethodDataMaker.newEmvData(emv = authRequest.tlvBlob)
                    if (operationInProgress is CardReadOperation) {
                        (operationInProgress as CardReadOperation).setPaymentMethodData(paymentMethodData)
                    }
                    update()
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.confirmationRequestObservable.subscribeOn(scheduler).subscribe(
                {
                    // A present request is handed over and an absent one clears any pending
                    // request; the following update passes the live card status rather than the
                    // NO_CARD default.
                    when (it) {
                        is Optional.Present -> transactionManager.handleConfirmationRequest(it.value)
                        is Optional.Absent -> transactionManager.clearConfirmationRequest()
                    }
                    update(cardStatus = emvTransactionListener.cardStatus())
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.cardStatusObservable.subscribeOn(scheduler).subscribe(
                {
                    // Marking processing started stops a later REMOVE_CARD message from being
                    // treated as a card left over from an earlier transaction.
                    if (operationInProgress is CardReadOperation &&
                        it == CardStatus.CARD_PROCESSING
                    ) {
                        (operationInProgress as CardReadOperation).onCardProcessing()
                    }
                    transactionManager.handleCardStatus(cardStatus = it)
                    update(cardStatus = it)
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.transactionResultObservable.subscribeOn(scheduler).subscribe(
                {
                    // CANCELED always completes the cancel. DECLINED, TERMINATED and too-many-taps
                    // complete it only when startCancel was called first; otherwise those results,
                    // like any other, leave the operation to be completed elsewhere. The result is
                    // always passed to the manager afterwards.
                    if (operationInProgress is CardReadOperation) {
                        val op = operationInProgress as CardReadOperation
                        when (it.result) {
                            TransactionResult.Result.CANCELED -> {
                                op.completeCancel(CancellationType.CANCEL_DURING_OPERATION)
                            }
                            TransactionResult.Result.DECLINED,
                            TransactionResult.Result.TERMINATED,
                            TransactionResult.Result.MOBILE_WALLET_TOO_MANY_TAPS -> {
                                if (op.isCancelled) {
                                    op.completeCancel(CancellationType.CANCEL_DURING_OPERATION)
                                }
                            }
                            else -> {
                                // Ignore
                            }
                        }
                    }
                    transactionManager.handleTransactionResult(it)
                    update()
                },
                { e -> onUnexpectedFailure(e) }
            )
        )
    }

    /**
     * Subscribes the status streams: display messages, events, selection and input requests,
     * connect, info, discovery, battery, busy, exceptions, cancellation and tip results.
     */
    private fun register(readerListener: ReactiveReaderStatusListener) {
        compositeDisposable.addAll(
            readerListener.readerDisplayMessageObservable.subscribeOn(scheduler).subscribe(
                {
                    // REMOVE_CARD marks the card idle whether or not a card read is running.
                    if (it == ReaderDisplayMessage.REMOVE_CARD) {
                        update(cardStatus = CardStatus.CARD_IDLE)
                    }
                    // Messages that ReaderDisplayMessageMaker cannot translate (null) are not
                    // forwarded.
                    if (operationInProgress is CardReadOperation) {
                        ReaderDisplayMessageMaker.fromCoreObject(it)?.let { displayMessage ->
                            (operationInProgress as CardReadOperation).onRequestDisplayReaderMessage(
                                displayMessage
                            )
                        }
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerEventObservable.subscribeOn(scheduler).subscribe(
                {
                    // Events with no SDK counterpart (null from the maker) are dropped rather than
                    // reported.
                    ReaderEventMaker.fromCoreObject(it)?.let { readerEvent ->
                        statusManager.reportReaderEvent(readerEvent)
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.applicationSelectionRequestObservable.subscribeOn(scheduler).subscribe(
                {
                    // Both selection requests only flag the read as waiting for input, which stops
                    // a later REMOVE_CARD from failing it.
                    val op = operationInProgress
                    if (op is CardReadOperation) {
                        op.onApplicationSelectionRequested()
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.accountTypeSelectionRequestObservable.subscribeOn(scheduler).subscribe(
                {
                    val op = operationInProgress
                    if (op is CardReadOperation) {
                        op.onAccountTypeSelectionRequested()
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerConfigurationObservable.subscribeOn(scheduler).subscribe(
                {
                    // Each reader type in the list is translated into the options shown to the
                    // caller; the request is dropped when no card read is running.
                    val op = operationInProgress
                    if (op is CardReadOperation) {
                        op.onRequestReaderInput(
                            ReaderInputOptions(
                                readerTypes = it.map {
                                    readerType -> readerType.translateReaderType()
                                }
                            )
                        )
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerConnectObservable.subscribeOn(scheduler).subscribe(
                {
                    // Connect events reach only a ConnectReaderOperation, including a reconnect,
                    // since ReconnectReaderOperation extends it; otherwise they are dropped
                    // without a warning.
                    val op = operationInProgress
                    if (op is ConnectReaderOperation) {
                        op.onConnectDevice(it)
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerInfoObservable.subscribeOn(scheduler).subscribe(
                {
                    // Reader info on a USB adapter during discovery is ignored
                    if (this !is BbposUsbAdapterLegacy || operationInProgress !is DiscoverReadersOperation) {
                        // Outside the USB discovery case, info goes to a connect or reconnect
                        // operation and anything else only logs a warning.
                        val op = operationInProgress
                        if (op is ConnectReaderOperation) {
                            op.onReportReaderInfo(it)
                        } else {
                            logUnexpectedOperationInProgressWarning(
                                ConnectReaderOperation::class.java
                            )
                        }
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerDiscoveryObservable.subscribeOn(scheduler).subscribe(
                {
                    // Discovered reader sets go only to a running discovery; otherwise a warning
                    // is logged.
                    val op = operationInProgress
                    if (op is DiscoverReadersOperation) {
                        op.onUpdateDiscoveredReaders(it)
                    } else {
                        logUnexpectedOperationInProgressWarning(
                            DiscoverReadersOperation::class.java
                        )
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerLowBatteryObservable.subscribeOn(scheduler).subscribe(
                {
                    // Low battery is reported no matter which operation is running.
                    statusManager.reportLowBatteryWarning()
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerDeviceBusyObservable.subscribeOn(scheduler).subscribe(
                {
                    // The first busy event schedules one update a second later; further busy
                    // events are skipped while that task is pending and not yet disposed. For
                    // example, three busy events within 300 ms cause a single update about one
                    // second after the first.
                    val immediatelyDisposed = deviceBusyDisposable?.isDisposed
                    if (immediatelyDisposed == null || immediatelyDisposed) {
                        deviceBusyDisposable = scheduler.scheduleDirect({
                            // The catch sends failures from the delayed update to
                            // onUnexpectedFailure, since this task runs outside the subscription
                            // and its error handler.
                            try {
                                update()
                            } catch (e: Exception) {
                                onUnexpectedFailure(e)
                            }
                        }, 1, TimeUnit.SECONDS)
                    }
                },
                { onUnexpectedFailure(it) }
            ),
            readerListener.readerExceptionObservable.subscribeOn(scheduler).subscribe(
                {
                    // Reader exceptions are handled the same way as stream errors, so they fail
                    // the current operation unless a reconnect is running.
                    onUnexpectedFailure(it)
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerCancellationObservable.subscribeOn(scheduler).subscribe(
                {
                    // The cancellation type is passed through so completeCancel can decide whether
                    // to refresh state; for any other operation the event is ignored.
                    when (operationInProgress) {
                        is CollectPaymentMethodOperation -> {
                            (operationInProgress as CollectPaymentMethodOperation).completeCancel(it)
                        }
                        is ReadReusableCardOperation -> {
                            (operationInProgress as ReadReusableCardOperation).completeCancel(it)
                        }
                    }
                },
                { e -> onUnexpectedFailure(e) }
            ),
            readerListener.readerTipSelectionResultObservable.subscribeOn(scheduler).subscribe(
                {
                    // The tip result updates the transaction and is logged at info level before
                    // the state machine refresh.
                    logger.i("Tip result: $it")
                    transactionManager.updateWithTipResult(it)
                    update()
                },
                { e -> onUnexpectedFailure(e) }
            )
        )
    }

    /**
     * Update exceptions fail only an UpdateOperation (check or install) and are ignored for any
     * other operation.
     */
    private fun register(listener: ReactiveReaderUpdateListener) {
        compositeDisposable.add(
            listener.readerUpdateExceptionObservable.subscribeOn(scheduler).subscribe(
                { e ->
                    when (operationInProgress) {
                        is UpdateOperation<*> -> {
                            if ((operationInProgress as? InstallUpdateOperation)?.cancelled == true) {
                                // A cancelled install is completed by the update cancelled event,
                                // so the exception is not reported
                                return@subscribe
                            }
                            (operationInProgress as UpdateOperation<*>).onUpdateException(e)
                        }
                    }
                },
                { e -> onUnexpectedFailure(e) }
            )
        )
    }

    /**
     * Installer exceptions fail whatever operation is current through onFailure, whereas the
     * complete, progress and cancelled events affect only a running InstallUpdateOperation.
     */
    private fun register(updateInstaller: UpdateInstaller) {
        compositeDisposable.addAll(
            updateInstaller.readerUpdateExceptionObservable.subscribeOn(scheduler).subscribe(
                {
                    onFailure(TerminalExceptionMaker.fromReaderUpdateException(it))
                },
                { e -> onUnexpectedFailure(e) }
            ),
            updateInstaller.readerUpdateCompleteObservable.subscribeOn(scheduler).subscribe(
                {
                    (operationInProgress as? InstallUpdateOperation)?.completeUpdates()
                },
                { e -> onUnexpectedFailure(e) }
            ),
            updateInstaller.readerUpdateProgressObservable.subscribeOn(scheduler).subscribe(
                { progress ->
                    (operationInProgress as? InstallUpdateOperation)
                        ?.onReportUpdateProgress(progress.toFloat())
                },
                { e -> onUnexpectedFailure(e) }
            ),
            updateInstaller.readerUpdateCancelledObservable.subscribeOn(scheduler).subscribe(
                {
                    (operationInProgress as? InstallUpdateOperation)?.completeCancel()
                },
                { e -> onUnexpectedFailure(e) }
            )
        )
    }

    /**
     * Ends transaction, connection and update work and refreshes the state machine before failing
     * the operation, so a caller unblocked by setException already sees the ended state. It is
     * open, so subclasses may add steps.
     */
    open fun onFailure(e: TerminalException) {
        transactionManager.endTransaction()
        connectionManager.endOperation()
        updateManager.endOperation()
        update()
        operationInProgress.setException(e)
    }

    /**
     * Stops any battery polling; open so subclasses can add their own disconnect handling.
     */
    open fun onDisconnect(disconnectCause: DisconnectCause) {
        endBatteryInfoPolling.invoke()
    }

    /**
     * Always logs the throwable. The message falls back to a fixed text when the throwable has
     * none, and the error code is always UNEXPECTED_SDK_ERROR.
     */
    fun onUnexpectedFailure(t: Throwable) {
        logger.e(t)
        // Ignore failures while reconnecting.
        if (operationInProgress is ReconnectReaderOperation) {
            return
        }
        onFailure(
            TerminalException(
                errorCode = TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                errorMessage = t.message ?: "Unexpected failure"
            )
        )
    }

    /**
     * Reads and writes go straight to settingsRepository on each access; nothing is cached here.
     */
    var settings: Settings
        get() = settingsRepository.settings
        set (value) {
            settingsRepository.settings = value
        }

    /**
     * connectionConfiguration is accepted but not read here; the connect itself is driven by the
     * subclass's operation.
     */
    @Throws(TerminalException::class)
    override fun onConnectReader(
        reader: Reader,
        connectionConfiguration: ConnectionConfiguration,
        requestReconnection: (() -> Unit)?
    ): Reader {
        this.requestReconnection = requestReconnection
        operationInProgress = makeConnectReaderOperation(reader)
        return (operationInProgress as ConnectReaderOperation).execute()
    }

    @Throws(TerminalException::class)
    public override fun readReusableCard(): PaymentMethodData {
        // Starts a reusable card read and blocks until card data arrives, a cancel completes or a
        // failure is set.
        logger.d("readReusableCard")
        operationInProgress = ReadReusableCardOperation()
        return (operationInProgress as ReadReusableCardOperation).execute()
    }

    @Throws(TerminalException::class)
    public override fun reconnectReader(
        reader: Reader,
        cancelReconnect: Cancelable
    ): Reader {
        logger.d("reconnectReader")
        // The status manager is told about the reconnect, with its Cancelable, before the
        // reconnect operation is built and run.
        statusManager.startReconnecting(reader, cancelReconnect)
        operationInProgress = makeReconnectReaderOperation(reader)
        return (operationInProgress as ReconnectReaderOperation).execute()
    }

    /**
     * During a disconnect request, the disconnect completes that operation; during an install it
     * is ignored; in every other case it goes to onDisconnect. Calling this again without removing
     * the handler adds a second subscription and overwrites the field.
     */
    fun registerReaderDisconnectHandler() {
        readerDisconnectSubscription = readerStatusListener.readerDisconnectObservable.subscribeOn(scheduler).subscribe(
            { disconnectCause ->
                when (operationInProgress) {
                    is DisconnectReaderOperation -> {
                        (operationInProgress as DisconnectReaderOperation).onDisconnect()
                    }
                    is InstallUpdateOperation -> {
                        // Disconnects during an update are ignored
                    }
                    else -> {
                        onDisconnect(disconnectCause)
                    }
                }
            },
            { onUnexpectedFailure(it) }
        )
        // Added to the shared container as well, so dispose also clears this subscription.
        readerDisconnectSubscription?.let { compositeDisposable.add(it) }
    }

    /**
     * CompositeDisposable.remove also disposes the removed subscription. The field keeps its
     * reference, so a later registerReaderDisconnectHandler is needed to listen again.
     */
    fun removeReaderDisconnectHandler() {
        readerDisconnectSubscription?.let { compositeDisposable.remove(it) }
    }

    /**
     * The polling-stop callback is stored before the operation starts, so a disconnect during the
     * request can already invoke it.
     */
    @Throws(TerminalException::class)
    public override fun requestReaderBatteryInfo(endPolling: () -> Unit): ReaderBatteryInfo? {
        logger.d(tag = "requestReaderBatteryInfo")
        endBatteryInfoPolling = endPolling
        operationInProgress = RequestReaderBatteryInfoOperation()
        return (operationInProgress as RequestReaderBatteryInfoOperation).execute()
    }

    @Throws(TerminalException::class)
    public override fun startSession(reader: Reader) {
        // Starts a session and blocks until StartSessionOperation is completed or fails.
        logger.d(tag = "startSession")
        operationInProgress = StartSessionOperation(reader = reader)
        operationInProgress.execute()
    }

    companion object {
        const val RECONNECTION_OUTCOME_TAG_KEY = "reconnection_outcome"
        const val DEFAULT_RECONNECTION_MAX_ATTEMPTS = 4
        const val DEFAULT_ATTEMPT_DELAY_MILLIS: Long = 1000
        const val DEFAULT_RECONNECTION_TIMEOUT: Long = 30000
    }

    /**
     * Works in two steps: execute starts the check and blocks, then a settings event carrying the
     * merchant name leads to onReturnCurrentVersion, which computes the update and sets the
     * result.
     */
    inner class CheckForUpdateOperation(
        internal val reader: Reader,
        private val failSilently: Boolean
    ) : UpdateOperation<ReaderSoftwareUpdate?>() {

        @Throws(TerminalException::class)
        public override fun execute(): ReaderSoftwareUpdate? {
            updateManager.startCheckForUpdates()
            update()
            return get()
        }

        /**
         * Runs as a separate task on the scheduler. Every path either sets the result or fails the
         * current operation, so the caller blocked in execute is released.
         */
        fun onReturnCurrentVersion(data: MerchantNameData) {
            scheduler.scheduleDirect {
                // The reader's settings version is recorded before the download, so it is kept
                // even when the download fails.
                this.reader.settingsVersion = data.configHash
                val fetchedUpdate = try {
                    val mobileClientConfig = updateClient.downloadMobilePosConfig(data)
                    // The reconnect settings from the downloaded config are applied before the
                    // update is chosen, and on both update paths.
                    setReconnectParams(
                        mobileClientConfig.bluetooth_auto_reconnect_config,
                        mobileClientConfig.usb_auto_reconnect_config
                    )
                    // Either the feature flag or the build flag selects the TMS target-version
                    // flow, whose first emission becomes the update; an empty flow yields null.
                    // runBlocking holds the scheduler thread until that first element or
                    // completion.
                    if (featureFlagsRepository.featureFlags.enableBbposVersioning ||
                        BuildConfig.BBPOS_VERSIONING
                    ) {
                        runBlocking {
                            checkTmsTargetVersion(this@CheckForUpdateOperation.reader).firstOrNull()
                        }
                    } else {
                        ReaderSoftwareUpdateMaker.create(
                            reader = this.reader,
                            merchantNameData = data,
                            mobileClientConfig = mobileClientConfig,
                            featureFlagsRepository = featureFlagsRepository
                        )
                    }
                } catch (e: ReaderUpdateException) {
                    // When not silent, onFailure fails the current operation, which also ends the
                    // update work, and the task returns without calling set. When silent, the
                    // error becomes a null update.
                    if (!this.failSilently) {
                        this@BbposAdapterLegacy.onFailure(
                            TerminalExceptionMaker.fromReaderUpdateException(e)
                        )
                        return@scheduleDirect
                    }
                    null
                } catch (e: Exception) {
                    if (!this.failSilently) {
                        this@BbposAdapterLegacy.onUnexpectedFailure(e)
                        return@scheduleDirect
                    }
                    null
                }
                // Reached on success or on a silenced failure; the result may be null, meaning no
                // update.
                updateManager.endOperation()
                update()
                this.set(fetchedUpdate)
            }
        }

        /**
         * Wraps the shared TMS check in a flow that is cold, so nothing runs until it is
         * collected.
         */
        suspend fun checkTmsTargetVersion(reader: Reader): Flow<ReaderSoftwareUpdate> = flow {
            emitAll(
                checkTmsTargetVersionFlow(
                    this@BbposAdapterLegacy,
                    reader,
                    this@CheckForUpdateOperation
                )
            )
        }
    }

    /**
     * execute starts the transaction type asked for and then blocks until a card read, a cancel or
     * a failure completes the operation.
     */
    inner class CollectPaymentMethodOperation(
        val paymentMethodCollectionType: PaymentMethodCollectionType
    ) : CardReadOperation() {
        @Throws(TerminalException::class)
        public override fun execute(): PaymentMethodData {
            when (paymentMethodCollectionType) {
                is PaymentMethodCollectionType.Sale -> {
                    // May block until the old transaction's card is removed or its result arrives,
                    // with endingPrevious set so the resulting cancel and REMOVE_CARD events do
                    // not end this operation.
                    endPreviousTransaction()
                    // Starts with tip selection on the reader when shouldStartTipping allows it;
                    // otherwise starts collecting directly. Both calls pass the same amount,
                    // settings and flags.
                    if (shouldStartTipping(settingsRepository.tippingConfig, paymentMethodCollectionType.amount, paymentMethodCollectionType.skipTipping)) {
                        transactionManager.startTippingSelection(
                            amount = paymentMethodCollectionType.amount,
                            settings = settings,
                            isOffline = paymentMethodCollectionType.isOffline,
                            shouldBypassDeferredAuth = paymentMethodCollectionType.isDeferredAuthorizationCountry,
                            domesticDebitPriority = paymentMethodCollectionType.domesticDebitPriority
                        )
                    } else {
                        transactionManager.startPaymentMethod(
                            amount = paymentMethodCollectionType.amount,
                            settings = settings,
                            isOffline = paymentMethodCollectionType.isOffline,
                            shouldBypassDeferredAuth = paymentMethodCollectionType.isDeferredAuthorizationCountry,
                            domesticDebitPriority = paymentMethodCollectionType.domesticDebitPriority
                        )
                    }
                }
                is PaymentMethodCollectionType.Refund -> {
                    // Ends any previous transaction in the same blocking way as a sale before
                    // starting the Interac refund.
                    endPreviousTransaction()
                    transactionManager.startInteracRefund(
                        paymentMethodCollectionType.amount,
                        settings)
                }
                is PaymentMethodCollectionType.StrongCustomerAuthentication -> {
                    // Continues the existing transaction instead of ending it, with fixed
                    // TRADITIONAL online settings rather than the stored settings.
                    transactionManager.resumePaymentMethod(
                        settings = Settings(
                            transactionType = TransactionType.TRADITIONAL,
                            isOffline = false
                        )
                    )
                }
                is PaymentMethodCollectionType.SetupIntent -> {
                    // Ends a non-cart transaction inline without the endingPrevious flag and
                    // without waiting for card removal or a result, unlike sale and refund.
                    transactionManager.state?.let { state ->
                        if (state.type != com.stripe.core.transaction.Transaction.Type.DISPLAY_CART) {
                            transactionManager.endTransaction()
                            update()
                        }
                    }
                    transactionManager.startSetupIntentPaymentMethod(settings)
                }
            }

            // One refresh after the start call, then block in get until set or setException is
            // called.
            update()
            return get()
        }
    }

    /**
     * Receives the connect and reader info events routed from the status streams; subclasses
     * finish the connect from them.
     */
    abstract inner class ConnectReaderOperation : Adapter.ReaderOperation<Reader>() {
        abstract fun onConnectDevice(reader: com.stripe.core.hardware.Reader)

        @Throws(TerminalException::class)
        abstract fun onReportReaderInfo(info: ReaderInfo)
    }

    /**
     * Ends battery polling, the transaction and update work before asking the connection manager
     * to disconnect, then blocks until the disconnect stream calls onDisconnect.
     */
    inner class DisconnectReaderOperation(private val reader: com.stripe.core.hardware.Reader) : Adapter.ReaderOperation<Void?>() {
        @Throws(TerminalException::class)
        public override fun execute(): Void? {
            endBatteryInfoPolling.invoke()
            transactionManager.endTransaction()
            updateManager.endOperation()
            connectionManager.startDisconnect(reader)
            update(CardStatus.NO_CARD)
            // Clears the session token listener before waiting, so token callbacks stop during the
            // disconnect.
            sessionTokenRepository.setSessionTokenListener(null)

            return get()
        }

        /**
         * Called from the disconnect handler; it ends the connection operation and releases the
         * waiting caller with a null result.
         */
        fun onDisconnect() {
            connectionManager.endOperation()
            update()
            set(null)
        }
    }


    /**
     * Receives discovered reader sets from readerDiscoveryObservable; cancelSilently is passed on
     * from cancelDiscoverReaders.
     */
    abstract inner class DiscoverReadersOperation : Adapter.ReaderOperation<Void?>() {
        abstract fun onUpdateDiscoveredReaders(readers: Set<com.stripe.core.hardware.Reader>)

        abstract fun cancel(cancelSilently: Boolean)
    }

    /**
     * Installs a software update and blocks until the installer reports completion, cancellation
     * or an exception.
     */
    inner class InstallUpdateOperation(
        private val update: ReaderSoftwareUpdate
    ) : UpdateOperation<Void?>() {

        /**
         * Set by startCancel and read by the update listener, which suppresses exceptions for a
         * cancelled install.
         */
        var cancelled = false

        @Throws(TerminalException::class)
        public override fun execute(): Void? {
            // Required when the deadline has already passed or when updates are not limited to
            // required ones. For example, requiredAt tomorrow with onlyInstallRequiredUpdates true
            // gives false, so the config, firmware and key profile specs are all passed as null.
            val isRequired = update.requiredAt.before(Date()) || !update.onlyInstallRequiredUpdates
            updateManager.startInstallUpdate(
                config = update.config,
                configUpdateSpec = update.configSpec.takeIf { isRequired },
                firmwareUpdateSpec = update.firmwareSpec.takeIf { isRequired },
                keyProfileName = update.keyProfileName.takeIf { isRequired },
                previousSettingsVersion = update.settingsVersion,
                imageRef = update.imageRef
            )
            update()
            return get()
        }

        /**
         * Passes installer progress straight to the status manager; the value is converted to
         * Float from the installer's progress event.
         */
        fun onReportUpdateProgress(progress: Float) {
            statusManager.reportReaderSoftwareUpdateProgress(progress)
        }

        /**
         * Called on the installer's completion event; it ends the update work and releases the
         * caller with a null result.
         */
        fun completeUpdates() {
            updateManager.endOperation()
            update()
            set(null)
        }

        /**
         * Only begins the cancel: the caller stays blocked until the installer's cancelled event
         * calls completeCancel, and update exceptions arriving in between are ignored.
         */
        fun startCancel() {
            cancelled = true
            updateManager.endOperation()
            update()
        }

        /**
         * Fails the waiting install caller with CANCELED; reached from the installer's cancelled
         * event.
         */
        fun completeCancel() {
            setException(TerminalException(
                errorCode = TerminalException.TerminalErrorCode.CANCELED,
                errorMessage = "Install update was cancelled"
            ))
        }
    }

    /**
     * Shared by payment collection and reusable card reads. Card data completes it through set,
     * and cancels go through startCancel and completeCancel, controlled by the flags below.
     */
    abstract inner class CardReadOperation : Adapter.ReaderOperation<PaymentMethodData>() {
        private var cancelled = false

        internal val isCancelled: Boolean
            get() = this.cancelled

        /**
         * Completes the read with data from an EMV auth request or a successful magstripe read.
         */
        fun setPaymentMethodData(data: PaymentMethodData) {
            this.set(data)
        }

        /**
         * Marks a caller-requested cancel and ends the transaction at once; the caller is released
         * later by completeCancel.
         */
        internal fun startCancel() {
            this.cancelled = true
            transactionManager.endTransaction()
            update()
        }

        /**
         * Three cases. A cancel caused by endPreviousTransaction is swallowed and the operation
         * keeps waiting. A cancel after startCancel only resets the flag, since the transaction is
         * already ended. Any other cancel ends the transaction here, with a refresh only for
         * CANCEL_WHILE_IDLE. The last two cases fail the caller with CANCELED.
         */
        internal fun completeCancel(type: CancellationType) {
            if (this.endingPrevious) {
                logger.d("Previous cancel complete")
                this.endingPrevious = false
                return
            }
            if (this.cancelled) {
                this.cancelled = false
            } else {
                if (type == CancellationType.CANCEL_WHILE_IDLE) {
                    transactionManager.endTransaction()
                    update()
                } else {
                    transactionManager.endTransaction()
                }
            }

            this.setException(
                TerminalException(
                    errorCode = TerminalException.TerminalErrorCode.CANCELED,
                    errorMessage = "CollectPaymentMethod was canceled by the user"
                )
            )
        }

        /**
         * Set once the card is processing or the reader waits for input; with endingPrevious they
         * decide whether a REMOVE_CARD message means a card was left from an earlier transaction.
         */
        private var processingInitiated = false
        private var waitingForInput = false
        private var endingPrevious = false

        /**
         * endingPrevious is true only while endTransactionUnlessDisplayingCart runs, including its
         * blocking wait, so cancels and REMOVE_CARD from the old transaction are absorbed.
         * completeCancel may also reset it earlier.
         */
        fun endPreviousTransaction() {
            endingPrevious = true
            endTransactionUnlessDisplayingCart()
            endingPrevious = false
        }

        fun onCardProcessing() {
            this.processingInitiated = true
        }
        fun onApplicationSelectionRequested() {
            this.waitingForInput = true
        }
        fun onAccountTypeSelectionRequested() {
            this.waitingForInput = true
        }
        /**
         * Also marks the read as waiting for input before passing the input options to the status
         * manager.
         */
        internal fun onRequestReaderInput(options: ReaderInputOptions) {
            this.waitingForInput = true
            statusManager.requestReaderInput(options)
        }
        /**
         * The message is always forwarded first. REMOVE_CARD before any processing or input
         * request, and outside endPreviousTransaction, means a card was already in the reader; the
         * read then fails with CARD_LEFT_IN_READER. After CARD_PROCESSING, the same message is
         * only displayed.
         */
        internal fun onRequestDisplayReaderMessage(message: com.stripe.stripeterminal.external.models.ReaderDisplayMessage) {
            statusManager.requestReaderDisplayMessage(message)
            if (message == com.stripe.stripeterminal.external.models.ReaderDisplayMessage.REMOVE_CARD
                && !this.waitingForInput
                && !this.processingInitiated
                && !this.endingPrevious
            ) {
                this@BbposAdapterLegacy.onFailure(
                    TerminalException(
                        errorCode = TerminalException.TerminalErrorCode.CARD_LEFT_IN_READER,
                        errorMessage = "Remove card before starting another transaction"
                    )
                )
            }
        }
    }

    /**
     * Unlike a sale, any existing transaction is ended, cart display included, without waiting for
     * card removal, before the reusable card read starts.
     */
    inner class ReadReusableCardOperation : CardReadOperation() {
        @Throws(TerminalException::class)
        public override fun execute(): PaymentMethodData {
            transactionManager.state?.let {
                transactionManager.endTransaction()
                update()
            }
            transactionManager.startReusableCard(settings)
            update()
            return get()
        }
    }

    /**
     * Starts a session for the given SDK reader through the shared session flow on the dispatcher,
     * and blocks the caller until the operation is completed or fails.
     */
    inner class StartSessionOperation(
        private val reader: Reader
    ) : Adapter.ReaderOperation<Unit>() {

        /**
         * Wraps the shared session flow for this adapter and the given hardware reader; nothing
         * runs until the flow is collected.
         */
        suspend fun startSession(reader: com.stripe.core.hardware.Reader): Flow<Unit> = flow {
            emitAll(startSessionFlow(this@BbposAdapterLegacy, reader))
        }

        @Throws(TerminalException::class)
        public override fun execute() {
            // When makeHardwareReader returns null, nothing is launched and the operation fails
            // with UNEXPECTED_SDK_ERROR before get is called. Otherwise startSessionBlock runs in
            // a new coroutine on the dispatcher, the Job is not kept, and get blocks until the
            // operation is completed.
            if (this@BbposAdapterLegacy.makeHardwareReader(reader)?.let { coreReader ->
                    CoroutineScope(dispatcher).launch {
                        startSessionBlock(this@StartSessionOperation, coreReader, this@BbposAdapterLegacy)
                    }
                } == null
            ) {
                setException(TerminalException(
                    errorCode = TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                    errorMessage = "Missing hardware.Reader"
                ))
            }

            get()
        }
    }

    abstract inner class ReconnectReaderOperation : ConnectReaderOperation() {
        abstract fun cancel()
    }

    /**
     * The request runs in a new coroutine on the dispatcher while execute blocks in get; the
     * shared block is given this operation to complete.
     */
    inner class RequestReaderBatteryInfoOperation : Adapter.ReaderOperation<ReaderBatteryInfo?>() {
        @Throws(TerminalException::class)
        public override fun execute(): ReaderBatteryInfo? {
            CoroutineScope(dispatcher).launch {
                requestReaderBatteryInfoBlock(this@RequestReaderBatteryInfoOperation, this@BbposAdapterLegacy)
            }
            return get()
        }
    }

    /**
     * Base of the check and install operations, so the update listener can fail either of them
     * with the translated update exception through onFailure.
     */
    abstract inner class UpdateOperation<T> : Adapter.ReaderOperation<T>() {
        fun onUpdateException(e: ReaderUpdateException) {
            this@BbposAdapterLegacy.onFailure(
                TerminalExceptionMaker.fromReaderUpdateException(e)
            )
        }
    }
}
