/*
 * Fetches the current user's shop terminal config, using an empty shop id when no user is set.
 */
package com.fensaren.phone_checkout.checkout.view_model

suspend fun CheckoutViewModel.loadPaymentTerminalConfig() =
    shopRepository.getPaymentTerminalConfig(currentUser?.shopId ?: "")
