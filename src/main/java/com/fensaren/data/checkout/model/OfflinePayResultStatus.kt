/*
 * String constants naming offline payment result states: paid and finished, or waiting for
 * payment.
 */
package com.fensaren.data.checkout.model

const val offline_pay_result_status_paid_finish = "PAID_FINISH"
const val offline_pay_result_status_wait_pay = "WAIT_PAY"
