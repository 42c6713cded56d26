package app.checkout.tip

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.project_common.utils.PriceFormatter
import app.theme.AppTypography
import app.theme.ThemeColors

// Draws one tip percentage and its amount inside a tip action frame.
@Composable
fun TipRatioItemView(
    modifier: Modifier = Modifier,
    label: String,
    amount: Long,
    isSelected: Boolean,
    onSelect: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this item
    // shares that view model with the other composables under the same owner.
    val checkoutViewModel: CheckoutViewModel = viewModel()
    tipActionItemFrame(
        modifier = modifier,
        isSelected = isSelected,
        height = 232,
        onClick = onSelect
    ) {
        // The percent sign is added after normalizeRate, so that call never sees it.
        val displayLabel = checkoutViewModel.normalizeRate(raw = label) + "%"
        Text(
            text = displayLabel,
            style = AppTypography.label.copy(
                color = if (isSelected) ThemeColors.colorState else ThemeColors.colorC
            ),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        // Every space is stripped after formatting, including any between the symbol and the
        // digits or between digit groups, so the amount shows as one unbroken string.
        val formattedAmount = PriceFormatter.formatWithSymbol(
            price = amount,
            plusBlank = false
        ).replace(" ", "")
        Text(
            text = formattedAmount,
            style = AppTypography.amount.copy(
                color = if (isSelected) ThemeColors.colorState else ThemeColors.colorShadeA
            ),
            textAlign = TextAlign.Center
        )
    }
}
