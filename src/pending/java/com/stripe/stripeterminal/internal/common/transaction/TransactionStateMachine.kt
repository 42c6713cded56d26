/*
 * Runs the transaction flow as a state machine over TransactionState, with ApplicationData as the
 * data it carries. At construction, each state is paired with the handler injected for it, and
 * each handler registers with this machine before the machine moves to EMPTY. Callers merge new
 * summaries and card status into the data through update. Every state change is logged and passed
 * on to the optional onStateChanging listener.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.readerconnection.ConnectionSummary
import com.stripe.core.readerupdate.UpdateSummary
import com.stripe.core.statemachine.StateMachine
import com.stripe.core.transaction.Summary
import com.stripe.jvmcore.hardware.emv.CardStatus
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class TransactionStateMachine @Inject constructor(
    private val emptyHandler: EmptyHandler,
    private val checkForUpdateHandler: CheckForUpdateHandler,
    private val collectHandler: CollectHandler,
    private val collectPaymentPresentHandler: CollectPaymentPresentHandler,
    private val connectHandler: ConnectHandler,
    private val disconnectHandler: DisconnectHandler,
    private val discoveryHandler: DiscoveryHandler,
    private val installUpdatesHandler: InstallUpdatesHandler,
    private val paymentProcessingHandler: PaymentProcessingHandler,
    private val paymentCompleteHandler: PaymentCompleteHandler,
    private val sessionHandler: SessionHandler,
    private val applicationSelectionHandler: ApplicationSelectionHandler,
    private val accountSelectionHandler: AccountSelectionHandler,
    private val languageSelection: LanguageSelectionHandler,
    private val readerInfoHandler: ReaderInfoHandler,
    private val removeHandler: RemoveHandler,
    private val chargeAttemptSummaryHandler: ChargeAttemptSummaryHandler,
    private val cancelledHandler: CancelledHandler,
    private val tippingSelectionHandler: TippingSelectionHandler
) : StateMachine<TransactionState, ApplicationData>() {

    /**
     * Optional listener that receives only the target state of each transition; it runs after the
     * log line in the overridden hook below.
     */
    var onStateChanging: ((TransactionState) -> Unit)? = null

    /**
     * Handlers are registered first so the EMPTY handler is already attached when the first
     * transition happens.
     */
    init {
        registerHandlers()
        setInitialState()
    }

    // Current data, or a fresh ApplicationData when none has been set yet.
    private val dataOrDefault: ApplicationData
        get() = data ?: ApplicationData()

    private fun registerHandlers() {
        // Because the when expression must cover every enum constant, adding a new
        // TransactionState fails to compile until a handler is mapped here.
        for (state in TransactionState.values()) {
            val handler =
                when (state) {
                    TransactionState.EMPTY -> emptyHandler
                    TransactionState.CHECK_FOR_UPDATE -> checkForUpdateHandler
                    TransactionState.COLLECT -> collectHandler
                    TransactionState.COLLECT_PAYMENT_PRESENT -> collectPaymentPresentHandler
                    TransactionState.CONNECT -> connectHandler
                    TransactionState.DISCONNECT -> disconnectHandler
                    TransactionState.DISCOVER -> discoveryHandler
                    TransactionState.INSTALL_UPDATES -> installUpdatesHandler
                    TransactionState.PAYMENT_PROCESSING -> paymentProcessingHandler
                    TransactionState.PAYMENT_COMPLETE -> paymentCompleteHandler
                    TransactionState.START_SESSION -> sessionHandler
                    TransactionState.APPLICATION_SELECTION -> applicationSelectionHandler
                    TransactionState.ACCOUNT_SELECTION -> accountSelectionHandler
                    TransactionState.LANGUAGE_SELECTION -> languageSelection
                    TransactionState.READER_INFO -> readerInfoHandler
                    TransactionState.REMOVE -> removeHandler
                    TransactionState.CHARGE_ATTEMPT_SUMMARY -> chargeAttemptSummaryHandler
                    TransactionState.CANCELLED -> cancelledHandler
                    TransactionState.TIPPING_SELECTION -> tippingSelectionHandler
                }
            // Each handler is passed this machine so it can attach itself to its state.
            handler.register(this)
        }
    }

    /**
     * Set the initial state to `EMPTY`.
     */
    private fun setInitialState() {
        transitionTo(TransactionState.EMPTY)
    }

    /**
     * Synchronizing makes the read, copy and store of data one step, so two concurrent update
     * calls cannot overwrite each other's fields.
     */
    @Synchronized
    fun update(
        summary: Summary? = null,
        connectionSummary: ConnectionSummary? = null,
        updateSummary: UpdateSummary? = null,
        cardStatus: CardStatus? = null
    ) {
        // A null argument leaves that field unchanged. For example, update(cardStatus = s) keeps
        // the existing summary, connectionSummary and updateSummary and replaces only cardStatus,
        // so update can never clear a field.
        var newData = dataOrDefault
        summary?.let { newData = newData.copy(summary = it) }
        connectionSummary?.let { newData = newData.copy(connectionSummary = it) }
        updateSummary?.let { newData = newData.copy(updateSummary = it) }
        cardStatus?.let{ newData = newData.copy(cardStatus = it) }
        updateData(newData)
    }

    override fun onStateChanging(
        to: TransactionState,
        from: TransactionState?,
        data: ApplicationData?,
        reason: String?
    ) {
        // A null from is printed as "null" in the log.
        LOGGER.i("onStateChanged: ${from?.name} -> ${to.name}: $reason")

        // Does nothing when no listener is set; from, data and reason are not passed on.
        onStateChanging?.invoke(to)
    }
}
