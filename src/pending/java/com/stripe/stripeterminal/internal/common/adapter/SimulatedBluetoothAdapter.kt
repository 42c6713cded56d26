/*
 * Provides the Bluetooth variant of the simulated BBPOS adapter as an injected singleton. It adds
 * no behavior of its own: every injected dependency is passed unchanged to SimulatedBbposAdapter,
 * together with a logger tagged with this class.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory
import com.stripe.core.transaction.TransactionRepository
import com.stripe.jvmcore.dagger.IO
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.terminal.appinfo.ApplicationInformation
import com.stripe.jvmcore.time.Clock
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.api.ApiClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The base class receives the IO-qualified dispatcher, and the Singleton scope makes one instance
 * shared within its Dagger component.
 */
@Singleton
internal class SimulatedBluetoothAdapter @Inject constructor(
    clock: Clock,
    transactionRepository: TransactionRepository,
    @IO dispatcher: CoroutineDispatcher,
    simulatorConfigurationRepository: SimulatorConfigurationRepository,
    statusManager: TerminalStatusManager,
    apiClient: ApiClient,
    applicationInformation: ApplicationInformation,
    bbposReaderInfoFactory: BbposReaderInfoFactory,
) : SimulatedBbposAdapter(
    clock,
    transactionRepository,
    dispatcher,
    simulatorConfigurationRepository,
    statusManager,
    apiClient,
    applicationInformation,
    bbposReaderInfoFactory,
    Log.getLogger(SimulatedBluetoothAdapter::class.java),
)
