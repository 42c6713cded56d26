/*
 * Defaults log_date to the current epoch milliseconds as text, taken at construction.
 */
package com.fensaren.data.ws.model

data class LogDate(
    var log_date: String = System.currentTimeMillis().toString()
)
