/*
 * Repository holding the subscription API, which the onCreatePay and onPaySuccess handlers call
 * through subscriptionApi.
 */
package com.fensaren.data.subscription.repository

import android.content.Context
import com.fensaren.data.subscription.request.SubscriptionApi
import com.fensaren.project_common.net.NetSource

class SubscriptionRepository(
    internal val subscriptionApi: SubscriptionApi,
    private val context: Context
) : NetSource
