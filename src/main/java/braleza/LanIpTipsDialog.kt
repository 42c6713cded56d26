/*
 * Shows a dialog about the printer's LAN IP with a centered title, left-aligned body text, two
 * pictures side by side and a single acknowledge button. It keeps no state of its own, and
 * dismissal and confirmation are passed on only through the two callbacks.
 */
package braleza

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.CommonDialog
import com.fensaren.phone_common.ui.view.DialogButton
import com.fensaren.phone_printer.R

@Composable
fun LanIpTipsDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit
) {
    // Visible is fixed to true, so the caller hides the dialog by no longer composing this
    // function.
    CommonDialog(
        visible = true,
        onDismissRequest = { onDismissRequest() },
    ) {
        // The side padding matches the body text below, so both blocks line up.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp, bottom = 12.dp),
            text = stringResource(R.string.printer_lan_ip_tips_title),
            style = AppTypography.title,
            textAlign = TextAlign.Center
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp),
            text = stringResource(R.string.printer_lan_ip_tips),
            style = AppTypography.body,
            textAlign = TextAlign.Start
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The 149dp row height sets the height of both images, since each fills the row's height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(149.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Fixed at 133dp wide and stretched with FillBounds, so the picture may not keep its
            // aspect ratio.
            Image(
                modifier = Modifier
                    .width(133.dp)
                    .fillMaxHeight(),
                painter = painterResource(R.drawable.ic_lan_ip_tips_printer),
                contentScale = ContentScale.FillBounds,
                contentDescription = null,
            )

            // Weight 1 gives this image all the width left after the first image and the 4dp gap;
            // a null content description marks both pictures as decorative.
            Image(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                painter = painterResource(R.drawable.ic_lan_ip_tips_receipt),
                contentScale = ContentScale.FillBounds,
                contentDescription = null,
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // The single button only reports confirmation through onConfirm.
        DialogButton(
            ButtonArrangement.Single,
            confirmText = stringResource(R.string.common_got_it),
            onConfirm = { onConfirm() }
        )
    }
}
