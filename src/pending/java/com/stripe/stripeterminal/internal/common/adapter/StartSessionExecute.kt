package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Executes a session operation, listening to session initialization new start session
 * and performs the [operation] via the [adapter].
 */
internal class StartSessionExecute(
    private val operation: BbposAdapterLegacy.StartSessionOperation,
    private val hardwareReader: Reader,
    private val adapter: BbposAdapterLegacy
) {

    /**
     * Executes a session operation, listening to session initialization new start session
     * and performs the [operation] via the [adapter]
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // catch records the failure on the operation and lets the flow complete normally, so
        // set(Unit) below still runs after setException.
        operation.startSession(hardwareReader)
            .catch { e ->
                operation.setException(
                    TerminalException(
                        TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        "Session initialization failed: ${e.message}"
                    )
                )
            }.collect()
        operation.set(Unit)
        // Runs on both success and failure, ending the operation and refreshing adapter state.
        adapter.connectionManager.endOperation()
        adapter.update()
    }
}
