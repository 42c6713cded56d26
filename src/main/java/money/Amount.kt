package money

import app.payment.MoneyParser

/** An amount in minor units as the payment models carry it (1099 stays 1099): its digits, no sign. */
fun parseAmount(amount: Long): Long = MoneyParser.parseAmount(amount.toString(), -1)
