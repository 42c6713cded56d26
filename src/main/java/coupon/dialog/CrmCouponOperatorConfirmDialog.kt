/*
 * Shows a modal confirmation for a coupon operation, with a heading, a preview of the coupon and a
 * Cancel/Confirm button pair. Dismissing the dialog and pressing Cancel both go through onCancel,
 * while only the confirm button calls onConfirm. The dialog keeps no state of its own: every
 * coupon field is handed straight to CrmCouponItemView, so the caller owns what is shown and when
 * the dialog is removed.
 */
package coupon.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.DialogContentLayout
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_order.R

@Suppress("LongParameterList")
@Composable
fun CrmCouponOperatorConfirmDialog(
    title: String,
    couponTitle: String,
    minSpend: Long? = null,
    maxDeduct: Long? = null,
    discountType: String,
    fixedAmount: Long? = null,
    percent: Double? = null,
    note: String? = null,
    deliveryType: String? = null,
    confirmText: String? = null,
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    // Dismiss requests reuse onCancel, so a back press or outside tap looks to the caller exactly
    // like pressing Cancel, and the dialog only closes once the caller stops composing it.
    Dialog(
        onDismissRequest = onCancel,
    ) {
        DialogContentLayout {
            Text(
                title,
                style = AppTypography.title.copy(color = ThemeColors.colorC)
            )
            // couponTitle becomes the preview's title, separate from the dialog heading above, and
            // the amount fields stay null when the caller omits them.
            CrmCouponItemView(
                minSpend = minSpend,
                maxDeduct = maxDeduct,
                discountType = discountType,
                fixedAmount = fixedAmount,
                percent = percent,
                note = note,
                deliveryType = deliveryType,
                title = couponTitle,
                titleStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                outerPadding = PaddingValues(top = 16.dp, start = 8.dp, end = 8.dp),
                padding = PaddingValues(
                    start = 14.dp,
                    top = 12.dp,
                    bottom = 12.dp
                ),
                width = 98.dp
            )
            // Both buttons take weight(1f), so they split the remaining width equally after the
            // 12dp gap, and a null confirmText falls back to the shared confirm string.
            Row(
                modifier = Modifier.padding(top = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel
                CommonButton(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.common_cancel),
                    style = ButtonStyle.OutlineAccent,
                    size = ButtonSize.Dialog,
                    onClick = onCancel
                )
                // Confirm
                CommonButton(
                    modifier = Modifier.weight(1f),
                    text = confirmText ?: stringResource(R.string.common_confirm),
                    style = ButtonStyle.Primary,
                    size = ButtonSize.Dialog,
                    onClick = onConfirm
                )
            }
        }
    }
}
