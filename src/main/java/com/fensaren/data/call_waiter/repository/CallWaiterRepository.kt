package com.fensaren.data.call_waiter.repository

import com.fensaren.data.call_waiter.request.CallWaiterApi

/** The calls of customers for a waiter, made with the app's client. */
object CallWaiterRepository : CallWaiterNetSource() {
    fun getApi(source: CallWaiterNetSource?): CallWaiterApi = getCallWaiterApi(source)
}
