/*
 * Declares the success and failed status strings in a Java facade class named
 * CheckoutOfflinePayResultModelKt.
 */
@file:JvmName("CheckoutOfflinePayResultModelKt")

package com.fensaren.data.checkout.model

const val offline_pay_status_success = "success"

const val offline_pay_status_failed = "failed"
