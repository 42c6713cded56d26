/*
 * Shows a card for a table's call-service request. The card holds a message with the table number
 * highlighted, an optional request note and two equal buttons. CallServiceNotificationViewModel
 * supplies both a show flag, through its view state, and the current event. The card renders only
 * when the flag is set and the event carries a service detail. The button titled by
 * R.string.handle_later calls dismiss and the one titled by R.string.handled calls
 * handleCurrentEvent, so the view model decides what happens after either tap.
 */
package page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors

import com.fensaren.phone_common.R
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.commonButton

@Composable
fun CallServiceNotificationView() {
    val viewModel: CallServiceNotificationViewModel = viewModel()
    // Reading through the by delegate ties this composable to the view state, so a change to
    // isShow recomposes it and shows or hides the card.
    val viewState by viewModel.getViewState()
    if (!viewState.isShow) return
    val currentEvent = viewModel.getCurrentEvent()
    // A missing event or an event without a service detail renders nothing, just as a false isShow
    // does.
    val callServiceDetail = currentEvent?.callServiceDetail ?: return
    // Modifier order matters here. The first padding acts as an outer margin. The shadow and clip
    // use the same card shape, so the shadow and the white background follow the rounded corners.
    // The last padding spaces the content inside the card.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 20.dp)
            .shadow(
                elevation = 14.dp, shape = AppShapes.card
            )
            .clip(AppShapes.card)
            .background(Color.White)
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 16.dp),
    ) {
        // Comparing with true makes a null is_first_call count as a repeat call, which selects the
        // "again" wording.
        NotificationTextView(callServiceDetail.is_first_call == true, callServiceDetail.table_num)
        // A blank or whitespace-only request_option is skipped entirely, so no empty 16dp gap
        // appears under the message.
        if (callServiceDetail.request_option.isNotBlank()) {
            Text(
                text = callServiceDetail.request_option,
                modifier = Modifier.padding(top = 16.dp),
                style = AppTypography.caption
            )
        }
        // Both buttons take weight 1, so they split the width left after the 12dp gap equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top, modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp)
        ) {
            commonButton(
                modifier = Modifier.weight(1F),
                title = stringResource(R.string.handle_later),
                style = ButtonStyle.OutlineAccent,
                onClick = {
                    viewModel.dismiss()
                },
            )
            commonButton(
                modifier = Modifier.weight(1F),
                title = stringResource(R.string.handled),
                style = ButtonStyle.Primary,
                onClick = {
                    viewModel.handleCurrentEvent()
                }
            )
        }
    }
}

// Message with the table number highlighted between its two parts; the wording depends on whether this is the first call.
@Composable
private fun NotificationTextView(isFirstCall: Boolean, tableNum: String) {
    // Both branches build the same three spans and differ only in the two string resources placed
    // around the table number.
    val text = if (isFirstCall) {
        AnnotatedString.Builder().apply {
            withStyle(
                style = SpanStyle(
                    color = ThemeColors.colorC,
                    fontSize = AppTypography.body.fontSize,
                    fontWeight = AppTypography.body.fontWeight
                )
            ) {
                append(stringResource(R.string.table_call_service_part_1))
            }
            // The table number stands out by using colorState with the caption font size and
            // weight. The text on either side uses colorC with the body style.
            withStyle(
                style = SpanStyle(
                    color = ThemeColors.colorState,
                    fontSize = AppTypography.caption.fontSize,
                    fontWeight = AppTypography.caption.fontWeight
                )
            ) {
                append(tableNum)
            }
            withStyle(
                style = SpanStyle(
                    color = ThemeColors.colorC,
                    fontSize = AppTypography.body.fontSize,
                    fontWeight = AppTypography.body.fontWeight
                )
            ) {
                append(stringResource(R.string.table_call_service_part_2))
            }
        }.toAnnotatedString()
    } else {
        AnnotatedString.Builder().apply {
            withStyle(
                style = SpanStyle(
                    color = ThemeColors.colorC,
                    fontSize = AppTypography.body.fontSize,
                    fontWeight = AppTypography.body.fontWeight
                )
            ) {
                append(stringResource(R.string.table_call_service_again_part_1))
            }
            withStyle(
                style = SpanStyle(
                    color = ThemeColors.colorState,
                    fontSize = AppTypography.caption.fontSize,
                    fontWeight = AppTypography.caption.fontWeight
                )
            ) {
                append(tableNum)
            }
            withStyle(
                style = SpanStyle(
                    color = ThemeColors.colorC,
                    fontSize = AppTypography.body.fontSize,
                    fontWeight = AppTypography.body.fontWeight
                )
            ) {
                append(stringResource(R.string.table_call_service_again_part_2))
            }
        }.toAnnotatedString()
    }
    // The text is centered to match the card's centered column, including when the message wraps
    // onto several lines.
    Text(
        text = text,
        textAlign = TextAlign.Center
    )
}
