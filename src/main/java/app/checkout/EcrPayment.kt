/*
 * Locks and unlocks the current checkout order for ECR payment on the backend, and shows the
 * dialog for an order that is already ECR-locked. awaitEcrPaymentCheck is a suspend call that
 * reports whether the lock succeeded. unlockEcr, selectPayType and showEcrLockedDialog are
 * CheckoutViewModel extensions that update its shared statusText, payStatusState and payFailReason
 * state and then call refreshOrder. The locked dialog routes a "yes" to unlockEcr and a "no" to
 * refreshOrder.
 */
package app.checkout

import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.repository.orderCheckoutLockSafely
import com.fensaren.data.checkout.repository.unlockOrder
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import ui.dialog.CommonConfirmParams
import ui.dialog.ConfirmDialogController

/**
 * 通知后台 确认ecr锁定订单
 */
suspend fun awaitEcrPaymentCheck(
    viewModel: CheckoutViewModel,
    model: PaxEcrPayingModel,
): Boolean {
    val paying = model
    val isEcr = paying.isNotEmpty()
    // An empty paying model returns false at once, without any backend request.
    if (!isEcr) {
        return false
    }
    // The lock request gets 60_000 ms. On timeout, withTimeoutOrNull cancels the block and returns
    // null, and "?: false" turns that into false, so a slow request counts the same as a rejected
    // one.
    val isSuccess = withTimeoutOrNull(60_000L) {
        val result = viewModel.checkoutRepository.orderCheckoutLockSafely(
            shopId = viewModel.currentUser?.shopId ?: "",
            orderId = model.orderId,
            ecrId = model.deviceSn,
            payingInfo = GsonUtils.toJson(model)
        )
        // Only result code 0 counts as a successful lock; any other code gives false.
        result.code == 0
    } ?: false
    return isSuccess
}


fun CheckoutViewModel.unlockEcr(onFailure: (()->Unit)? = null, onSuccess: (()->Unit)? = null){
    // This runs asynchronously in viewModelScope, so the callbacks fire later, not before
    // unlockEcr returns.
    viewModelScope.launch {
        statusText.value = StringUtils.getString(R.string.common_loading)
        val result = checkoutRepository.unlockOrder(
            shopId = currentUser?.shopId ?: "",
            orderId = orderDetail?.id ?:""
        )
        // The two ifs test the same code value, so exactly one branch runs. On success, onSuccess
        // runs before the status is cleared and the order is refreshed.
        if(result.code == 0){
            onSuccess?.invoke()
            statusText.value = ""
            refreshOrder()
        }
        if(result.code != 0){
            onFailure?.invoke()
            statusText.value = ""
            setSplitAmount(totalPaid + 1)
            val currentVal = payFailReason.value
            // The failure text is appended to any existing payFailReason with ";" rather than replacing
            // it, so "A" becomes "A;" followed by the failure text.
            payFailReason.value = if(currentVal.isNotEmpty()){
                currentVal + ";" + StringUtils.getString(R.string.ecr_unlock_failed)
            }else{
                StringUtils.getString(R.string.ecr_unlock_failed)
            }

        }
    }
}

fun CheckoutViewModel.selectPayType(){
    // The order is refreshed after the state changes to "select_pay_type".
    payStatusState.value = "select_pay_type"
    refreshOrder()
}

fun CheckoutViewModel.showEcrLockedDialog(){
    statusText.value = ""
    val title = StringUtils.getString(R.string.ecr_order_locked)
    val message = StringUtils.getString(
        R.string.ecr_order_locked_tips,
        paxEcrPayingModel.deviceSn
    )
    // Back press and outside taps are disabled, so the dialog closes only through Yes, which calls
    // unlockEcr without callbacks, or No, which only refreshes the order.
    ConfirmDialogController.show(
        CommonConfirmParams(
            title = title,
            content = message,
            confirmButtonText = StringUtils.getString(R.string.common_yes),
            cancelButtonText = StringUtils.getString(R.string.common_no),
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            ),
            onConfirm = {
                unlockEcr()
            },
            onCancel = {
                refreshOrder()
            }
        )
    )
}
