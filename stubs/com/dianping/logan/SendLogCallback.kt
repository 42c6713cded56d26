/*
 * Stand-in for the Logan SDK's upload callback (the SDK is not served by Maven Central).
 */
package com.dianping.logan

fun interface SendLogCallback {
    fun onLogSendCompleted(statusCode: Int, data: ByteArray?)
}
