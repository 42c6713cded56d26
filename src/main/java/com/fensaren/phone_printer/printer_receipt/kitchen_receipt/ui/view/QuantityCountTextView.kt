/*
 * Builds one Text reading the title followed by "(current/max)", with each part in its own span
 * style; for example, title "Receipt" with 2 and 3 gives "Receipt(2/3)".
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.ui.view

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

@Composable
fun QuantityCountTextView(
    title: String,
    titleStyle: SpanStyle,
    // Ex: 2/2
    currentQuantity: Int,
    currentQuantityStyle: SpanStyle,
    maxQuantity: Int,
    contentStyle: SpanStyle,

    ) {
    Text(
        text = buildAnnotatedString {
            //Tiêu đề
            withStyle(style = titleStyle) {
                append(title)
            }

            withStyle(style = contentStyle) {
                append("(")
            }

            withStyle(style = currentQuantityStyle) {
                append("${currentQuantity}")
            }

            withStyle(style = contentStyle) {
                // The max shares contentStyle with the slash and closing parenthesis, so only the
                // current count is styled apart; values are not checked, so 7 and 5 print "7/5".
                append("/${maxQuantity})")
            }
        },
    )
}
