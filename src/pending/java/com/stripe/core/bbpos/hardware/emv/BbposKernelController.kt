/*
 * Forwards kernel requests from the payment flow to a BBPOS device controller wrapper that Dagger
 * supplies lazily, so the wrapper is only resolved when the first request arrives. Each override
 * is synchronized on this instance, so only one request reaches the device controller at a time.
 * No method here keeps any state.
 */
package com.stripe.core.bbpos.hardware.emv

import android.graphics.Rect
import com.stripe.bbpos.sdk.CheckCardMode
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.bbpos.hardware.selectAccountType
import com.stripe.core.hardware.emv.KernelController
import com.stripe.jvmcore.hardware.emv.AccountType
import com.stripe.jvmcore.hardware.emv.Phase

internal class BbposKernelController(
    private val deviceController: dagger.Lazy<DeviceControllerWrapper>
) : KernelController {
    @Synchronized
    override fun cancel(currentPhase: Phase) {
        // Each phase is cancelled in its own way. Selection and PIN phases have dedicated cancel
        // calls, final confirmation is cancelled by declining it, and authorization by sending a
        // null online result. Any other phase is ignored.
        when (currentPhase) {
            Phase.ACCOUNT_TYPE_SELECTION -> deviceController.get().cancelSelectAccountType()
            Phase.APPLICATION_SELECTION -> deviceController.get().cancelSelectApplication()
            Phase.PIN -> deviceController.get().cancelPinEntry()
            Phase.FINAL_CONFIRMATION -> deviceController.get().sendFinalConfirmResult(false)
            Phase.AUTH -> deviceController.get().sendOnlineProcessResult(null)
            else -> Unit
        }
    }

    @Synchronized
    override fun checkforInsertedCard() {
        deviceController.get().checkCard(CheckCardMode.INSERT, 1)
    }

    @Synchronized
    override fun selectAccountType(accountType: AccountType) {
        // Calls the imported selectAccountType extension on the wrapper, not a member of the
        // wrapper.
        deviceController.get().selectAccountType(accountType)
    }

    @Synchronized
    override fun selectApplication(index: Int) {
        deviceController.get().selectApplication(index)
    }

    @Synchronized
    override fun sendAuthResponse(tlvBlob: String) {
        deviceController.get().sendOnlineProcessResult(tlvBlob)
    }

    @Synchronized
    override fun sendConfirmation(confirm: Boolean) {
        deviceController.get().sendFinalConfirmResult(confirm)
    }

    /**
     * Starting PIN entry here only registers the thirteen button rectangles with the device
     * controller. The arguments are positional, so reordering them changes which rectangle goes to
     * which parameter.
     */
    @Synchronized
    override fun startPinEntry() {
        // Screen bounds of the pin pad buttons
        deviceController.get().setPinPadButtons(
            Rect(8, 1032, 712, 1144),
            Rect(8, 648, 224, 760),
            Rect(240, 648, 478, 760),
            Rect(494, 648, 712, 760),
            Rect(8, 776, 224, 888),
            Rect(240, 776, 478, 888),
            Rect(494, 776, 712, 888),
            Rect(8, 904, 224, 1016),
            Rect(240, 904, 478, 1016),
            Rect(494, 904, 712, 1016),
            Rect(240, 1160, 478, 1272),
            Rect(8, 1160, 224, 1272),
            Rect(494, 1160, 712, 1272)
        )
    }
}
