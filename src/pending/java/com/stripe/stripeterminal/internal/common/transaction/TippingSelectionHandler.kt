/*
 * Runs the tip selection step between entering TIPPING_SELECTION and collecting payment. On entry
 * it checks the amount, its currency, the reader configuration, this currency's tipping config
 * from settings and the generated tip config. Any gap sends it straight to COLLECT with a reason;
 * otherwise the reader starts tip selection. A later update carrying a tip result records the tip
 * on the transaction repository and moves to COLLECT. Every exit leads to COLLECT, so tipping
 * problems never stop the payment.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.ReaderController
import com.stripe.core.hardware.tipping.InvalidTipConfig
import com.stripe.core.hardware.tipping.LegacyNoTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelected
import com.stripe.core.hardware.tipping.LegacyTipSelectionFailure
import com.stripe.core.hardware.tipping.generateValidatedConfig
import com.stripe.core.transaction.SettingsRepository
import com.stripe.core.transaction.TransactionRepository
import com.stripe.jvmcore.currency.Amount

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class TippingSelectionHandler @Inject constructor(
    private val readerController: ReaderController,
    private val transactionRepository: TransactionRepository,
    private val settingsRepository: SettingsRepository,
) : TransactionStateHandler(TransactionState.TIPPING_SELECTION) {

    /**
     * A chosen tip is stored as tipsAmount in the payment's currency. No tip stores an explicit 0,
     * and a failure stores nothing. A null currency skips storing and still moves on.
     */
    override fun onApplicationDataUpdate(data: ApplicationData, old: ApplicationData?) {
        val tipSelectionResult = data.summary?.tipSelectionResult
        val currencyCode = data.summary?.amount?.currency

        when (tipSelectionResult) {
            is LegacyTipSelected -> {
                if (currencyCode == null) {
                    transitionTo(TransactionState.COLLECT, "Unexpected null currencyCode")
                    return
                }
                transactionRepository.setAmountTip(Amount(tipSelectionResult.tipsAmount, currencyCode))
                transitionTo(TransactionState.COLLECT, "Tip selected by customer")
            }
            is LegacyNoTipSelected -> {
                if (currencyCode == null) {
                    transitionTo(TransactionState.COLLECT, "Unexpected null currencyCode")
                    return
                }
                transactionRepository.setAmountTip(Amount(0, currencyCode))
                transitionTo(TransactionState.COLLECT, "No tip selected by customer")
            }
            is LegacyTipSelectionFailure -> {
                transitionTo(
                    TransactionState.COLLECT,
                    "Error while selecting a tip - ${tipSelectionResult.tippingSelectionFailureReason}",
                )
            }
            else -> {
                // Ignore other tip selection results
            }
        }
    }

    override fun onEnter(current: ApplicationData?, from: TransactionState?) {
        val readerConfiguration = current?.summary?.readerConfiguration
        val currentAmount = current?.summary?.amount

        if (currentAmount == null) {
            transitionTo(TransactionState.COLLECT, "Unexpected null amount")
            return
        }

        val currencyCode = currentAmount.currency
        if (currencyCode == null) {
            transitionTo(TransactionState.COLLECT, "Unexpected null currency")
            return
        }

        if (readerConfiguration == null) {
            transitionTo(TransactionState.COLLECT, "Unexpected null readerConfiguration")
            return
        }

        // Looked up by the amount's currencyCode. A currency with no entry in the settings map
        // skips tipping.
        val localizedTippingConfig =
            settingsRepository.tippingConfig.localized_tipping_config[currentAmount.currencyCode]

        if (localizedTippingConfig == null) {
            transitionTo(TransactionState.COLLECT, "localizedTippingConfig = null. no tipping config for this locale")
            return
        }

        when {
            localizedTippingConfig.fixed_percentage != null -> {
                LOGGER.i("Processing fixed percentage tip")
            }
            localizedTippingConfig.fixed_amount != null -> {
                LOGGER.i("Processing fixed amount tip")
            }
            localizedTippingConfig.smart_tip != null -> {
                LOGGER.i("Processing smart tip")
            }
        }

        // An InvalidTipConfig carries a reason and ends tipping here. Any other result is handed
        // to the reader.
        val tipConfig = generateValidatedConfig(localizedTippingConfig, currentAmount)
        LOGGER.i("Tip config result: $tipConfig")

        if (tipConfig is InvalidTipConfig) {
            transitionTo(TransactionState.COLLECT, "Invalid tip config. Reason: ${tipConfig.reason}")
            return
        }

        // The customer's answer arrives later through onApplicationDataUpdate.
        readerController.startTippingSelection(readerConfiguration, tipConfig)
    }
}
