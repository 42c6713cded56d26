package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.readerconnection.ConnectionState
import com.stripe.core.readerupdate.UpdateState
import com.stripe.core.statemachine.StateMachine
import com.stripe.jvmcore.logging.terminal.log.Log

/**
 * Base class for state handlers that manages transitions on all application updates.
 */
internal abstract class TransactionStateHandler(state: TransactionState) : StateMachine.StateHandler<TransactionState, ApplicationData>(state) {

    /**
     * Subclasses override this instead of onUpdate, which is final so the cancel check always runs
     * first.
     */
    open fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {}

    /**
     * When the cancel condition holds, onApplicationDataUpdate is not called for that update.
     */
    final override fun onUpdate(data: ApplicationData, old: ApplicationData?) {
        when {
            // Cancel if we haven't actually started anything; empty and remove handlers never cancel here
            this !is EmptyHandler && this !is RemoveHandler &&
                data.summary?.type == null &&
                data.connectionSummary?.state == ConnectionState.NONE &&
                data.updateSummary?.state == UpdateState.NONE -> {
                transitionTo(TransactionState.CANCELLED)
            }
            else -> onApplicationDataUpdate(data, old)
        }
    }

    companion object {
        /**
         * One logger shared by all transaction state handlers.
         */
        internal val LOGGER: Log = Log.getLogger(TransactionStateHandler::class.java)
    }
}
