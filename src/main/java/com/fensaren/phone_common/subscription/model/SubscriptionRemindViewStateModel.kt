/*
 * Wraps a single required tips text string.
 */
package com.fensaren.phone_common.subscription.model

data class SubscriptionRemindViewStateModel (

    val tipsContent: String
)
