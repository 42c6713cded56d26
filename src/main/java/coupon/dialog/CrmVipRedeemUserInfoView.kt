/*
 * Renders the customer summary at the top of the VIP coupon redeem dialog from the shared
 * CrmVipRedeemViewModel, and renders nothing while its customer is null. The layout runs top to
 * bottom: a header with avatar, name and two counters, a dotted divider, labelled contact fields
 * with colour tags and a remark, another divider, and a heading row that can hold a send-coupon
 * button. The private helpers are stateless; every value they show is passed in by
 * CrmVipRedeemUserInfoView. Only the send button acts on input, handing the view model's shopId
 * and userId to PhoneOrderNavigator.
 */
package coupon.dialog

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import androidx.lifecycle.viewmodel.compose.viewModel
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import app.navigation.PhoneOrderNavigator
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import ui.clickeffect.clickableNoIndication
import com.google.accompanist.flowlayout.FlowRow
import ui.clickeffect.rememberUrlPainter

@Composable
fun CrmVipRedeemUserInfoView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this view reads
    // the same state as any other composable under that owner that requests CrmVipRedeemViewModel.
    val viewModel = viewModel<CrmVipRedeemViewModel>()
    // region usr info view
    val customerModel = viewModel.customer
    // The customer is read into a local so the smart cast to non-null holds for the whole block;
    // if it is null, no layout is emitted at all.
    if (customerModel != null) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // user quantity area
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {

                // The weight lets avatar and name take whatever width the fixed 196dp counter
                // block leaves over, so long names are squeezed instead of pushing the counters
                // off screen.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {

                    Image(
                        painter = rememberUrlPainter(customerModel.avatar),
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(36.dp),
                        contentDescription = null,
                    )

                    Text(
                        text = customerModel.name,
                        style = AppTypography.title.copy(color = ThemeColors.colorC)
                    )
                }

                // The two weighted counters split 196dp minus the 8dp gap, so each gets 94dp.
                Row(
                    modifier = Modifier.width(196.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(space = 8.dp),
                ) {
                    // The coupon label shows pendingCount, and the total-visit label below shows
                    // usableCount, both converted with toInt().
                    QuantityView(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.crm_vip_coupon),
                        count = viewModel.pendingCount.value.toInt()
                    )

                    QuantityView(
                        modifier = Modifier.weight(1f),
                        label = stringResource(R.string.crm_vip_total_visit),
                        count = viewModel.usableCount.value.toInt()
                    )
                }
            }
            // Separates the header from the contact fields.
            HorizontalDottedLineDivider()

            // user info area
            // User Info Area
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Tel
                TitleInfoView(stringResource(R.string.crm_vip_tel).plus(":"), customerModel.phone ?: "")
                // A null phone, email or remark still shows its label, followed by an empty value.
                TitleInfoView(stringResource(R.string.crm_vip_email).plus(":"), customerModel.email ?: "")
                // A null tag list skips the FlowRow entirely; an empty list still composes an
                // empty FlowRow, which adds one 12dp gap to the column.
                customerModel.tags?.let { tags ->
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        mainAxisSpacing = 8.dp,
                        crossAxisSpacing = 8.dp
                    ) {
                        // FlowRow wraps the tags onto new lines with 8dp spacing both along and
                        // between rows.
                        tags.fastForEach { tag ->
                            TagView(tag.name, tag.color)
                        }
                    }
                }
                // The remark goes after the tags, so a wrapped tag block pushes it down.
                TitleInfoView(stringResource(R.string.order_remark).plus(":"), customerModel.remark ?: "")
            }

            HorizontalDottedLineDivider()

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 19.dp, end = 16.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = stringResource(R.string.crm_vip_available_coupons),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.title.copy(color = ThemeColors.colorC)
                )

                // The send button exists only while sendCouponAllowed is true; otherwise the
                // heading fills the row alone.
                if (viewModel.sendCouponAllowed.value) {
                    // One shape is shared by clip and border so the white fill and the 1dp outline
                    // follow the same 22dp corners.
                    val backgroundShape = RoundedCornerShape(22.dp)
                    Text(
                        text = stringResource(R.string.crm_vip_send_new_coupon),
                        modifier = Modifier
                            .clip(backgroundShape)
                            .background(Color.White)
                            .border(1.dp, ThemeColors.colorState, backgroundShape)
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .clickableNoIndication {
                                // Padding is applied before the click modifier, so the tap area
                                // covers the whole pill, not just the text.
                                PhoneOrderNavigator.navigateToCrmVipCouponSendList(viewModel.shopId, viewModel.userId)
                            },
                        style = AppTypography.button.copy(color = ThemeColors.colorState)
                    )
                }
            }
        }
    }
}

@Composable
private fun HorizontalDottedLineDivider() {
    // The Canvas is given no height, so the line is drawn along its top edge; the 16dp side
    // padding shrinks size.width, keeping the line inset from both edges.
    Canvas(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)) {
        // Equal 2dp dashes and gaps make a 4dp period, so a 100dp wide line shows 25 dashes.
        val dashWidth = 2.dp.toPx()
        val gapWidth = 2.dp.toPx()
        drawLine(
            color = Color(0xFFE8E8E8),
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashWidth, gapWidth), 0f)
        )
    }
}

@Composable
private fun QuantityView(
    modifier: Modifier,
    label: String,
    count: Int
) {
    // The count sits centred above its caption, 4dp apart, inside whatever width the caller's
    // modifier sets.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = count.toString(),
            style = AppTypography.amount.copy(color = ThemeColors.colorI)
        )

        Text(
            text = label,
            style = AppTypography.caption.copy(color = ThemeColors.colorD)
        )
    }
}

@Composable
private fun TagView(text: String, colorHex: String) {
    // parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException
    // for any string it cannot parse, which fails this composition.
    Text(
        text = text,
        modifier = Modifier
            .clip(AppShapes.small)
            .background(Color(android.graphics.Color.parseColor(colorHex)))
            .padding(horizontal = 6.dp, vertical = 4.dp),
        style = AppTypography.caption.copy(color = ThemeColors.colorC)
    )
}

@Composable
private fun TitleInfoView(title: String, value: String) {
    // The title and value sit 6dp apart in a single row; callers append the colon to the title.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            text = title,
            style = AppTypography.body.copy(color = ThemeColors.colorD)
        )
        Text(
            text = value,
            style = AppTypography.body.copy(color = ThemeColors.colorC)
        )
    }
}
