/*
 * Runs the suspending API call and returns its result unchanged.
 */
package com.fensaren.data.delivery.common.net

suspend fun <T> apiResult(api: suspend () -> T): T = api()
