/*
 * String constants for Stripe payment outcomes, either paid and finished or failed.
 */
package com.fensaren.data.checkout.model

const val stripe_pay_status_paid_finish = "PAID_FINISH"
const val stripe_pay_status_paid_fail = "PAID_FAIL"
